/*
 * Dialog button handler that writes false to the "smartcomment" preference through the editor
 * given at construction, then applies it asynchronously.
 */
package kr.dradavan.distance;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class SmartCommentOffListener implements DialogInterface.OnClickListener {
    final SharedPreferences.Editor editor;

    SmartCommentOffListener(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    public void onClick(DialogInterface dialog, int which) {
        editor.putBoolean("smartcomment", false);
        editor.apply();
    }
}
