package kr.dradavan.distance;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class MarketListener implements DialogInterface.OnClickListener {
    final Context context;

    MarketListener(Context context) {
        this.context = context;
    }

    public void onClick(DialogInterface dialog, int which) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(new StringBuilder("market://details?id=")
                        .append(context.getPackageName())
                        .toString())));
    }
}
