package kr.dradavan.distance;

import android.content.DialogInterface;
import android.view.KeyEvent;

// Filter MENU, SEARCH and BACK keys
class BackKeyFilter implements DialogInterface.OnKeyListener {
    /**
     * The activity argument is not kept, so the filter needs no state.
     */
    BackKeyFilter(MsgCheck activity) {
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_SEARCH
                || keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the key, so MENU, SEARCH and BACK cannot cancel or act on
            // the dialog; other keys fall through to normal handling.
            return true;
        }
        return false;
    }
}
