/*
 * Opens an instructions web page in a viewer app, then finishes MsgCheck.
 */
package kr.dradavan.distance;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

// opens the instructions page, then finishes
class OpenLinkClickListener implements DialogInterface.OnClickListener {
    final MsgCheck activity;

    OpenLinkClickListener(MsgCheck activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        try {
            // ACTION_VIEW with an http Uri is resolved by a browser or similar app.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "http://help.example/2012/05/instructions-on-googles-license-problem.html")));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        // Finishes the activity whether or not the page opened.
        activity.finish();
    }
}
