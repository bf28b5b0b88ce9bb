/*
 * Finishes a screenshot save when its message arrives: it closes the progress dialog, writes GPS
 * EXIF tags into the saved image file, and on success (msg.what 0) stores the file path in
 * preferences, passes the file to the media scanner and shows a done message. All inputs come from
 * the constructor and never change. Each message ends by clearing CaptureUtils.savingInProgress so
 * that a new capture can start.
 */
package kr.dradavan.distance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.IOException;

final class SaveCaptureHandler extends Handler {
    /**
     * These are fixed at construction; dirPath + fileName is the full path used for the EXIF
     * write, the stored preference, the media scan and the done message.
     */
    final View view; final ProgressDialog progressDialog;
    final Location location; final String dirPath, fileName;
    final Context context;

    @Override
    public void handleMessage(Message msg) {
        try {
            // The dismiss is guarded, and IllegalArgumentException is caught, so a dialog whose
            // window is already gone does not stop the rest of the handling.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        }

        // GPS tags are written only for JPEG output (usePng false) and only when a location was
        // passed in; an IOException just skips the tagging.
        if (!CaptureUtils.usePng && location != null) { // add exif
            try {
                // dirPath is joined directly with fileName, so it must end with a path separator.
                ExifInterface exif = new ExifInterface(dirPath + fileName);
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, CaptureUtils.toExifCoordinate(location.getLatitude()));
                // The reference letters carry the sign: a latitude of -33.9 gets "S", and 0 or
                // above gets "N"; longitude likewise gets "W" or "E".
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, location.getLatitude() < 0.0d ? "S" : "N");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, CaptureUtils.toExifCoordinate(location.getLongitude()));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, location.getLongitude() < 0.0d ? "W" : "E");
                exif.saveAttributes();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        try {
            // Only what 0 counts as a saved file; any other value skips the preference, scan and
            // message but still reaches the flag reset below.
            if (msg.what == 0) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("capturepath", dirPath + fileName);
                editor.apply();
                // register the saved file with the media scanner
                String mimeType = "image/jpeg"; if (CaptureUtils.usePng) { mimeType = "image/png"; }
                // The client and the connection need each other, so the client is built with null
                // and given the scanner once the connection exists, before connect starts the
                // scan.
                MediaScanClient mediaConnectionClient = new MediaScanClient(dirPath + fileName, mimeType, null);
                MediaScannerConnection mediaScanner = new MediaScannerConnection(context, mediaConnectionClient);
                mediaConnectionClient.scanner = mediaScanner;
                try { mediaScanner.connect(); } catch (Exception e) { e.printStackTrace(); }
                view.getRootView().destroyDrawingCache();
                CaptureUtils.showMessage(context, view, context.getString(R.string.capture_done) + "\n" + dirPath + fileName);
            }

        } catch (NullPointerException npe) {
            // A NullPointerException anywhere in the success path is reported as a missing-file
            // message instead of ending the handler.
            npe.printStackTrace();
            CaptureUtils.showMessage(context, view, context.getString(R.string.save_nofile), true);
        }

        CaptureUtils.savingInProgress = false; // Allow to capture again
    }

    SaveCaptureHandler(final ProgressDialog progressDialog, final Location location, final String dirPath,
                       final String fileName, final Context context, final View view) {
        this.progressDialog = progressDialog;
        this.location = location;
        this.dirPath = dirPath;
        this.fileName = fileName;
        this.context = context;
        this.view = view;
    }
}
