/*
 * Robolectric tests that drive the SmartDistance activity from launch and check what it shows,
 * starts and saves. start() builds the activity through an ActivityController and runs it to the
 * resumed state. It keeps the controller so tests can pause and resume the activity, and so
 * releaseCamera can reach it after each test. Tests that use the camera call Device.grant and
 * Device.cameraReports before start() and Device.surface after it. All tests seed and read the
 * app's default SharedPreferences. The helpers run the paused main looper, finish drawer slides,
 * pick dialogs by title and search views for text.
 */
package kr.dradavan.distance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.SizeF;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * This is the store SmartDistance itself reads and writes, so seeded values reach the activity
     * and saved ones can be asserted here; Robolectric gives each test a fresh, empty one.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * Set by start(); it stays null in a test that never calls start().
     */
    private ActivityController<SmartDistance> controller;

    private SmartDistance start() {
        // setup() runs create, start and resume and makes the window visible. Launch effects such
        // as the launch count, the guide or rating dialog and the permission request have
        // therefore already happened when start() returns.
        controller = Robolectric.buildActivity(SmartDistance.class).setup();
        return controller.get();
    }

    @After
    public void releaseCamera() {
        // Preview.camera is static, so a camera left open by one test is handed to Device.surface
        // with false before the next test begins.
        if (Preview.camera != null) {
            Device.surface(controller.get(), false);
        }
    }

    private static void idle() {
        // Robolectric's paused main looper only runs posted work when told to, so clicks whose
        // handlers are posted take effect only after this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the drawer's slide to its end, as the window's drawing passes do. */
    private static void settle(DrawerLayout drawer) {
        // A second of clock lets the drawer's time-driven scroller reach its end before
        // computeScroll reads its position; the idle that follows runs work the finished slide
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        idle();
    }

    private static AlertDialog shownDialog(Context context, int title) {
        // Several dialogs can be up after one launch, so the wanted one is picked by its title;
        // every shown dialog must be an AlertDialog for the cast to hold.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (context.getString(title).equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
                return (AlertDialog) dialog;
            }
        }
        // A missing dialog fails the test with the title it looked for, rather than with a null
        // further on.
        throw new AssertionError("no dialog " + context.getString(title));
    }

    private static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // A TextView matches case-insensitively on any part of its text, so a longer message that
        // contains the string also counts.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void mainScreenOpensWithToolbarDrawerAndCamera() {
        Device.grant(Manifest.permission.CAMERA);
        Device.cameraReports();
        SmartDistance activity = start();
        Device.surface(activity, true);

        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The two toolbar items carry the plain ids 1 and 2, not resource ids; other tests find
        // them by these numbers.
        assertEquals(1, menu.getItem(0).getItemId());
        assertEquals(2, menu.getItem(1).getItemId());
        NavigationView drawer = activity.findViewById(R.id.drawer_view);
        assertNotNull(drawer.getHeaderView(0).findViewById(R.id.layout_2));
        assertNotNull(drawer.getMenu().findItem(R.id.drawer_settings));
        assertTrue(shadowOf(Preview.camera).isPreviewing());
        View finder = activity.findViewById(R.id.finder_distance);
        // The viewfinder view is laid out wider than it is high.
        assertTrue(finder.getWidth() > finder.getHeight());
        // A first launch leaves the launch count at 1.
        assertEquals(1, prefs.getInt("smartcount", 0));
    }

    @Test
    public void firstStartSavesTheDeviceDataAndUsUnits() {
        Context app = RuntimeEnvironment.getApplication();
        // A "us" network country makes the first start choose unit 1 and the US default sizes.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("us");
        // This sets up a back camera with a 6.4 × 4.8 mm sensor behind a 4 mm lens. The saved
        // angles follow as 2·atan(6.4/8) ≈ 77.3°, stored as 77, and 2·atan(4.8/8) ≈ 61.9°, stored
        // as 62.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(6.4f, 4.8f));
        shadowOf(back).set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[] {4.0f});
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        start();

        assertEquals(101.6f, Float.parseFloat(prefs.getString("devicewidth", "0")), 0.01f);
        assertFalse(prefs.getBoolean("issensor30", true));
        assertEquals("-1", prefs.getString("zoommodel", ""));
        assertTrue(prefs.contains("smarttime"));
        assertEquals(77, prefs.getInt("hcameraangle", 0));
        assertEquals(62, prefs.getInt("vcameraangle", 0));
        assertEquals("1", prefs.getString("distanceunit", ""));
        // 5.6 matches 1.7 m in feet, but 15.0 and 30.0 are round US values, not the 14.8 and 32.8
        // ft that converting 4.5 and 10.0 m gives in SettingsTest.
        assertEquals("5.6", prefs.getString("targetheight", ""));
        assertEquals("15.0", prefs.getString("targetwidth", ""));
        assertEquals("30.0", prefs.getString("speeddistance", ""));
    }

    @Test
    public void firstStartWithoutCamera2AnglesTakesThemFromThePreview() {
        Device.grant(Manifest.permission.CAMERA);
        Device.cameraReports();
        SmartDistance activity = start();
        // CameraManager has no camera here, so no angles are saved at launch; they arrive only
        // once the preview's camera is in use, from what Device.cameraReports set up.
        assertFalse(prefs.contains("hcameraangle"));
        Device.surface(activity, true);
        assertEquals(62, prefs.getInt("hcameraangle", 0));
        assertEquals(49, prefs.getInt("vcameraangle", 0));
    }

    @Test
    public void drawerHeaderSwitchesTheTargetKind() {
        SmartDistance activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        View header = activity.navigationView.getHeaderView(0);
        // Passing false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);

        // Tile layout_1 selects kind "1", the width mode in MeasureTest, and starts closing the
        // drawer, which settle then finishes.
        header.findViewById(R.id.layout_1).performClick();
        settle(drawer);
        assertEquals("1", prefs.getString("targetkind", ""));
        // The chosen tile turns darker grey and the others light grey.
        assertEquals(0xFFBDBDBD, ((ColorDrawable) header.findViewById(R.id.layout_1).getBackground()).getColor());
        assertEquals(0xFFEEEEEE, ((ColorDrawable) header.findViewById(R.id.layout_0).getBackground()).getColor());
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The first toolbar item's title names the input of the selected kind.
        assertEquals(activity.getString(R.string.menu_inputwidth), menu.getItem(0).getTitle().toString());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("Version 1.0", ((TextView) header.findViewById(R.id.drawer_text)).getText().toString());

        // The tile index is not the kind: layout_2 stores "3", the speed mode.
        header.findViewById(R.id.layout_2).performClick();
        assertEquals("3", prefs.getString("targetkind", ""));
        assertEquals(activity.getString(R.string.menu_inputdistance), menu.getItem(0).getTitle().toString());
    }

    @Test
    public void drawerLinksStartTheirIntentsAndNoneCrashesWithoutAHandler() {
        SmartDistance activity = start();
        Menu menu = activity.navigationView.getMenu();
        int[] items = {R.id.drawer_moreapps, R.id.drawer_blog, R.id.drawer_youtube, R.id.drawer_share, R.id.drawer_email, R.id.drawer_settings};
        // Robolectric does not check here whether an intent resolves, so each selection just
        // records its started intent.
        for (int item : items) {
            activity.onNavigationItemSelected(menu.findItem(item));
        }
        // getNextStartedActivity returns the latest intent first. The reads therefore run in
        // reverse selection order: settings, e-mail, share, YouTube, blog, more apps.
        assertEquals(PrefActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(activity.getString(R.string.my_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject is the version string in square brackets, then the device model, a full stop
        // and a space.
        assertEquals("[" + activity.getString(R.string.app_distance_ver) + "] " + android.os.Build.MODEL + ". ",
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text holds the store listing's package id.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("id=kr.dradavan.distance"));
        assertEquals(activity.getString(R.string.my_youtube_distance), shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(activity.getString(R.string.my_homepage_distance), shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(activity.getString(R.string.my_market_link), shadowOf(activity).getNextStartedActivity().getDataString());

        // From here Robolectric throws ActivityNotFoundException for an intent no activity
        // resolves. The loop passes only if every handler survives that and still returns true.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (int item : items) {
            assertTrue(activity.onNavigationItemSelected(menu.findItem(item)));
        }
    }

    @Test
    public void howToGuideShowsStepsAndCanBeTurnedOff() {
        // With the camera permission granted, no permission request competes, and the first start
        // shows the how-to guide.
        Device.grant(Manifest.permission.CAMERA);
        SmartDistance activity = start();
        AlertDialog guide = shownDialog(activity, R.string.menu_howtouse);
        // The guide's view is a ScrollView holding one LinearLayout, whose five children are the
        // steps.
        LinearLayout steps = (LinearLayout) ((ScrollView) shadowOf(guide).getView()).getChildAt(0);
        assertEquals(5, steps.getChildCount());

        // The negative button turns the guide off; AlertDialog delivers the click through a posted
        // message, hence the idle.
        guide.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(prefs.getBoolean("visitdistance", true));
    }

    @Test
    public void ratingPromptOnTheEighthLaunchADayAfterTheFirst() {
        // A launch count of 7 and a first launch two days ago (2 × 86,400,000 ms) bring on the
        // prompt. commit writes these synchronously before start(), so the launch sees them.
        prefs.edit().putInt("smartcount", 7).putLong("smarttime", System.currentTimeMillis() - 2 * 86400000L)
                .putString("devicewidth", "100").commit();
        SmartDistance activity = start();
        AlertDialog rating = shownDialog(activity, R.string.rate_title);
        assertEquals(9, prefs.getInt("smartcount", 0));

        // The negative button stops future prompts by saving smartcomment as false.
        rating.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(prefs.getBoolean("smartcomment", true));
    }

    @Test
    public void cameraPermissionIsAskedAndItsAnswerHandled() {
        // No camera permission was granted, so the launch asks for it under request code 1.
        SmartDistance activity = start();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // This drops the launch's intents, so the next read is the settings intent from the
        // snackbar.
        shadowOf(activity).clearNextStartedActivities();

        // A denial without a rationale to show, Robolectric's default, brings a snackbar with a
        // settings action.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        View window = activity.getWindow().getDecorView();
        assertTrue(shows(window, activity.getString(R.string.permission_camera)));
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // The snackbar action opens this app's page in the system settings.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        // Toolbar item 2 asks for the storage permission under request code 2.
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(2));
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(shows(window, activity.getString(R.string.permission_storage)));
        // Once the system would show a rationale, a camera denial gives only a toast naming the
        // camera.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_error) + " (camera)", ShadowToast.getTextOfLatestToast());

        // A grant finishes this activity and, after a delay, starts a new SmartDistance; 500 ms of
        // clock covers that delay.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(SmartDistance.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void soundsLoadAndPlay() {
        SmartDistance activity = start();
        // 100 ms of clock lets the posted sound loading run before the first play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Index 0 plays tick3 and index 7 plays beep1.
        activity.soundPlayer.playSound(0);
        assertTrue(shadowOf(activity.soundPlayer.soundPool).wasResourcePlayed(R.raw.tick3));
        activity.soundPlayer.playSound(7);
        assertTrue(shadowOf(activity.soundPlayer.soundPool).wasResourcePlayed(R.raw.beep1));
    }

    @Test
    public void screenStaysOnWhileResumed() {
        start();
        // The extra pause and resume make the wake lock taken on resume the latest one created.
        controller.pause().resume();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        controller.pause();
        assertFalse(lock.isHeld());
    }

    @Test
    public void backClosesTheDrawerFirst() {
        SmartDistance activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, the first back only starts closing it, and settle finishes the
        // slide.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        // With the drawer closed, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolbarTintReachesIconsMenuIconsAndTexts() {
        SmartDistance activity = start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // One call tints the drawer arrow and the menu items' icons with an SRC_IN filter of the
        // colour, and sets the items' text colour.
        CustomToolbar.tintToolbar(toolbar, Color.RED);
        PorterDuffColorFilter red = new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        assertEquals(red, ((DrawerArrowDrawable) toolbar.getNavigationIcon()).getPaint().getColorFilter());
        // The menu view is found among the toolbar's children by type, since its position is not
        // fixed.
        ActionMenuView menuView = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ActionMenuView) menuView = (ActionMenuView) toolbar.getChildAt(i);
        }
        ActionMenuItemView item = (ActionMenuItemView) menuView.getChildAt(0);
        assertEquals(Color.RED, item.getCurrentTextColor());
        assertEquals(red, item.getCompoundDrawables()[0].getColorFilter());

        CustomToolbar custom = new CustomToolbar(activity);
        // Toolbar creates its title TextView on the first setTitle, so after this call child 0 is
        // that view, and setToolbarColor can reach it.
        custom.setTitle("Distance");
        custom.setToolbarColor(Color.BLUE);
        assertEquals(Color.BLUE, ((TextView) custom.getChildAt(0)).getCurrentTextColor());
    }
}
