/*
 * Plays the platform's side under Robolectric through its shadows. grant and cameraReports are
 * meant to run before an activity is built. surface then calls every registered holder callback,
 * which is how Preview opens and releases its camera. draw renders a laid-out view into a bitmap.
 */
package kr.dradavan.distance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * What the host, the window system and the device supply under Robolectric, for AppStart and the
 * tests: granted permissions, the camera's reported parameters, the preview's surface, a drawing.
 */
final class Device {

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The back camera reports its view angles and its zoom range, as a device's camera does. */
    static void cameraReports() {
        // The camera is released at once so that Preview can open it itself.
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("horizontal-view-angle", "62.2");
        parameters.set("vertical-view-angle", "48.8");
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "30");
        camera.release();
    }

    /** The window system creates (true) or destroys (false) the preview's surface. */
    static void surface(Activity activity, boolean created) {
        View preview = activity.findViewById(R.id.preview_distance);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
        // Every callback registered on the holder is called, including Preview, which adds itself
        // in its constructor.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            if (created) {
                callback.surfaceCreated(holder);
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
        if (created) {
            // surfaceChanged follows creation with the view's own size, as the window system would
            // send it; destruction sends none.
            holder.emitSurfaceChanged(0, preview.getWidth(), preview.getHeight());
        }
    }

    static Bitmap draw(View view) {
        // The view must already be laid out: a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
