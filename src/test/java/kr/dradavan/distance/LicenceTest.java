/*
 * Checks the launcher's licence flow and what a direct start of the camera screen shows. Besides
 * the answer the checker gives on its own under Robolectric, the tests call LicenseCallback's a
 * and c directly. Each outcome is checked by its dialog, by the started intent and by whether the
 * launcher finishes. MsgCheck keeps answers in static fields, so these are reset after every test.
 */
package kr.dradavan.distance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    @After
    public void forgetAnswers() {
        // Restores the values held before any answer, so one test's answer never reaches the next.
        MsgCheck.licenseErrorCode = -1;
        MsgCheck.licensed = false;
    }

    @Test
    public void launcherShowsTheRefusalWithBuyAndExit() {
        MsgCheck activity = Robolectric.buildActivity(MsgCheck.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(activity.getString(R.string.license_denied)));

        // A full back press, down and then up, leaves the refusal open.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());

        // The buy button starts a view intent for the store page.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=kr.dradavan.distance",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // The exit button finishes the launcher, and the recorded code stays non-zero.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(MsgCheck.licenseErrorCode != 0);
    }

    @Test
    public void errorAnswerOffersTheInstructions() {
        MsgCheck activity = Robolectric.buildActivity(MsgCheck.class).setup().get();
        // After c(3), the latest dialog shows the error text.
        new LicenseCallback(activity, new BackKeyFilter(activity)).c(3);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.license_error), shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().startsWith("http://help.example/"));
        // Following the link also finishes the launcher.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void allowOpensTheCameraScreen() {
        MsgCheck activity = Robolectric.buildActivity(MsgCheck.class).setup().get();
        // After a(7), the stored code is 0, licensed is set and SmartDistance starts in the
        // launcher's place.
        new LicenseCallback(activity, new BackKeyFilter(activity)).a(7);
        assertEquals(0, MsgCheck.licenseErrorCode);
        assertTrue(MsgCheck.licensed);
        assertEquals(SmartDistance.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void directStartStoresNoMarkAndShowsTheExpiryNotice() {
        // Started without the launcher, so no licence mark is saved and the expiry notice shows.
        SmartDistance activity = Robolectric.buildActivity(SmartDistance.class).setup().get();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("smartcheck"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.license_expired), shadowOf(dialog).getMessage().toString());
        // The close button dismisses the notice.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
