package kr.dradavan.distance;

class VolumeRestoreTask implements Runnable {
    final SoundPlayer owner;

    VolumeRestoreTask(SoundPlayer owner) {
        this.owner = owner;
    }

    public void run() {
        // Stream 3 is AudioManager.STREAM_MUSIC; flags 0 restores the volume with no UI or sound.
        this.owner.audioManager.setStreamVolume(3, this.owner.originalVolume, 0);
    }
}
