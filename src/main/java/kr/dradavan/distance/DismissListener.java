/*
 * Dialog button handler that dismisses the dialog, printing an IllegalArgumentException instead of
 * letting it propagate.
 */
package kr.dradavan.distance;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
    }
}
