/*
 * Robolectric tests of the settings screen and of how SmartDistance picks up saved settings. The
 * first test changes choices in PrefActivity through its dialogs and check boxes, then launches
 * SmartDistance to find them in its static fields. The second test changes the unit between
 * lifecycle passes of one SmartDistance and checks which saved sizes get converted.
 */
package kr.dradavan.distance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void settingsSaveTheChoicesThatTheCameraScreenAppliesOnResume() {
        PrefActivity settings = Robolectric.buildActivity(PrefActivity.class).setup().get();
        for (String key : new String[] {"iseffectdistance", "isexplain", "isarrownavi", "iszoom_d"}) {
            assertNotNull(settings.findPreference(key));
        }
        assertEquals("m, km/h", settings.listPref.getSummary().toString());
        // showDialog is not public on DialogPreference, so it is called by reflection; a null
        // bundle opens the dialog fresh.
        ReflectionHelpers.callInstanceMethod(settings.listPref, "showDialog", ReflectionHelpers.ClassParameter.from(Bundle.class, null));
        shadowOf(Looper.getMainLooper()).idle();
        // Item 1 is "ft, mi/h", saved as "1".
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ft, mi/h", settings.listPref.getSummary().toString());
        assertEquals("1", prefs.getString("distanceunit", ""));

        Preference speed = settings.findPreference("speedcalibrate");
        ReflectionHelpers.callInstanceMethod(speed, "showDialog", ReflectionHelpers.ClassParameter.from(Bundle.class, null));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> views = new ArrayList<>();
        // The 100％ label and the seek bar are siblings, with the label at child 0 and the bar at
        // child 1.
        dialog.findViewsWithText(views, "100％", View.FIND_VIEWS_WITH_TEXT);
        ((SeekBar) ((ViewGroup) views.get(0).getParent()).getChildAt(1)).setProgress(70);
        // Progress 70 shows 160％ and becomes a speedFactor of 1.6 in SmartDistance below.
        assertEquals("100％ → 160％", ((TextView) ((ViewGroup) views.get(0).getParent()).getChildAt(0)).getText().toString());
        assertEquals(70, prefs.getInt("speedcalibrate", 0));
        ((CheckBoxPreference) settings.findPreference("iseffectdistance")).setChecked(false);
        settings.findViewById(R.id.button_close).performClick();
        assertTrue(settings.isFinishing());

        // A fresh launch reads the saved choices into SmartDistance's static fields.
        Robolectric.buildActivity(SmartDistance.class).setup();
        assertEquals(1, SmartDistance.distanceUnit);
        assertEquals(1.6f, SmartDistance.speedFactor, 0.001f);
        assertFalse(SmartDistance.isEffectDistance);
    }

    @Test
    public void unitChangeConvertsTheSavedSizesBetweenMetresAndFeetOnly() {
        prefs.edit().putString("devicewidth", "100").commit();
        ActivityController<SmartDistance> controller = Robolectric.buildActivity(SmartDistance.class).setup();
        prefs.edit().putString("distanceunit", "1").commit();
        // Stopping and restarting the activity lets its resume see the changed unit.
        controller.pause().stop().restart().start().resume();
        // The metric defaults 1.7, 4.5 and 10.0 m become 5.6, 14.8 and 32.8 ft, each × 3.28
        // rounded to one decimal.
        assertEquals("5.6", prefs.getString("targetheight", ""));
        assertEquals("14.8", prefs.getString("targetwidth", ""));
        assertEquals("32.8", prefs.getString("speeddistance", ""));
        assertEquals(controller.get().getString(R.string.pref_unit_changed), ShadowToast.getTextOfLatestToast());

        // Units 1 and 2 both count in feet, so this change converts nothing.
        prefs.edit().putString("distanceunit", "2").commit();
        controller.pause().stop().restart().start().resume();
        assertEquals("5.6", prefs.getString("targetheight", ""));
    }
}
