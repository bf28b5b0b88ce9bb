package kr.dradavan.distance;

import android.hardware.Camera;

/**
 * Ignores the autofocus outcome.
 */
final class NoopAutoFocusCallback implements Camera.AutoFocusCallback {
    public void onAutoFocus (boolean success, Camera camera) { }
}
