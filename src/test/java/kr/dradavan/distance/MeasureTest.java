/*
 * Robolectric tests of DistanceView's measuring. Each test starts SmartDistance with saved angles
 * of 60° across and 44° up, touches the finder with synthetic MotionEvents and reads its private
 * fields through ReflectionHelpers. shown() draws before each read, so a field reflects the latest
 * touch. Expected values are recomputed as size × frame pixels / (2·tan(angle/2) × gap pixels), in
 * the view's own number format. After each test the camera is handed back and the static scale
 * index is reset.
 */
package kr.dradavan.distance;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** DistanceView's measuring in SmartDistance after a first start: known angles, the default zoom row. */
@RunWith(RobolectricTestRunner.class)
public class MeasureTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private SmartDistance activity;
    private DistanceView finder;
    private int w, h;

    private void start(String kind, boolean camera) {
        // targetkind picks the mode under test: "0" height, "1" width, "3" speed.
        prefs.edit().putString("devicewidth", "100").putString("zoommodel", "-1").putInt("hcameraangle", 60).putInt("vcameraangle", 44)
                .putString("targetkind", kind).commit();
        if (camera) {
            Device.grant(Manifest.permission.CAMERA);
            Device.cameraReports();
        }
        activity = Robolectric.buildActivity(SmartDistance.class).setup().get();
        if (camera) {
            Device.surface(activity, true);
        }
        // The finder is drawn once before its width and height are read for the touch coordinates.
        finder = activity.distanceView;
        Device.draw(finder);
        w = finder.getWidth();
        h = finder.getHeight();
    }

    @After
    public void releaseCamera() {
        if (Preview.camera != null) {
            Device.surface(activity, false);
        }
        // The scale index is static, so a zoom left over from one test would scale the next test's
        // distances.
        DistanceView.setScaleIndex(0);
    }

    private void touch(int action, float x, float y) {
        // Every event has down and event times of 0, so only the wall clock separates touches.
        finder.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** DistanceView times touches by the wall clock, which only a real wait moves. */
    private static void later(long millis) throws InterruptedException {
        Thread.sleep(millis);
    }

    private String shown(String field) {
        Device.draw(finder);
        return ReflectionHelpers.getField(finder, field);
    }

    private static String format(double value) {
        // Using the view's own formatter makes the expected text round exactly as it is displayed.
        return DeviceUtils.decimal1Format.format(value);
    }

    @Test
    public void heightModeMeasuresFromTheGapBetweenTheHorizontalLines() {
        start("0", false);
        touch(MotionEvent.ACTION_DOWN, w / 2 + 30, h / 2 + 50);
        touch(MotionEvent.ACTION_UP, w / 2 + 30, h / 2 + 50);
        // The touch moves the centre of the horizontal line pair to the touched y.
        assertEquals(h / 2 + 50, (float) ReflectionHelpers.getField(finder, "centerY"), 0);
        // The terms are a 1.7 m target height, a vertical half-angle of 22° and a 101 px gap. The
        // touch 50 px off the middle gives 2·50 + 1, counting both line pixels.
        assertEquals(format(1.7 * h / (Math.tan(Math.toRadians(22)) * 2 * 101)), shown("distanceText"));
        assertEquals("m", shown("distanceUnit"));
    }

    @Test
    public void widthModeMeasuresFromTheGapBetweenTheVerticalLines() {
        start("1", false);
        touch(MotionEvent.ACTION_DOWN, w / 2 + 80, h / 2);
        // Width mode uses 4.5 m and the horizontal half-angle of 30°. The touch 80 px off the
        // middle gives a gap of 2·80 + 1 = 161 px.
        assertEquals(format(4.5 * w / (Math.tan(Math.toRadians(30)) * 2 * 161)), shown("distanceText"));
    }

    @Test
    public void speedModeMeasuresADragAndAveragesItInKilometresPerHour() throws InterruptedException {
        start("3", false);
        int y = h * 3 / 5;
        touch(MotionEvent.ACTION_DOWN, w / 2 - 60, y);
        // Ten moves of 10 px, one every 200 ms, make a steady drag, so the current and the average
        // speed agree.
        for (int i = 1; i <= 10; i++) {
            later(200);
            touch(MotionEvent.ACTION_MOVE, w / 2 - 60 + 10 * i, y);
        }
        // 10 px each 0.2 s across a frame 10 m away and 60 degrees wide: 2·10·tan(30°)·10/usable m.
        float usable = ReflectionHelpers.getField(finder, "usableWidth");
        // Metres per 0.2 s become m/s, and × 3.6 gives km/h.
        double kmh = 2 * 10 * Math.tan(Math.toRadians(30)) * 10 / usable / 0.2 * 3.6;
        // The 10 % tolerance absorbs sleeps that run long.
        assertEquals(kmh, Double.parseDouble(shown("speedText")), kmh * 0.1);
        assertEquals(kmh, Double.parseDouble(shown("averageAltSpeedText")), kmh * 0.1);
        assertEquals(" ㎞/h", shown("speedRateUnit"));
    }

    @Test
    public void zoomKeysAndButtonsReachTheCameraAndScaleTheDistance() {
        // The zoom controls act only with iszoom_d set, and zoom needs the camera.
        prefs.edit().putBoolean("iszoom_d", true).commit();
        start("0", true);
        touch(MotionEvent.ACTION_DOWN, w / 2, h / 2 + 50);
        double unzoomed = Double.parseDouble(shown("distanceText"));

        // One volume-up step raises the camera zoom by 6.
        finder.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(6, Preview.camera.getParameters().getZoom());
        touch(MotionEvent.ACTION_DOWN, w / 2, h / 2 + 50);
        // At zoom 6 the default zoom row scales the apparent size by 0.79, so the same gap reads
        // as a distance 1/0.79 times longer.
        assertEquals(unzoomed / 0.79, Double.parseDouble(shown("distanceText")), 0.1);

        // A touch at the left edge just above the middle zooms in by 6; one just below zooms out
        // by 6.
        touch(MotionEvent.ACTION_DOWN, 10, h / 2 - 10);
        assertEquals(12, Preview.camera.getParameters().getZoom());
        touch(MotionEvent.ACTION_DOWN, 10, h / 2 + 10);
        assertEquals(6, Preview.camera.getParameters().getZoom());
        // Six more steps would reach 6 + 36 = 42, but the zoom stops at 30.
        for (int i = 0; i < 6; i++) {
            finder.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        }
        assertEquals(30, Preview.camera.getParameters().getZoom());
    }

    @Test
    public void arrowButtonsNudgeTheLinesOnePixel() throws InterruptedException {
        start("0", false);
        float middle = ReflectionHelpers.getField(finder, "centerY");
        later(150);
        // The bottom-left corner nudges the lines up one pixel and the bottom-right corner nudges
        // them down one, with presses spaced 150 ms apart by wall clock.
        touch(MotionEvent.ACTION_DOWN, 5, h - 5);
        assertEquals(middle - 1, (float) ReflectionHelpers.getField(finder, "centerY"), 0);
        later(150);
        touch(MotionEvent.ACTION_DOWN, w - 5, h - 5);
        touch(MotionEvent.ACTION_UP, w - 5, h - 5);
        later(150);
        touch(MotionEvent.ACTION_DOWN, w - 5, h - 5);
        // One left press and two right presses net −1 + 1 + 1 = +1.
        assertEquals(middle + 1, (float) ReflectionHelpers.getField(finder, "centerY"), 0);
    }

    @Test
    public void distancesShowInTheUnitsOfEachSetting() {
        start("0", false);
        // Each row gives the unit, the input, the expected text and the expected unit. 1234 m
        // shows as 1.23 km. Feet show in quarters (5.3 gives "5 ¼", 0.5 gives " ½", 5.96 gives
        // "6"). 300 ft shows as 100.0 yd and 10560 ft as 2.00 mile. 1852 m under unit 3 and 6072
        // ft under unit 2 both show as one nautical mile.
        String[][] cases = {
                {"0", "12.34", "12.3", "m"}, {"0", "1234", "1.23", "km"}, {"3", "1852", "1.00", "Nm"},
                {"1", "5.3", "5 ¼", "ft"}, {"1", "0.5", " ½", "ft"}, {"1", "5.96", "6", "ft"},
                {"1", "300", "100.0", "yd"}, {"1", "10560", "2.00", "mile"}, {"2", "6072", "1.00", "Nm"}};
        for (String[] c : cases) {
            // distanceUnit is static and read when formatting: units 0 and 3 take metres, units 1
            // and 2 feet.
            SmartDistance.distanceUnit = Integer.parseInt(c[0]);
            // formatDistance is private; it returns the unit and leaves the number in
            // distanceText.
            String unit = ReflectionHelpers.callInstanceMethod(finder, "formatDistance",
                    ReflectionHelpers.ClassParameter.from(float.class, Float.parseFloat(c[1])));
            // The input serves as the assertion message, so a failure names its case.
            assertEquals(c[1], c[2], ReflectionHelpers.getField(finder, "distanceText"));
            assertEquals(c[1], c[3], unit);
        }
    }
}
