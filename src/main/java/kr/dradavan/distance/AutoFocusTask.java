/*
 * Asks the shared Preview camera to autofocus, reporting to Preview's shared callback. A
 * RuntimeException from the camera is printed and not passed on.
 */
package kr.dradavan.distance;

final class AutoFocusTask implements Runnable {
    public void run() {
        try {
            Preview.camera.autoFocus(Preview.autoFocusCallback);
        } catch (RuntimeException e ) {
            e.printStackTrace();
        }
    }
}
