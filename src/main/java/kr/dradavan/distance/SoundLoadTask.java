package kr.dradavan.distance;

/**
 * Loads the seven fixed sounds and one selectable sound into the owner's SoundPool, storing each
 * returned sound id.
 */
class SoundLoadTask implements Runnable {
    final SoundPlayer owner;
    final int index;

    SoundLoadTask(SoundPlayer owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    public void run() {
        try {
            // The slot layout is fixed: 0-6 hold built-in sounds and 7 holds soundResIds[index].
            // Callers play by these positions, so soundIds needs at least eight entries.
            this.owner.soundIds[0] = this.owner.soundPool.load(this.owner.context, R.raw.tick3, 1);
            this.owner.soundIds[1] = this.owner.soundPool.load(this.owner.context, R.raw.tick4, 1);
            this.owner.soundIds[2] = this.owner.soundPool.load(this.owner.context, R.raw.chak, 1);
            this.owner.soundIds[3] = this.owner.soundPool.load(this.owner.context, R.raw.capture, 1);
            this.owner.soundIds[4] = this.owner.soundPool.load(this.owner.context, R.raw.focus_ok, 1);
            this.owner.soundIds[5] = this.owner.soundPool.load(this.owner.context, R.raw.focus_ng, 1);
            this.owner.soundIds[6] = this.owner.soundPool.load(this.owner.context, R.raw.reset, 1);
            // An index outside soundResIds throws before slot 7 is filled; the exception is
            // printed and slots 0-6 keep their loaded ids.
            this.owner.soundIds[7] = this.owner.soundPool.load(this.owner.context, this.owner.soundResIds[this.index], 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
