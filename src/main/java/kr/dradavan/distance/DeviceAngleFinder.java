/*
 * Reads the screen size and the back camera's optics through display metrics and Camera2's
 * CameraManager, which answer without opening a camera. A finder is bound to one Context when it
 * is built, and each getter then works on its own, in any order. Nothing is cached, so the camera
 * list is walked again for the horizontal and for the vertical angle. Both angle getters share one
 * private computation that differs only in which sensor side it takes. The zoom-model and sensor
 * getters return fixed answers.
 */
package kr.dradavan.distance;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.DisplayMetrics;
import android.util.SizeF;

/**
 * Device data for the first start, read without opening the camera, so without the camera
 * permission. No model table ships, so the zoom model and the 30-degree sensor flag are unknown.
 */
class DeviceAngleFinder {
    private final Context context;

    DeviceAngleFinder(Context context) {
        this.context = context;
    }

    /** Physical length of the screen's long side in millimetres. */
    float getDeviceWidth() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Taking the larger side makes the result the same in either orientation. For example,
        // 1080 x 2340 pixels at 400 dpi on both axes gives 2.7 and 5.85 inches, so the result is
        // 5.85 x 25.4 = 148.59 mm.
        return Math.max(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi) * 25.4f;
    }

    int getHorizontalAngle() {
        return getBackCameraAngle(true);
    }

    int getVerticalAngle() {
        return getBackCameraAngle(false);
    }

    int getZoomModel() {
        return -1;
    }

    boolean isSensor30() {
        return false;
    }

    /**
     * View angle in whole degrees from Camera2's sensor size and focal length, or -1 where the
     * device reports none.
     */
    private int getBackCameraAngle(boolean horizontal) {
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            // Only the first camera that reports back-facing is used; front cameras, external
            // cameras and cameras with no reported facing are skipped.
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing == null || facing != CameraCharacteristics.LENS_FACING_BACK) {
                    continue;
                }
                SizeF sensor = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                float[] focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                // A missing size or focal length ends the search with -1; a later back camera is
                // not tried.
                if (sensor == null || focalLengths == null || focalLengths.length == 0) {
                    return -1;
                }
                float side = horizontal ? sensor.getWidth() : sensor.getHeight();
                // Pinhole view angle 2·atan(side / 2f), using the first listed focal length. For
                // example, a 6.4 mm side at 4.0 mm gives 2·atan(0.8) ≈ 77.3°, which rounds to 77.
                return (int) Math.round(Math.toDegrees(2 * Math.atan(side / (2 * focalLengths[0]))));
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        // Reached when no back camera is listed or the camera service throws
        // CameraAccessException.
        return -1;
    }
}
