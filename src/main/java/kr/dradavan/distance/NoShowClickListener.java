package kr.dradavan.distance;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Stores "visitdistance" as false so the usage guide is skipped from now on, then closes the
 * dialog.
 */
class NoShowClickListener implements DialogInterface.OnClickListener {
   final Context context;

   /**
    * Only the context is kept; it supplies the default shared preferences.
    */
   NoShowClickListener(HowToDialog activity, Context context) {
      this.context = context;
   }

   public void onClick(DialogInterface dialog, int which) {
      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
      editor.putBoolean("visitdistance", false);
      // apply saves asynchronously; the in-memory preferences change at once.
      editor.apply();

      try {
         // A dismiss on a detached window throws IllegalArgumentException, which is printed and
         // ignored.
         dialog.dismiss();
      } catch (IllegalArgumentException e) {
         e.printStackTrace();
      }

   }
}
