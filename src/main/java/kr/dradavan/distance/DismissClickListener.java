package kr.dradavan.distance;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
   DismissClickListener(HowToDialog activity) {
   }

   /**
    * Dismissing can throw IllegalArgumentException if the dialog's window is already detached; it
    * is printed and ignored.
    */
   public void onClick(DialogInterface dialog, int which) {
      try {
         dialog.dismiss();
      } catch (IllegalArgumentException e) {
         e.printStackTrace();
      }

   }
}
