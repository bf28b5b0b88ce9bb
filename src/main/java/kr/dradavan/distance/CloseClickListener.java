/*
 * Finishes the preference screen when the close view is clicked.
 */
package kr.dradavan.distance;

import android.view.View;

// Close click
class CloseClickListener implements View.OnClickListener {
    final PrefActivity activity;

    CloseClickListener(PrefActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
