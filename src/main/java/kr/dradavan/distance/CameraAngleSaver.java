package kr.dradavan.distance;

class CameraAngleSaver extends AngleCallback {
    final SmartDistance distance;

    CameraAngleSaver(SmartDistance distance) {
        this.distance = distance;
    }

    /**
     * Rounds each angle to the nearest int (59.5 gives 60), keeps it in the static fields and
     * saves it in preferences.
     */
    public final void setAngles(float horizontal, float vertical) {
        SmartDistance.hCameraAngle = Math.round(horizontal);
        SmartDistance.vCameraAngle = Math.round(vertical);
        this.distance.editor.putInt("hcameraangle", SmartDistance.hCameraAngle);
        this.distance.editor.putInt("vcameraangle", SmartDistance.vCameraAngle);
        this.distance.editor.apply();
    }
}
