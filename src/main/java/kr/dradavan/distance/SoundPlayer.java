/*
 * Plays short beep sounds through a SoundPool, optionally raising the music stream volume for some
 * of them. init creates the pool and schedules loading 100 ms later; playSound looks up a loaded
 * id by index and plays it, and for indexes 2 and 3 when enabled it may boost the volume and
 * schedule a restore one second later. The helper tasks receive this instance, and
 * releaseSoundsAsync runs the release task on a new thread.
 */
package kr.dradavan.distance;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;

public class SoundPlayer {
    Context context;
    SoundPool soundPool = null;

    /**
     * Pool sound ids by index; -1 means not loaded, and playSound skips such slots.
     */
    int[] soundIds = { -1, -1, -1, -1, -1, -1, -1, -1 };
    private int maxVolume = 8;

    /* 볼륨 유지 */
    int originalVolume = 8;
    int lastStreamId = 0;

    AudioManager audioManager = null;

    private boolean enabled = false;

    /* 비프음 resource integer id */
    int[] soundResIds = {R.raw.beep1, R.raw.beep2, R.raw.beep3, R.raw.beep4};

    public SoundPlayer(Context context) {
        this.context = context;
    }

    // 별도 스레드에서 실행
    public void releaseSoundsAsync() {
        Thread releaseThread = new Thread(new SoundReleaseTask(this));
        releaseThread.start();
    }

    /* SoundPool 생성 */
    public void init() {
        if (enabled) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // The boost target is half the stream maximum plus one, so a maximum of 15 gives 8.
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2 + 1;
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }

        // API 21 (Lollipop) 이상에서는 AudioAttributes 사용
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .build();
        } else {
            // API 21 미만에서는 기존 방식 사용
            soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        }

        if (soundPool != null) {
            // Handler() binds to the calling thread's Looper, so init must run on a thread that
            // has one; loading is handed index 0.
            new Handler().postDelayed(new SoundLoadTask(this, 0), 100);
        }
    }

    /* 비프음 play */
    public void playSound(int soundIndex) {
        try {
            if (enabled && audioManager != null && (soundIndex == 2 || soundIndex == 3)) {
                int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // The volume is raised only when below the target, and only then is a restore
                // scheduled.
                if (currVolume < maxVolume) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                }

                if (soundPool != null && soundIds[soundIndex] >= 0) {
                    lastStreamId = soundPool.play(soundIds[soundIndex], 1, 1, 0, 0, 1.0f);
                }

                // 1초후 원래 볼륨으로 복구
                if (currVolume < maxVolume) {
                    new Handler().postDelayed(new VolumeRestoreTask(this), 1000);
                }
            } else {
                if (soundPool != null && soundIds[soundIndex] >= 0) {
                    lastStreamId = soundPool.play(soundIds[soundIndex], 1, 1, 0, 0, 1.0f);
                }
            }

        } catch (Exception e) {
            // An index outside 0–7 throws ArrayIndexOutOfBoundsException and ends here, so nothing
            // plays.
            e.printStackTrace();
        }
    }
}
