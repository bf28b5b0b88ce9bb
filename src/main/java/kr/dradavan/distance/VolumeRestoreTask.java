package kr.dradavan.distance;

import android.media.AudioManager;

class VolumeRestoreTask implements Runnable {
    final SoundPlayer owner;

    VolumeRestoreTask(SoundPlayer owner) {
        this.owner = owner;
    }

    public void run() {
        // Flags 0 restores the volume with no UI or sound.
        this.owner.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.owner.originalVolume, 0);
    }
}
