package kr.dradavan.distance;

import android.content.Intent;

/**
 * Starts a fresh SmartDistance activity when run.
 */
class RestartTask implements Runnable {
    final SmartDistance activity;

    RestartTask(SmartDistance activity) {
        this.activity = activity;
    }

    public void run() {
        // The intent targets SmartDistance explicitly, so no other app can receive it.
        this.activity.startActivity(new Intent(this.activity.getApplicationContext(), SmartDistance.class));
    }
}
