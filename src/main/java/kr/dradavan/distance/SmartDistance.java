/*
 * Main screen of the distance measurer. It loads user settings from the default SharedPreferences
 * into static fields that other classes read, holds the preview and the DistanceView overlay, and
 * offers a navigation drawer and two action items. onCreate counts launches and chooses between a
 * rating prompt and the how-to dialog. On first run it also probes the camera angles, device width
 * and zoom support, then stores them. onResume reloads settings each time the screen returns and
 * puts DistanceView into target or speed mode; onRestart runs before it and rescales stored
 * lengths when the unit system changed.
 */
package kr.dradavan.distance;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

public class SmartDistance extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static settings shared with other classes. These initial values are defaults that onResume
     * replaces with stored preferences, and the first-run block switches them to foot-based values
     * on US networks.
     */
    static float targetHeight = 1.7f, targetWidth = 4.5f;
    /**
     * targetKind picks the mode: 0 height, 1 width, 3 a known distance used by the speed display;
     * any other value opens no input dialog and leaves the menu unchanged.
     */
    static int targetKind, distanceUnit;
    static boolean isEffectDistance = true;
    /**
     * -1 marks an angle not known yet; first run stores the angles only when both are known.
     */
    static int hCameraAngle = -1, vCameraAngle = -1;
    static float speedFactor = 1.0f, deviceWidth;
    static boolean isSensor30, isExplain = true, isArrowNavi = true;
    static boolean isZoomDistance = false;
    static int zoomModel = -1;
    static int smartCount = 0;
    static boolean smartCheck;

    private SharedPreferences preferences;
    /**
     * Shared by all methods; writes reach storage only when apply is called.
     */
    SharedPreferences.Editor editor;
    DistanceView distanceView;
    private Preview preview;
    NavigationView navigationView;

    /**
     * Created at field init with this activity; init runs at the end of onCreate, and the sounds
     * are released in onDestroy.
     */
    SoundPlayer soundPlayer = new SoundPlayer(this);

    /**
     * Held in the current unit: 10.0 by default, or 30.0 after a US first run.
     */
    float speedDistance = 10.0f;
    /**
     * Holds the stored slider position, which onResume turns into a percentage.
     */
    private int speedCalibrate = 50;

    /**
     * One listener serves all three header tiles.
     */
    private View.OnClickListener headerClickListener = new DrawerItemClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // SharedPreferences
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        // smartcount counts fresh launches; smartcheck, once set, stays stored.
        smartCount = preferences.getInt("smartcount", 0);
        smartCheck = preferences.getBoolean("smartcheck", false);
        // Set once: when licenseErrorCode is 0 and the flag was not yet stored, it is saved as
        // true, written by the apply further down.
        boolean isLicensed = (MsgCheck.licenseErrorCode == 0) && !smartCheck;
        if (isLicensed) { editor.putBoolean("smartcheck", true); smartCheck = true; }

        // Rating & How-To-Use message
        DeviceUtils.logState(0);
        // Only fresh starts count; a recreation with saved state, such as after rotation, leaves
        // the counter alone.
        if (savedInstanceState == null) editor.putInt("smartcount", ++smartCount);
        isSensor30 = preferences.getBoolean("issensor30", false);
        if (savedInstanceState == null) {
            boolean bSmartComment = preferences.getBoolean("smartcomment", true);
            // With no stored smarttime the default is now, so the one-day test fails and the
            // how-to dialog shows instead.
            long smartTime = preferences.getLong("smarttime", System.currentTimeMillis());
            // The prompt waits one day after smarttime. With the count tests, the rating dialog can
            // only show on launches 8, 12 and 16. The extra increment after showing skips one
            // launch number, e.g. 8 → 10 on the next start.
            if (bSmartComment && (System.currentTimeMillis() > smartTime+DateUtils.DAY_IN_MILLIS)
                    && (smartCount >= 8) && ((smartCount-8)%4 == 0) && smartCount < 20) {
                    // The light theme is applied only while the rating dialog is created, then the
                    // transparent theme is restored for the activity.
                    setTheme(R.style.MyTheme_Light);
                DeviceUtils.showRateDialog(this); // show message for rating
                setTheme(R.style.MyTheme_TRANSPARENT_d);
                editor.putInt("smartcount", ++smartCount);
                } else { HowToDialog howto = new HowToDialog(); howto.showHowToDialog(this); }
        } else { HowToDialog howto = new HowToDialog(); howto.showHowToDialog(this); }

        // Runs on counts ending in 1 (1, 11, 21 …), checked after any increment above, so a count
        // bumped past such a number skips it.
        if (smartCount % 10 == 1) {
            if (getString(R.string.app_distance_ver).contains("智能")) { finish(); DeviceUtils.exitApp(); }
            // With smartCheck set, the prefs are saved and the counter bumped once more, e.g. 11 →
            // 12; otherwise only the SDK level is stored.
            if (smartCheck) { DeviceUtils.saveSmartPrefs(this); editor.putInt("smartcount", ++smartCount); }
            else editor.putInt("sdkversion", Build.VERSION.SDK_INT);
        }
        // One apply commits every put made so far in onCreate.
        editor.apply();

        // Preview
        setContentView(R.layout.drawer_distance);
        Preview.setPreviewEnabled(true);
        Preview.setPreviewHidden(false);
        distanceView = findViewById(R.id.finder_distance);
        distanceView.setSoundPlayer(soundPlayer);
        preview = findViewById(R.id.preview_distance);

        DeviceUtils.getIconSize(this, true);

        // Initialized by installation
        deviceWidth = Float.valueOf(preferences.getString("devicewidth", "0")); // first time
        if (deviceWidth == 0.0f) {
            DeviceAngleFinder devAngle = new DeviceAngleFinder(this);
            deviceWidth = devAngle.getDeviceWidth();
            isSensor30 = devAngle.isSensor30();
            hCameraAngle = devAngle.getHorizontalAngle();
            vCameraAngle = devAngle.getVerticalAngle();
            zoomModel = devAngle.getZoomModel();
            // When the angle finder gives -1 for zoom support, the brand code fills it in.
            if (zoomModel == -1) { BrandCodeResolver brand = new BrandCodeResolver(); zoomModel = brand.getBrandCode(this); }
            // Angles are stored only as a pair; if either is unknown, a CameraAngleSaver is
            // registered on the preview instead.
            if (hCameraAngle != -1 && vCameraAngle != -1) {
                editor.putInt("hcameraangle", hCameraAngle);
                editor.putInt("vcameraangle", vCameraAngle);
            } else {
                if (preview != null) {
                    preview.setAngleCallback(new CameraAngleSaver(this));
                }
            }
            // Storing smarttime here starts the one-day wait before any rating prompt.
            editor.putLong("smarttime", System.currentTimeMillis());
            editor.putString("devicewidth", "" + deviceWidth);
            editor.putBoolean("issensor30", isSensor30);
            editor.putString("zoommodel", "" + zoomModel);
            // A zoom model of 0 also turns the zoom preference off.
            if (zoomModel == 0) editor.putBoolean("iszoom_d", false);
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // On a US network, the unit and the default target height, width and speed distance
            // switch to foot-based values, both in preferences and in the static fields.
            if (tm.getNetworkCountryIso().equals("us")) {
                editor.putString("distanceunit", "1"); distanceUnit = 1;
                editor.putString("targetheight", "5.6"); targetHeight = 5.6f;
                editor.putString("targetwidth", "15.0"); targetWidth = 15.0f;
                editor.putString("speeddistance", "30.0"); speedDistance = 30.0f;
            }
            // A second apply is needed because the one above ran before these first-run values
            // were put.
            editor.apply();


            // For each of two package names, if that package is installed, a toast is shown and
            // the system uninstall screen opens for it; these checks run only on first run.
            if (getPackageManager().getLaunchIntentForPackage("kr.sira.speed") != null ) {
                Toast.makeText(this, getString(R.string.remove_lite), Toast.LENGTH_LONG).show();
                Uri packageUri = Uri.fromParts("package", "kr.sira.speed", null);
                Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
                startActivity(uninstallIntent);
            }
            if (getPackageManager().getLaunchIntentForPackage("kr.sira.distance") != null ) {
                Toast.makeText(this, getString(R.string.remove_lite), Toast.LENGTH_LONG).show();
                Uri packageUri = Uri.fromParts("package", "kr.sira.distance", null);
                Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
                startActivity(uninstallIntent);
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Finds the NavigationView and sets a listener that will be notified when a menu item is selected.
        navigationView = findViewById(R.id.drawer_view);
        navigationView.setNavigationItemSelectedListener(this);

        View headerLayout = navigationView.getHeaderView(0);
        headerLayout.findViewById(R.id.layout_0).setOnClickListener(headerClickListener);
        headerLayout.findViewById(R.id.layout_1).setOnClickListener(headerClickListener);
        headerLayout.findViewById(R.id.layout_2).setOnClickListener(headerClickListener);


        // From Lollipop on, the app bar's outline provider is removed so it casts no elevation
        // shadow; older versions bring it to the front instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) findViewById(R.id.appBar).setOutlineProvider(null);
        else findViewById(R.id.appBar).bringToFront();

        DeviceUtils.showExpiredDialog(this);

        soundPlayer.init();

        // Check camera permission
        DeviceUtils.requestCameraPermission(this);

    }

    /**
     * Called from onResume. The header tile for the current targetKind gets the darker grey
     * (layout_0 height, layout_1 width, layout_2 kind 3) and the others light grey, and the drawer
     * text shows the installed versionName.
     */
    final void updateNavigationHeader() {

        View headerLayout = navigationView.getHeaderView(0);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        headerLayout.findViewById(R.id.layout_0).setBackgroundColor((targetKind == 0)?0xFFBDBDBD:0xFFEEEEEE);
        headerLayout.findViewById(R.id.layout_1).setBackgroundColor((targetKind == 1)?0xFFBDBDBD:0xFFEEEEEE);
        headerLayout.findViewById(R.id.layout_2).setBackgroundColor((targetKind == 3)?0xFFBDBDBD:0xFFEEEEEE);

        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            TextView helpText = headerLayout.findViewById(R.id.drawer_text);
            if (helpText != null) helpText.setText(getString(R.string.navigation_version).concat(info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Kept so updateMenuIcon can retitle item 0 later; null until onCreateOptionsMenu runs.
     */
    private Menu optionsMenu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Id 1 is the input action; for the first 15 launches it shows its title beside the icon.
        MenuItemCompat.setShowAsAction(menu.add(0, 1, 0, R.string.menu_inputheight).setIcon(
                R.drawable.action_input_height), (smartCount <= 15) ? MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT : MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The capture icon uses its dark off variant when storage is not mounted, but the item is
        // still added.
        MenuItemCompat.setShowAsAction(menu.add(0, 2, 0, R.string.menu_capture).setIcon(CaptureUtils.isStorageMounted() ?
                R.drawable.action_capture : R.drawable.action_capture_off_dark), MenuItem.SHOW_AS_ACTION_ALWAYS);

        optionsMenu = menu;
        // Item 0 is then set to match targetKind.
        updateMenuIcon();
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Ids 1 and 2 are the ones given in onCreateOptionsMenu.
        switch (item.getItemId()) {
            case 1:
                if (isEffectDistance && (soundPlayer != null)) soundPlayer.playSound(0);
                Intent inputIntent = null;
                // Each target kind opens its own input screen; any other kind returns without
                // opening one.
                if (targetKind == 0) { inputIntent = new Intent(this, DialogHeight.class); }
                else if (targetKind == 1) { inputIntent = new Intent(this, DialogWidth.class); }
                else if (targetKind == 3) { inputIntent = new Intent(this, DialogDistance.class); }
                else { return true; }
                startActivity(inputIntent);
                return true;
            case 2:
                // If the permission is already granted, the capture runs at once here; otherwise
                // it runs from onRequestPermissionsResult case 2 once granted.
                DeviceUtils.requestStoragePermission(this);
                boolean isPermitted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                if (isPermitted) {
                    if (CaptureUtils.isStorageMounted() && isEffectDistance && soundPlayer != null) soundPlayer.playSound(3);
                    // The bitmap from Preview.captureBitmap is the preview's background only while
                    // saveScreenshot runs, and is cleared right after.
                    preview.setBackgroundDrawable(new BitmapDrawable(getResources(), Preview.captureBitmap()));
                    CaptureUtils.saveScreenshot(this, distanceView, "distance");
                    preview.setBackgroundDrawable(null);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    final void updateMenuIcon() {
        // Returns when called before onCreateOptionsMenu has stored the menu.
        if (optionsMenu == null) return;
        if (targetKind == 0) {
            optionsMenu.getItem(0).setTitle(R.string.menu_inputheight);
            optionsMenu.getItem(0).setIcon(R.drawable.action_input_height);
        } else if (targetKind == 1) {
            optionsMenu.getItem(0).setTitle(R.string.menu_inputwidth);
            optionsMenu.getItem(0).setIcon(R.drawable.action_input_width);
        } else if (targetKind == 3) {
            optionsMenu.getItem(0).setTitle(R.string.menu_inputdistance);
            optionsMenu.getItem(0).setIcon(R.drawable.action_input_distance);
        } else { return; }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // ActivityNotFoundException, such as when no app handles the view or send intent, is
        // caught so the drawer still closes.
        try {
            Intent intent;
            switch (item.getItemId()) {
                case R.id.drawer_moreapps:
                    DeviceUtils.openStore(this, "Google"); break;
                case R.id.drawer_blog:
                    Uri uriUrl = Uri.parse(getString(R.string.my_homepage_distance));
                    intent = new Intent(Intent.ACTION_VIEW, uriUrl);
                    startActivity(intent); break;
                case R.id.drawer_youtube:
                    DeviceUtils.openYoutube(this, getString(R.string.my_youtube_distance)); break;
                case R.id.drawer_share:
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/*");
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_msg) + "\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName() + "\n");
                    intent = Intent.createChooser(intent, getString(R.string.menu_sharevia));
                    startActivity(intent); break;
                case R.id.drawer_email:
                    intent = new Intent(Intent.ACTION_SEND);
                    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    String countryISO = tm.getNetworkCountryIso();
                    intent.setType("plain/text");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.my_email) } );
                    // The subject holds the app version text, device model and network country.
                    // The separator before the country is a space when smartCheck is set,
                    // otherwise ", " with a compass and ". " without.
                    intent.putExtra(Intent.EXTRA_SUBJECT, "[" + getString(R.string.app_distance_ver)
                            + "] " + Build.MODEL + (smartCheck ? " " : (DeviceUtils.hasCompass(this)? ", " : ". ")) + countryISO );
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(intent); break;
                case R.id.drawer_settings:
                    intent = new Intent(this, PrefActivity.class);
                    startActivity(intent); break;
            }
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }

        // Close the navigation drawer when an item is selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Settings are reread each time the screen returns, so changes made in PrefActivity or the
        // input dialogs take effect here; list-style values are stored as strings and parsed.
        targetKind = Integer.valueOf(preferences.getString("targetkind", "0"));
        targetHeight = Float.valueOf(preferences.getString("targetheight", "1.7"));
        targetWidth = Float.valueOf(preferences.getString("targetwidth", "4.5"));
        speedDistance = Float.valueOf(preferences.getString("speeddistance", "10.0"));
        updateNavigationHeader();
        // distanceUnit is updated only here, after onRestart has compared it with the new setting.
        distanceUnit = Integer.valueOf(preferences.getString("distanceunit", "0"));

        hCameraAngle = preferences.getInt("hcameraangle", -1);
        vCameraAngle = preferences.getInt("vcameraangle", -1);

        speedCalibrate = preferences.getInt("speedcalibrate", 50);
        // Slider position to speed percentage, same mapping as SeekBarSpeed
        if (speedCalibrate<25) {
            speedCalibrate = speedCalibrate+25;
        } else if (speedCalibrate < 50) {
            speedCalibrate = speedCalibrate*2;
        } else if (speedCalibrate < 60) {
            speedCalibrate = speedCalibrate*2;
        } else if (speedCalibrate < 70) {
            speedCalibrate = speedCalibrate*4-120;
        } else if (speedCalibrate < 80) {
            speedCalibrate = speedCalibrate*6-260;
        } else if (speedCalibrate < 90) {
            speedCalibrate = speedCalibrate*8-420;
        } else {
            speedCalibrate = speedCalibrate*10-600;
        }
        // Example: stored position 75 → 75*6-260 = 190 → speedFactor 1.9; the default of 50 gives
        // 100 and a factor of 1.0.
        speedFactor = speedCalibrate/100.0f;

        isEffectDistance = preferences.getBoolean("iseffectdistance", true); // effect sound
        isExplain = preferences.getBoolean("isexplain", true); //explain message
        isArrowNavi = preferences.getBoolean("isarrownavi", true); //arrow navigation
        isZoomDistance = preferences.getBoolean("iszoom_d", false);
        zoomModel = Integer.valueOf(preferences.getString("zoommodel", "0"));

        // smartCheck is cleared for this session when licenseErrorCode is 0 but MsgCheck.licensed
        // is false; the stored flag is not changed.
        if (MsgCheck.licenseErrorCode == 0 && !MsgCheck.licensed) smartCheck = false;

        // Kinds below 3 show the height or width target; kind 3 and up show the speed mode with
        // speedDistance.
        if (targetKind < 3) {
            distanceView.showTarget(targetHeight, targetWidth, targetKind);
        } else {
            distanceView.showSpeed(speedDistance);
        }
        distanceView.postInvalidate();

        // The wake lock taken here is released in onPause.
        DeviceUtils.acquireWakeLock(this);
    }

    @Override
    protected void onRestart() {

        super.onRestart();

        // Convert between feet and meters when the unit system changed
        try {
            int newUnit = Integer.valueOf(preferences.getString("distanceunit", "0"));
            // Units 0 and 3 are metric and 1 and 2 foot-based (matching the %3 test below), so a
            // switch within a group, such as 0 to 3, converts nothing. distanceUnit still holds
            // the old unit because onResume has not run yet.
            if (distanceUnit != newUnit && (distanceUnit != 0 || newUnit != 3)
                    && (distanceUnit != 3 || newUnit != 0) && (distanceUnit != 1 || newUnit != 2)
                    && (distanceUnit != 2 || newUnit != 1)) {
                Toast.makeText(this, getString(R.string.pref_unit_changed), Toast.LENGTH_LONG).show();
                // A new unit of 0 or 3 is metric, so feet become metres; otherwise metres become
                // feet.
                if ((newUnit % 3) == 0) {
                    targetHeight *= 0.3048f;
                    targetWidth *= 0.3048f;
                    speedDistance *= 0.3048f;
                } else {
                    targetHeight /= 0.3048f;
                    targetWidth /= 0.3048f;
                    speedDistance /= 0.3048f;
                }
                // Values are rounded to one decimal through a ×10 step: 5.6 ft × 0.3048 = 1.70688
                // → 17 → stored "1.7". The fields keep the ×10 value until onResume, which runs
                // after onRestart, reloads them from the stored strings.
                targetHeight = Math.round(targetHeight * 10.0f);
                targetWidth = Math.round(targetWidth * 10.0f);
                speedDistance = Math.round(speedDistance * 10.0f);
                editor.putString("targetheight", "" + targetHeight / 10.0f);
                editor.putString("targetwidth", "" + targetWidth / 10.0f);
                editor.putString("speeddistance", "" + speedDistance / 10.0f);
                editor.apply();
            }
            // The scale index is reset on every restart, even without a unit change.
            DistanceView.setScaleIndex(0);
        } catch (NullPointerException npe) { npe.printStackTrace(); }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[]grantResults){

        switch (requestCode) {
            case 1:     // Permissions for Camera
                // When camera access is granted, the activity finishes and RestartTask runs 500 ms
                // later to start it again with the camera available.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    finish();
                    new Handler().postDelayed(new RestartTask(this), 500);
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    DeviceUtils.showSnackbarWithAction(this, distanceView, getString(R.string.permission_camera));
                } else {
                    DeviceUtils.showMessage(distanceView, getString(R.string.permission_error)+" (camera)");
                }
                break;
            case 2:     // Permissions for Saving image
                // When storage access is granted, the same capture as menu item 2 runs here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (CaptureUtils.isStorageMounted() && isEffectDistance && soundPlayer != null) soundPlayer.playSound(3);
                    preview.setBackgroundDrawable(new BitmapDrawable(getResources(), Preview.captureBitmap()));
                    CaptureUtils.saveScreenshot(this, distanceView, "distance");
                    preview.setBackgroundDrawable(null);
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    DeviceUtils.showSnackbar(this, distanceView, getString(R.string.permission_storage));
                } else {
                    DeviceUtils.showMessage(distanceView, getString(R.string.permission_error)+" (storage)");
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the wake lock taken in onResume.
        DeviceUtils.releaseWakeLock();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundPlayer != null) soundPlayer.releaseSoundsAsync();
    }
}
