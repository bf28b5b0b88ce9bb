/*
 * Switches the measuring mode from the navigation drawer, then saves it and refreshes the screen.
 */
package kr.dradavan.distance;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

// click navigation drawer
class DrawerItemClickListener implements View.OnClickListener {
    final SmartDistance activity;

    DrawerItemClickListener(SmartDistance activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Picking the mode already active returns at once, with no sound, save or redraw.
            case R.id.layout_0:
                if (SmartDistance.targetKind == 0) {
                    return;
                }
                SmartDistance.targetKind = 0;
                break;
            case R.id.layout_1:
                if (SmartDistance.targetKind == 1) {
                    return;
                }
                SmartDistance.targetKind = 1;
                break;
            // The third drawer row sets kind 3, not 2; later code treats any kind of 3 or more as
            // speed mode.
            case R.id.layout_2:
                if (SmartDistance.targetKind == 3) {
                    return;
                }
                SmartDistance.targetKind = 3;
                break;
            // Any other view id keeps the current kind but still runs the refresh below.
            default:
                break;
        }

        if (SmartDistance.isEffectDistance && this.activity.soundPlayer != null) {
            this.activity.soundPlayer.playSound(0);
        }

        // update navigation header
        activity.updateNavigationHeader();

        // save target kind
        this.activity.editor.putString("targetkind", "" + SmartDistance.targetKind);
        this.activity.editor.apply();

        // Kinds 0 and 1 draw a target with the stored height and width; kind 3 draws speed with
        // the activity's speedDistance.
        if (SmartDistance.targetKind < 3) {
            this.activity.distanceView.showTarget(SmartDistance.targetHeight, SmartDistance.targetWidth, SmartDistance.targetKind);
        }
        else {
            this.activity.distanceView.showSpeed(this.activity.speedDistance);
        }

        // update distance
        this.activity.distanceView.resetMeasure();

        // update menu icon
        this.activity.updateMenuIcon();

        // close navigation drawer
        ((DrawerLayout) this.activity.findViewById(R.id.drawer_layout)).closeDrawer(this.activity.navigationView);
    }
}
