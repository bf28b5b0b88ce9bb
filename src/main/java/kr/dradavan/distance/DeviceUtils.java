/*
 * Holds stateless helpers for the camera screen, plus one piece of shared state: a single screen
 * wake lock in a static field. acquireWakeLock creates it only when none is held, and
 * releaseWakeLock drops it, so the two are meant to be called in pairs. Dialogs and snackbars hand
 * their button actions to small listener objects that carry the Activity or a preferences editor,
 * and messages without an action are passed on to CaptureUtils. Permission requests ask only for
 * what is not yet granted, using request code 1 for the camera and 2 for storage, so the
 * activity's result callback can tell them apart.
 */
package kr.dradavan.distance;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.text.DecimalFormat;

/**
 * Static helpers of the camera screen: number formats, dialogs, permissions, messages, links and
 * the screen's wake lock.
 */
public class DeviceUtils {

    /**
     * "0.0" keeps exactly one decimal: 3.456 prints as "3.5" and 2 as "2.0". The "0.00" form gives
     * "3.46" and "2.00".
     */
    static final DecimalFormat decimal1Format = new DecimalFormat("0.0");
    static final DecimalFormat decimal2Format = new DecimalFormat("0.00");
    /** The highest zoom level: DistanceView's scaleSet has six entries. */
    static final int maxZoomLevel = 5;

    /**
     * Shared by every caller in the process; null means no lock is held.
     */
    private static PowerManager.WakeLock wakeLock;

    static void logState(int state) {
        Log.d("DeviceUtils", "state " + state);
    }

    /**
     * The toolbar's icon size in pixels: with its button, as tall as the bar (actionBarSize), else
     * the bare 24dp icon.
     */
    static int getIconSize(Context context, boolean withButton) {
        TypedValue value = new TypedValue();
        // resolveAttribute fails when the theme lacks actionBarSize, and the method then falls
        // through to the 24dp size.
        if (withButton && context.getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        // At density 2.0 this is 48 pixels.
        return Math.round(24 * context.getResources().getDisplayMetrics().density);
    }

    /** Current date and time with seconds, in the user's 12- or 24-hour setting. */
    static String formatTimeWithSeconds(Context context) {
        // A time of 14:05:09 shows as "14:05:09" in the 24-hour pattern and as "2:05:09" plus the
        // locale's AM/PM marker in the 12-hour one.
        String pattern = DateFormat.is24HourFormat(context) ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd h:mm:ss a";
        return DateFormat.format(pattern, System.currentTimeMillis()).toString();
    }

    static void showRateDialog(Activity activity) {
        // The "never" button gets an editor for the default preferences, which
        // SmartCommentOffListener writes through.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_msg)
                .setPositiveButton(R.string.rate_now, new MarketListener(activity))
                .setNeutralButton(R.string.rate_later, new NoOpListener())
                .setNegativeButton(R.string.rate_never,
                        new SmartCommentOffListener(PreferenceManager.getDefaultSharedPreferences(activity).edit()))
                .show();
    }

    static void exitApp() {
        // Ends the process at once; open activities are not finished and their lifecycle callbacks
        // do not run.
        Process.killProcess(Process.myPid());
    }

    /** Writes the licence mark at once. */
    static void saveSmartPrefs(Context context) {
        // commit writes synchronously, so the "smartcheck" key is stored before the call returns;
        // its boolean result is not checked.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("smartcheck", true).commit();
    }

    /** Tells a copy that has never passed the licence check that its licence is not confirmed. */
    static void showExpiredDialog(Activity activity) {
        if (SmartDistance.smartCheck) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.license_expired)
                .setPositiveButton(R.string.license_buy, new MarketListener(activity))
                .setNegativeButton(R.string.close, new DismissListener())
                .show();
    }

    static void requestCameraPermission(Activity activity) {
        requestPermission(activity, Manifest.permission.CAMERA, 1);
    }

    static void requestStoragePermission(Activity activity) {
        requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 2);
    }

    private static void requestPermission(Activity activity, String permission, int requestCode) {
        // An already granted permission gets no request, so no result callback arrives for it
        // either.
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
        }
    }

    /** A snackbar whose action opens the app's system settings. */
    static void showSnackbarWithAction(Activity activity, View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                .setAction(R.string.permission_settings, new AppSettingsListener(activity))
                .show();
    }

    static void showSnackbar(Activity activity, View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    static void showMessage(View view, String message) {
        CaptureUtils.showMessage(view.getContext(), view, message);
    }

    /** Opens the maker's page in the given store. */
    static void openStore(Activity activity, String store) {
        // Only the store name "Google" is handled; any other name, or null, does nothing.
        if ("Google".equals(store)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.my_market_link))));
        }
    }

    static void openYoutube(Activity activity, String url) {
        // The URL is passed on as given, and the system picks the app that views it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    static boolean hasCompass(Context context) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // True when a magnetic-field sensor is present.
        return manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
    }

    /** Keeps the screen on from onResume until releaseWakeLock in onPause. */
    static void acquireWakeLock(Activity activity) {
        // A second acquire while a lock is held is ignored, so one release undoes any number of
        // acquires.
        if (wakeLock == null) {
            PowerManager manager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            wakeLock = manager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "distance:screen");
            wakeLock.acquire();
        }
    }

    static void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            // Clearing the field lets the next acquire create a fresh lock; a release when no lock
            // is held does nothing.
            wakeLock = null;
        }
    }
}
