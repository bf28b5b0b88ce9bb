/*
 * Checks the screenshot path of the camera screen. Each test starts SmartDistance with
 * permissions, camera parameters and a preview surface. The @After step destroys the surface, so
 * the static camera is released before the next test opens it. One test feeds a preview frame,
 * triggers a capture from the toolbar and waits for the background save. The other checks the
 * messages for unmounted storage and for a file standing where the folder should be.
 */
package kr.dradavan.distance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    private SmartDistance activity;

    private void start() {
        Device.grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Device.cameraReports();
        activity = Robolectric.buildActivity(SmartDistance.class).setup().get();
        Device.surface(activity, true);
    }

    @After
    public void releaseCamera() {
        Device.surface(activity, false);
    }

    @Test
    public void captureWritesTheScreenWithTheCameraFrameUnderSmartTools() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
        // A zeroed buffer of width·height·3/2 = 460800 bytes is a complete NV21 frame for 640×480.
        shadowOf(Preview.camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertEquals(640, Preview.captureBitmap().getWidth());

        // Menu item id 2 is the capture action.
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(2));
        // Polls for up to 250 × 20 ms, five seconds, idling the main looper each round so that
        // results the saver posts back can run.
        for (int i = 0; i < 250 && CaptureUtils.savingInProgress; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File[] files = new File(Environment.getExternalStorageDirectory(), "smart-tools").listFiles();
        assertEquals(1, files.length);
        // The name is the prefix, then an 8-digit date and a 6-digit time.
        assertTrue(files[0].getName().matches("distance_\\d{8}_\\d{6}\\.png"));
        byte[] png = Files.readAllBytes(files[0].toPath());
        // Decoding shows that the bytes form a readable image, not just a file.
        assertNotNull(BitmapFactory.decodeByteArray(png, 0, png.length));
        assertEquals(files[0].getPath(), PreferenceManager.getDefaultSharedPreferences(activity).getString("capturepath", ""));
        assertEquals(activity.getString(R.string.capture_done) + "\n" + files[0].getPath(), ShadowToast.getTextOfLatestToast());
        // The saver's thread ends once the file is written.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // Saver threads are found by a BitmapSaver.run frame in their stack.
            if (Arrays.toString(thread.getValue()).contains("BitmapSaver.run")) {
                thread.getKey().join(5000);
                assertFalse(thread.getKey().isAlive());
            }
        }
    }

    @Test
    public void unmountedStorageOrNoFolderGiveTheirMessages() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        start();
        assertFalse(CaptureUtils.saveScreenshot(activity, activity.distanceView, "distance"));
        assertEquals(activity.getString(R.string.save_unmounted), ShadowToast.getTextOfLatestToast());

        // The storage state is read at save time, so switching it after the start is enough.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A plain file named smart-tools takes the folder's place, so the folder cannot be made.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "smart-tools").createNewFile());
        assertFalse(CaptureUtils.saveScreenshot(activity, activity.distanceView, "distance"));
        assertEquals(activity.getString(R.string.save_nofolder), ShadowToast.getTextOfLatestToast());
    }
}
