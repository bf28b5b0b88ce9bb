/*
 * Captures the current screen to an image file on external storage, stamps the time on it, and
 * hands the write to a background BitmapSaver. SaveCaptureHandler receives the outcome. The static
 * savingInProgress flag spans the whole save: it is set here before the thread starts and cleared
 * by BitmapSaver, so overlapping captures are refused. showMessage reports results as a Toast or a
 * Snackbar, optionally with a short vibration.
 */
package kr.dradavan.distance;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;

public class CaptureUtils {

    // save image file

    static boolean savingInProgress;
    /**
     * Chooses the file extension here and the compression format in BitmapSaver, so both must read
     * the same value.
     */
    static boolean usePng = true;

    // converts decimal degrees to a "deg/1,min/1,sec*1000/1000," rational string
    static String toExifCoordinate(double value) {
        StringBuilder builder = new StringBuilder(20);
        double absValue = Math.abs(value);
        int degrees = (int) absValue;
        // For 10.5125 degrees: degrees 10, minutes about 30.75, whole minutes 30, seconds
        // (30.75*60 - 1800)*1000 = 45000, giving "10/1,30/1,45000/1000,". The sign is dropped, so
        // -10.5125 yields the same string.
        double minutes = absValue * 60.0 - degrees * 60.0;
        int wholeMinutes = (int) minutes;
        builder.setLength(0);
        return builder.append(degrees).append("/1,").append(wholeMinutes).append("/1,")
                .append((int) ((minutes * 60.0 - wholeMinutes * 60.0) * 1000.0)).append("/1000,").toString();
    }

    /**
     * Returns true once the background save has started, not when the file is written. It returns
     * false if a save is running, context or view is null, storage is not mounted, or the folder
     * cannot be made.
     */
    public static boolean saveScreenshot(Context context, View view, String strFileNamePrefix) {
        String strFileName, strFilePath, strDirPath;
        File imageFile, dirFile;

        if ( savingInProgress || context == null || view == null ) {
            return false;
        }

        if ( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) ) {
            strDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/smart-tools/";
            dirFile = new File(strDirPath);
            // mkdirs runs only when the folder is missing; if it fails the user is told and
            // nothing is captured.
            if ( !dirFile.isDirectory() && !dirFile.mkdirs() ) {
                showMessage(context, view, context.getString(R.string.save_nofolder), true);
                return false;
            }
        } else {
            showMessage(context, view, context.getString(R.string.save_unmounted), true);
            return false;
        }

        // kk is the 1-24 hour, so a prefix "dist" at 14:05:09 gives e.g. dist_20240101_140509.png.
        strFileName = strFileNamePrefix + "_"
                + DateFormat.format("yyyyMMdd_kkmmss", System.currentTimeMillis())
                + (usePng ? ".png" : ".jpg");
        strFilePath = new File(strDirPath, strFileName).getPath();
        imageFile = new File(strFilePath);

        // The root view's drawing cache covers the whole window, not just the passed view.
        view.getRootView().buildDrawingCache();
        Bitmap bitmap = view.getRootView().getDrawingCache();

        try {
            float density = context.getResources().getDisplayMetrics().density;
            String str = DeviceUtils.formatTimeWithSeconds(context);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            int x, y, h;

            paint.setColor(Color.LTGRAY);
            paint.setTextSize((int) (15 * density));
            paint.setShadowLayer(1, 0, 1, Color.DKGRAY);

            if (str != null) {
                Rect rect = new Rect();
                paint.getTextBounds(str, 0, str.length(), rect);
                x = (bitmap.getWidth() - rect.width()) / 2;
                h = rect.height();
                // At density 2 the text size is 30 px and y = h + 3 - 1, so the baseline sits just
                // below the top edge and the text is centred horizontally.
                y = h + (int) (1.6f * density) - 1;
                canvas.drawText(str, x, y, paint);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // show progress
        ProgressDialog progressDialog;
        // The cast requires context to be an AppCompatActivity; while it is finishing no progress
        // dialog is shown and the handler gets null.
        if ( !((AppCompatActivity) context).isFinishing() ) {
            progressDialog = ProgressDialog.show(context, "",
                    context.getString(R.string.waiting), true, true);
        } else {
            progressDialog = null;
        }

        SaveCaptureHandler saveCaptureHandler
                = new SaveCaptureHandler(progressDialog, null, strDirPath, strFileName, context, view);

        // save
        if (imageFile.exists()){
            // An existing file with the same name is deleted first, so the new capture replaces
            // it.
            imageFile.delete();
        }
        // The flag is set before the thread starts, so a second call made before BitmapSaver
        // clears it returns false.
        savingInProgress = true;
        new Thread(new BitmapSaver(imageFile, bitmap, saveCaptureHandler, context, view)).start();

        return true;
    }

    static void showMessage(Context context, View view, String str) {
        showMessage(context, view, str, false);
    }

    static void showMessage(Context context, View view, String str, Boolean vibrate) {
        try {
            // A Toast is used when the app may post notifications; otherwise a Snackbar is shown
            // on the view, with newlines turned into two spaces to keep it on one line.
            if ( NotificationManagerCompat.from(context).areNotificationsEnabled() ) {
                Toast.makeText(context, str, Toast.LENGTH_LONG).show();
            } else {
                Snackbar.make(view, str.replace("\n", "  "), Snackbar.LENGTH_LONG).show();
            }

            if (vibrate) {
                int vibrationMs = 150;
                // From API 26 the 150 ms pulse uses a VibrationEffect at default amplitude; older
                // devices use the millisecond overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ((Vibrator) (context.getSystemService(android.content.Context.VIBRATOR_SERVICE)))
                            .vibrate(VibrationEffect.createOneShot(vibrationMs, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    ((Vibrator) (context.getSystemService(android.content.Context.VIBRATOR_SERVICE)))
                            .vibrate(vibrationMs);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Read-only or absent storage gives false, as does a NullPointerException from the state
     * query.
     */
    public static boolean isStorageMounted() {
        try {
            return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

}
