/*
 * Checks the number dialogs that edit target sizes, which are stored as strings in the default
 * preferences. The first test opens the height dialog both from the toolbar and from a touch on
 * the finder. It then checks that the dialog shows the stored value and unit and saves a new one.
 * The second test checks the feet unit and the range message for a value that is too large. It
 * also checks that an empty field closes without saving and that a non-number stores the default.
 */
package kr.dradavan.distance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InputDialogTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static void enter(Activity dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.findViewById(R.id.button_ok).performClick();
    }

    @Test
    public void menuItemAndTargetTextOpenTheKindsDialogWhichSavesTheSize() {
        // Stored as strings, the same form the dialogs write.
        prefs.edit().putString("devicewidth", "100").putString("targetheight", "2.0").commit();
        SmartDistance activity = Robolectric.buildActivity(SmartDistance.class).setup().get();
        // Menu item id 1 opens the height dialog.
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(1));
        assertEquals(DialogHeight.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        DistanceView finder = activity.distanceView;
        Device.draw(finder);
        float y = finder.getHeight() * 0.9f;
        // A press at 20% of the width and 90% of the height, e.g. (200, 450) on a 1000×500 finder,
        // also opens the height dialog.
        finder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, finder.getWidth() * 0.2f, y, 0));
        assertEquals(DialogHeight.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        DialogHeight dialog = Robolectric.buildActivity(DialogHeight.class).setup().get();
        // The field opens with the stored height, and the unit label is "m" when no unit is
        // stored.
        assertEquals("2.0", ((EditText) dialog.findViewById(R.id.height)).getText().toString());
        assertEquals("m", ((TextView) dialog.findViewById(R.id.unit)).getText().toString());
        enter(dialog, R.id.height, "3.5");
        assertEquals("3.5", prefs.getString("targetheight", ""));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void outOfRangeStaysOpenEmptyKeepsAndNonNumbersTakeTheDefault() {
        prefs.edit().putString("distanceunit", "1").putString("targetwidth", "20.0").commit();
        DialogWidth width = Robolectric.buildActivity(DialogWidth.class).setup().get();
        assertEquals("ft", ((TextView) width.findViewById(R.id.unit)).getText().toString());
        // 400 ft is above the 300.0 ft limit, so a toast gives the range, the dialog stays open
        // and the stored 20.0 is kept.
        enter(width, R.id.width, "400");
        assertEquals(width.getString(R.string.dialog_range_distance) + "0.5 - 300.0 ft", ShadowToast.getTextOfLatestToast());
        assertFalse(width.isFinishing());
        assertEquals("20.0", prefs.getString("targetwidth", ""));
        // An empty field closes the dialog without writing.
        enter(width, R.id.width, "");
        assertEquals("20.0", prefs.getString("targetwidth", ""));
        assertTrue(width.isFinishing());

        DialogDistance distance = Robolectric.buildActivity(DialogDistance.class).setup().get();
        // "." is not a number, so speeddistance gets the default 30.0.
        enter(distance, R.id.distance, ".");
        assertEquals("30.0", prefs.getString("speeddistance", ""));
    }
}
