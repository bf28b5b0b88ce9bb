package kr.dradavan.distance;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the system app-details settings for the fixed name kr.dradavan.distance. If no activity
 * handles the request, the error is only logged.
 */
final class AppSettingsListener implements View.OnClickListener {
    final Context context;

    AppSettingsListener(Context context) {
        this.context = context;
    }

    public void onClick(View v) {
        try {
            context.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                    Uri.parse("package:" + "kr.dradavan.distance")));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
