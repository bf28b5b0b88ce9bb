/*
 * Runs the app's start as a single Robolectric test and saves a picture of what a user would see.
 * main hands the class to JUnit, so it can be launched as a plain program. start first sets up
 * permissions, storage and the camera's parameters. It then builds the chosen activity through
 * resume, gives it a preview surface if it has one and drains the main looper. Finally it composes
 * the window and any showing dialog into one PNG.
 */
package kr.dradavan.distance;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start under Robolectric, its host here (README). It does the host's part and no more:
 * a landscape phone screen with native graphics (robolectric.properties), the permissions that a
 * user grants, mounted storage and the camera's reports (Device), the preview's surface. It draws
 * the window, and any dialog that shows, into target/start-NAME.png and prints the path.
 * It starts the launcher MsgCheck, or the activity named by -Dactivity (e.g. SmartDistance).
 * Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        // Robolectric's main thread outlives the run, so the start ends the process itself.
        List<Failure> failures = new JUnitCore().run(AppStart.class).getFailures();
        // Failures go to standard error with their full traces, and the exit status is 1 if there
        // was any failure.
        failures.forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(failures.isEmpty() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Device.grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Set up before the activity is built, since Preview reads the view angles when its
        // surface is created.
        Device.cameraReports();

        String name = System.getProperty("activity", "MsgCheck");
        Activity activity = Robolectric.buildActivity(
                Class.forName("kr.dradavan.distance." + name).asSubclass(Activity.class)).setup().get();
        // The launcher has no preview view, so only screens that have one get a surface.
        if (activity.findViewById(R.id.preview_distance) != null) {
            Device.surface(activity, true);
        }
        // Runs posted main-thread work, such as the preview's autofocus task and dialogs raised
        // during start, before drawing.
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap screen = Device.draw(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            Canvas canvas = new Canvas(screen);
            Bitmap dialogWindow = Device.draw(dialog.getWindow().getDecorView());
            // Dims the screen with black at alpha 128, then centres the dialog: a 1200×600 dialog
            // on a 1920×1080 screen is drawn at (360, 240).
            canvas.drawARGB(128, 0, 0, 0);
            canvas.drawBitmap(dialogWindow, (screen.getWidth() - dialogWindow.getWidth()) / 2f,
                    (screen.getHeight() - dialogWindow.getHeight()) / 2f, null);
        }
        // The target directory must already exist, or FileOutputStream throws.
        File png = new File("target/start-" + name + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(png);
    }
}
