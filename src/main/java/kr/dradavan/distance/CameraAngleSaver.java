/*
 * Rounds the reported camera angles to whole degrees, keeps them in SmartDistance's static fields,
 * and persists them through the activity's shared preferences editor.
 */
package kr.dradavan.distance;

class CameraAngleSaver extends AngleCallback {
    final SmartDistance activity;

    CameraAngleSaver(SmartDistance activity) {
        this.activity = activity;
    }

    public final void setAngles(float horizontal, float vertical) {
        // Math.round sends 62.5 to 63 and 62.4 to 62.
        SmartDistance.hCameraAngle = Math.round(horizontal);
        SmartDistance.vCameraAngle = Math.round(vertical);
        this.activity.editor.putInt("hcameraangle", SmartDistance.hCameraAngle);
        this.activity.editor.putInt("vcameraangle", SmartDistance.vCameraAngle);
        // apply writes asynchronously, but the static fields already hold the new values.
        this.activity.editor.apply();
    }
}
