/*
 * Dialog button handler with an empty body; clicking runs no code.
 */
package kr.dradavan.distance;

import android.content.DialogInterface;

final class NoOpListener implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which) {
    }
}
