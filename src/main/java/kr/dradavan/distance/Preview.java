/*
 * Drives the legacy android.hardware.Camera from the surface's life cycle. surfaceCreated opens
 * the camera and reports its angles; surfaceChanged records the preview size and starts the
 * preview with this view as the frame callback; surfaceDestroyed stops and releases the camera.
 * The camera, the flags and the last frame are static, so there is one camera per process, and
 * other classes reach it without a view instance. setPreviewEnabled(true) must come before the
 * surface is created, or no camera opens.
 */
package kr.dradavan.distance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Camera preview of the back camera. The camera is open from the surface's creation to its
 * destruction, and the latest preview frame (NV21) is kept for captures.
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    static Camera camera;
    static Camera.AutoFocusCallback autoFocusCallback = new NoopAutoFocusCallback();

    private static boolean previewEnabled;
    private static boolean previewHidden;
    private static byte[] frame;
    private static int frameWidth, frameHeight;

    private AngleCallback angleCallback;

    public Preview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    static void setPreviewEnabled(boolean enabled) {
        previewEnabled = enabled;
    }

    static void setPreviewHidden(boolean hidden) {
        previewHidden = hidden;
    }

    /** The callback gets the camera's view angles once the camera is open. */
    void setAngleCallback(AngleCallback callback) {
        angleCallback = callback;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // With previews disabled the camera stays null, so every later callback and setZoom return
        // early.
        if (!previewEnabled) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Nulling the field after a failed open or display bind makes the other callbacks skip
            // the camera.
            camera = null;
            return;
        }
        if (angleCallback != null) {
            Camera.Parameters parameters = camera.getParameters();
            angleCallback.setAngles(parameters.getHorizontalViewAngle(), parameters.getVerticalViewAngle());
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A hidden preview keeps the camera open but never starts frames, so captureBitmap keeps
        // returning the last frame or null.
        if (camera == null || previewHidden) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        frameWidth = size.width;
        // captureBitmap indexes frames with these sizes, so they must match the size of the frames
        // that arrive.
        frameHeight = size.height;
        camera.setPreviewCallback(this);
        camera.startPreview();
        // Autofocus starts only after the preview is running, through a task posted to this view's
        // thread.
        post(new AutoFocusTask());
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        // Nulling the field lets the next surfaceCreated open the camera again.
        camera = null;
    }

    public void onPreviewFrame(byte[] data, Camera camera) {
        // The array itself is kept, not a copy.
        frame = data;
    }

    /**
     * The latest preview frame, or null before any frame has come. The frame is NV21: the luma
     * plane, then one V,U pair for each 2x2 block.
     */
    static Bitmap captureBitmap() {
        if (frame == null) {
            return null;
        }
        int[] colors = new int[frameWidth * frameHeight];
        for (int y = 0; y < frameHeight; y++) {
            for (int x = 0; x < frameWidth; x++) {
                int luma = frame[y * frameWidth + x] & 0xFF;
                // The chroma plane starts after width×height luma bytes. Each chroma row serves
                // two image rows, and each V,U pair serves two columns. For 640×480 and pixel
                // (3,5), luma is at 5·640+3 = 3203 and chroma at 307200 + 2·640 + 2 = 308482.
                int chroma = frameWidth * frameHeight + (y / 2) * frameWidth + (x & ~1);
                int v = (frame[chroma] & 0xFF) - 128;
                int u = (frame[chroma + 1] & 0xFF) - 128;
                // Uses full-range BT.601 YUV-to-RGB coefficients. clamp rounds each channel and
                // holds it to 0–255, since u or v near ±128 push the sums out of range.
                colors[y * frameWidth + x] = Color.rgb(clamp(luma + 1.402f * v),
                        clamp(luma - 0.344f * u - 0.714f * v), clamp(luma + 1.772f * u));
            }
        }
        return Bitmap.createBitmap(colors, frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    static boolean isZoomSupported() {
        return camera != null && camera.getParameters().isZoomSupported();
    }

    /** Spreads the levels 0 to DeviceUtils.maxZoomLevel over the camera's zoom range. */
    static void setZoom(int level) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // Uses integer math: with a maximum zoom of 30, level 2 gives 2·30/5 = 12, and level 5
        // gives 30, the full range.
        parameters.setZoom(level * parameters.getMaxZoom() / DeviceUtils.maxZoomLevel);
        camera.setParameters(parameters);
    }
}
