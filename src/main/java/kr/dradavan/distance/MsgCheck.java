/*
 * Starts the licence check as soon as the launcher is created and reacts to the answers through
 * static state. processLicenseCode records every answer code, and only code 0 marks the app as
 * licensed and moves on to SmartDistance. Any other code leaves the launcher in place, showing the
 * dialog built by onCreateDialog, which the back key and outside taps cannot dismiss.
 */
package kr.dradavan.distance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import a.b.a.a.a.LicenseChecker;

/**
 * Launcher: runs the licence check. An allow opens SmartDistance; a refusal or an error shows the
 * dialog that LicenseCallback asks for.
 */
public class MsgCheck extends Activity {

    /** Code of the check's last answer; not 0 before any answer. */
    static int licenseErrorCode = -1;
    static boolean licensed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new LicenseChecker(this).checkAccess(new LicenseCallback(this, new BackKeyFilter(this)));
    }

    static void processLicenseCode(MsgCheck activity, int code) {
        // The code is stored before the branch, so the code of a refusal can be read as well.
        licenseErrorCode = code;
        if (code == 0) {
            licensed = true;
            activity.startActivity(new Intent(activity, SmartDistance.class));
            // Finishing the launcher keeps the back key from returning to it from the camera
            // screen.
            activity.finish();
        }
    }

    /**
     * Id 0 is the error dialog, with the instructions link; any other id is the refusal, with the
     * reason code and a buy button.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // The dialog is not cancelable and uses BackKeyFilter, so only its buttons leave it; the
        // exit button finishes the launcher.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setOnKeyListener(new BackKeyFilter(this))
                .setNegativeButton(R.string.license_exit, new FinishClickListener(this));
        if (id == 0) {
            builder.setMessage(R.string.license_error)
                    .setPositiveButton(R.string.license_help, new OpenLinkClickListener(this));
        } else {
            // For example, id 5 shows the refusal text followed by " (5)".
            builder.setMessage(getString(R.string.license_denied) + " (" + id + ")")
                    .setPositiveButton(R.string.license_buy, new MarketListener(this));
        }
        return builder.create();
    }
}
