/*
 * Builds, at create time, a looping MediaPlayer for the music and a SoundPool holding the counting
 * and end sounds. The level and mute flag are copied from MainApplication once. After that only
 * setVolume and setMuted change them, and each change is applied to the music at once. The sound
 * effects read the same volume() on every play, so they follow the latest setting without being
 * reapplied.
 */
package com.games.suntree.solitaireriotfree.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Binder;
import android.os.IBinder;

import com.games.suntree.solitaireriotfree.MainApplication;
import com.games.suntree.solitaireriotfree.R;

/**
 * Plays the looping background music and the counting and end sounds at the level (0..100) and
 * mute state that MainApplication saved. Started by MainActivity, so the music begins with each
 * start command, and bound for the calls.
 */
public class MusicService extends Service {
    /**
     * The binder hands back this very instance, so bound callers call its methods directly.
     */
    private final IBinder mBinder = new ServiceBinder();
    MediaPlayer mMusicPlayer;
    SoundPool mSoundPool;
    private int mCountingSoundId;
    private int mEndSoundId;
    private int mVolumeLevel;
    private boolean mMuted;

    public class ServiceBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MainApplication app = (MainApplication) getApplication();
        mVolumeLevel = app.mVolumeLevel;
        mMuted = app.mVolumeMuted;

        // At most two sounds play at once on the music stream.
        mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        mCountingSoundId = mSoundPool.load(this, R.raw.counting, 1);
        mEndSoundId = mSoundPool.load(this, R.raw.end, 1);

        mMusicPlayer = MediaPlayer.create(this, R.raw.music);
        mMusicPlayer.setLooping(true);
        // The saved level is applied before any start command plays the music.
        applyVolume();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        resumeMusic();
        // START_STICKY lets the system recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Both players are released; neither can be used after this.
        mMusicPlayer.release();
        mSoundPool.release();
        super.onDestroy();
    }

    public void resumeMusic() {
        // The guard keeps a repeated start command from disturbing music that is already playing.
        if (!mMusicPlayer.isPlaying()) mMusicPlayer.start();
    }

    public void pauseMusic() {
        if (mMusicPlayer.isPlaying()) mMusicPlayer.pause();
    }

    public void playCountingSound() {
        play(mCountingSoundId);
    }

    public void playEndSound() {
        play(mEndSoundId);
    }

    public void setVolume(int level) {
        mVolumeLevel = level;
        applyVolume();
    }

    public void setMuted(boolean muted) {
        mMuted = muted;
        applyVolume();
    }

    private float volume() {
        // Example: level 50 gives 0.5. Muted gives 0 at any level, and the level is kept, so
        // unmuting restores it.
        return mMuted ? 0f : mVolumeLevel / 100f;
    }

    private void applyVolume() {
        mMusicPlayer.setVolume(volume(), volume());
    }

    private void play(int soundId) {
        // Priority 1, no loop (plays once) and normal rate 1.
        mSoundPool.play(soundId, volume(), volume(), 1, 0, 1f);
    }
}
