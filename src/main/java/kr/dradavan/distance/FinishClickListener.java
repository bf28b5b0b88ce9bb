package kr.dradavan.distance;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
    final MsgCheck activity;

    FinishClickListener(MsgCheck activity) {
        this.activity = activity;
    }

    /**
     * Finishes the owning activity, whichever dialog button was pressed.
     */
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
