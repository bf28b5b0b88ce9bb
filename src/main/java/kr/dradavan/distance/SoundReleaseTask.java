package kr.dradavan.distance;

/**
 * Stops the most recent stream and releases the owner's SoundPool.
 */
class SoundReleaseTask implements Runnable {
    final SoundPlayer owner;

    SoundReleaseTask(SoundPlayer owner) {
        this.owner = owner;
    }

    public void run() {
        try {
            if (this.owner.soundPool != null) {
                // A lastStreamId of 0 means no stream is recorded, so nothing is stopped.
                if (this.owner.lastStreamId != 0) {
                    this.owner.soundPool.stop(this.owner.lastStreamId);
                }
                // After release the pool's sound ids are void; sounds need a new pool to play
                // again.
                this.owner.soundPool.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
