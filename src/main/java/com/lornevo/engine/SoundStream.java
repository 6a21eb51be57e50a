/*
 * Plays one asset through a MediaPlayer that the constructor prepares synchronously. Output level
 * is per-stream volume times group volume, or zero while muted. Two flags control pausing: mPaused
 * for caller pauses and mIsApplicationPaused for app pauses. Play, SetPause and
 * onApplicationResume start the player only when their flag logic allows it. Destroy must be
 * called to release the player.
 */
package com.lornevo.engine;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Wraps one MediaPlayer per playback. If the asset cannot be opened or read, mMediaPlayer stays null
 * and the player calls below are skipped.
 */
public class SoundStream {
    private MediaPlayer mMediaPlayer;
    private boolean mIsApplicationPaused;
    private boolean mLooped;
    /**
     * Combined with mGroupVolume by multiplication on both channels, so 0.5 × 0.8 plays at 0.4.
     */
    private float mVolume;
    private boolean mPaused;
    /**
     * SoundManager passes the sound index of its info list here, not a SoundPool id.
     */
    private int mSoundID = -1;
    private int mSoundHandle = -1;
    private int mGroup;
    private float mGroupVolume;
    private boolean mIsAudioMuted;

    public SoundStream(int soundHandle, int soundID, final String fileName, boolean looped, int groop) {
        mSoundHandle = soundHandle;
        mSoundID = soundID;
        mLooped = looped;
        mVolume = 1.f;
        mPaused = false;
        mIsApplicationPaused = false;
        mGroup = groop;
        mGroupVolume = 1.f;

        AssetFileDescriptor childDescriptor;

        try {
            childDescriptor = MainActivity.instance.getAssets().openFd(fileName);
        } catch (Exception e) {
            Log.e("Java Error", "CANNOT FIND SOUND IN ASSETS: " + fileName);
            // Returning here leaves mMediaPlayer null, and every later method checks for that.
            return;
        }

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.reset();
        try {
            mMediaPlayer.setDataSource(childDescriptor.getFileDescriptor(),
                    childDescriptor.getStartOffset(),
                    childDescriptor.getLength());
            mMediaPlayer.prepare();
            childDescriptor.close();
        } catch (Exception e) {
            Log.e("Java Error", "CANNOT READ SOUND FILE IN ASSETS: " + fileName);
            // Releasing and nulling the half-built player makes this stream behave like one whose
            // asset was never found.
            mMediaPlayer.release();
            mMediaPlayer = null;
            return;
        }

        mMediaPlayer.setLooping(mLooped);
    }

    public void Destroy() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        // Nulling after release makes a repeated Destroy harmless and makes IsPlaying report false
        // from then on.
        mMediaPlayer = null;
    }

    public void onApplicationPause() {
        mIsApplicationPaused = true;
        if (mMediaPlayer != null && mMediaPlayer.isPlaying())
            mMediaPlayer.pause();
    }

    public void onApplicationResume() {
        mIsApplicationPaused = false;
        // A caller pause is kept across an app resume; only streams not paused by the caller
        // restart.
        if (mMediaPlayer != null && !mPaused) {
            mMediaPlayer.start();
            AdjustVolume();
        }
    }

    public int GetSoundHandle() {
        return mSoundHandle;
    }

    public int GetSoundID() {
        return mSoundID;
    }

    public int Group() {
        return mGroup;
    }

    public void SetGroupVolume(float groopVolume) {
        this.mGroupVolume = groopVolume;
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(mVolume * mGroupVolume,
                    mVolume * mGroupVolume);
        }

        // When muted, AdjustVolume overrides the level just set with zero.
        AdjustVolume();
    }

    public void SetVolume(float volume) {
        mVolume = volume;
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(mVolume * mGroupVolume,
                    mVolume * mGroupVolume);
        }
        AdjustVolume();
    }

    public void AdjustVolume() {
        if (mMediaPlayer != null) {
            if (mIsAudioMuted)
                mMediaPlayer.setVolume(0, 0);
            else
                mMediaPlayer.setVolume(mVolume * mGroupVolume,
                        mVolume * mGroupVolume);
        }
    }


    public void Play() {
        mPaused = false;
        // While the app is paused, only the flag is cleared; onApplicationResume later starts the
        // player because mPaused is false.
        if (mIsApplicationPaused) {
            return;
        } else if (mMediaPlayer != null) {
            mMediaPlayer.start();
            AdjustVolume();
        }
    }

    public void Stop() {
        mPaused = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
    }

    void SetPause(boolean isPause) {
        // Repeating the current state does nothing, so the player is not paused or started twice.
        if (mPaused == isPause) {
            return;
        }
        mPaused = isPause;
        if (mMediaPlayer != null) {
            if (mPaused) {
                mMediaPlayer.pause();
            } else if (!mIsApplicationPaused) {
                mMediaPlayer.start();
                AdjustVolume();
            }
        }
    }

    void SetMuted(boolean isMuted) {
        mIsAudioMuted = isMuted;
        AdjustVolume();
    }

    boolean IsPaused() {
        return mPaused;
    }

    boolean IsLooped() {
        return mLooped;
    }

    boolean IsPlaying() {
        if (mMediaPlayer == null) {
            return false;
        }
        // A caller-paused stream counts as playing, so SoundManager.Update keeps it instead of
        // destroying it.
        if (mPaused) {
            return true;
        } else {
            return mMediaPlayer.isPlaying();
        }
    }

}
