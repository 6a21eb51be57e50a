/*
 * Manages the game's sounds through one static instance, which the S-prefixed and other static
 * wrappers reach. Each wrapper does nothing, or returns 0 or false, when there is no instance.
 * AddInfo registers a file and group under the next sound index. Buffers for an index can be
 * loaded into or removed from a SoundPool. PlaySound instead creates a MediaPlayer-backed
 * SoundStream and returns a handle, found again later by linear search. Update must run regularly
 * to discard finished streams. Group volumes are stored so new streams pick them up.
 */
package com.lornevo.engine;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

public class SoundManager {
    /**
     * mSoundInfos and mSoundBuffers are appended together in AddInfo, so one sound index addresses
     * both lists.
     */
    private ArrayList<SoundInfo> mSoundInfos;
    /**
     * Holds the live streams in start order. A stream's position shifts when an earlier one is
     * removed, so callers keep handles, not positions.
     */
    private ArrayList<SoundStream> mSoundStreams;
    private ArrayList<SoundBuffer> mSoundBuffers = new ArrayList<SoundBuffer>();
    /**
     * Allows up to 8 concurrent SoundPool streams on the music stream type. In this class the pool
     * serves only the buffers loaded through LoadSound; PlaySound plays through SoundStream.
     */
    private SoundPool mSoundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
    /**
     * Pre-incremented on each PlaySound, so the first handle is 1. SPlaySound's 0 for a missing
     * instance never matches a handle until the counter wraps.
     */
    private int mCurHandleIndex = 0;
    /**
     * Indexed by group number. The constructor sizes it and fills it with 1.0, so groops = 3 gives
     * [1.0, 1.0, 1.0].
     */
    private ArrayList<Float> mGroupVolumes;
    public static SoundManager instance;

    public SoundManager(int groops) {
        mSoundInfos = new ArrayList<SoundInfo>();
        mSoundStreams = new ArrayList<SoundStream>();
        mGroupVolumes = new ArrayList<Float>();
        for (int i = 0; i < groops; i++) {
            mGroupVolumes.add(1.f);
        }
    }

    public void onApplicationPause() {
        for (int i = 0; i < mSoundStreams.size(); i++) {
            mSoundStreams.get(i).onApplicationPause();
        }
    }

    public void onApplicationResume() {
        // The mute state may have changed while the app was away, so it is applied to each stream
        // before that stream restarts.
        boolean isAudioMuted = MainActivity.isAudioMuted();
        for (int i = 0; i < mSoundStreams.size(); i++) {
            mSoundStreams.get(i).SetMuted(isAudioMuted);
            mSoundStreams.get(i).onApplicationResume();
        }
    }


    public void AddInfo(String fileName, int groop) {
        SoundInfo si = new SoundInfo(this, fileName, groop);
        mSoundInfos.add(si);
        mSoundBuffers.add(new SoundBuffer(this, fileName));
    }

    public int GetNumBuffers() {

        return mSoundInfos.size();
    }

    public int LoadSound(String fileName) {
        Log.e("JAVA", "LoadSound " + fileName);
        try {
            AssetFileDescriptor descriptor = MainActivity.instance.getAssets().openFd(fileName);
            // SoundPool.load is asynchronous, so the returned sample id can exist before the
            // sample is ready to play.
            int soundID = mSoundPool.load(descriptor, 1);
            descriptor.close();
            return soundID;
        } catch (IOException e) {
            Log.e("Java Error", "CANNOT FIND SOUND IN ASSETS: " + fileName);
            return -1;
        }
    }

    public int PlaySound(int soundIndex, boolean looped) {
        // The handle is incremented before the bounds check. An index past the end therefore still
        // uses up and returns a handle that has no stream, and IsSoundHandleValid reports false
        // for it.
        mCurHandleIndex++;
        if (soundIndex < mSoundInfos.size()) {
            SoundStream ss = new SoundStream(mCurHandleIndex, soundIndex, mSoundInfos.get(soundIndex).FileName(), looped, mSoundInfos.get(soundIndex).Groop());
            // Muting is set before Play, so the AdjustVolume call inside Play already uses the
            // current mute state.
            ss.SetMuted(MainActivity.isAudioMuted());
            mSoundStreams.add(ss);
            ss.Play();
            // The group volume is applied once the stream has started. SetGroupVolume ends with
            // AdjustVolume, so a muted stream stays silent.
            ss.SetGroupVolume(mGroupVolumes.get(mSoundInfos.get(soundIndex).Groop()));
        }

        return mCurHandleIndex;
    }

    /**
     * Destroy releases the MediaPlayer, and removing the entry makes the handle invalid for every
     * later lookup.
     */
    void StopSound(int soundHandle) {
        int soundIndex = GetIndexByHandle(soundHandle);
        if (soundIndex != -1) {
            mSoundStreams.get(soundIndex).Stop();
            mSoundStreams.get(soundIndex).Destroy();
            mSoundStreams.remove(soundIndex);
        }
    }

    boolean IsSoundPlaying(int soundHandle) {
        int soundIndex = GetIndexByHandle(soundHandle);
        if (soundIndex != -1) {
            return mSoundStreams.get(soundIndex).IsPlaying();
        }
        return false;
    }

    void SetSoundPause(int soundHandle, boolean isPause) {
        int soundIndex = GetIndexByHandle(soundHandle);
        if (soundIndex != -1) {
            // Mute is refreshed before a pause or unpause, because unpausing restarts playback at
            // the adjusted volume.
            boolean isAudioMuted = MainActivity.isAudioMuted();
            mSoundStreams.get(soundIndex).SetMuted(isAudioMuted);
            mSoundStreams.get(soundIndex).SetPause(isPause);
        }
    }

    public void Update() {
        // Walks backwards so that removing an entry does not skip the next one. A user-paused
        // stream reports playing and is kept, while a stream whose player failed to load is
        // dropped on the first pass.
        for (int i = mSoundStreams.size() - 1; i >= 0; i--) {
            if (!mSoundStreams.get(i).IsPlaying()) {
                mSoundStreams.get(i).Destroy();
                mSoundStreams.remove(i);
            }
        }
    }
    /**
     * Returns the position of the first stream with this handle, or -1 when it is not found, for
     * example because it was stopped or already removed by Update.
     */
    int GetIndexByHandle(int soundHandle) {
        for (int i = 0; i < mSoundStreams.size(); i++) {
            if (mSoundStreams.get(i).GetSoundHandle() == soundHandle)
                return i;
        }
        return -1;
    }

    void SetSoundVolume(int soundHandle, float volume) {
        int soundIndex = GetIndexByHandle(soundHandle);
        if (soundIndex != -1) {
            mSoundStreams.get(soundIndex).SetVolume(volume);
        }
    }

    /**
     * Stores the volume for streams started later and pushes it to live streams of the same group.
     * An index at or beyond the group count is only logged.
     */
    void SetMasterVolume(int groop, float volume) {
        if (groop < mGroupVolumes.size()) {
            mGroupVolumes.set(groop, volume);
            for (int i = 0; i < mSoundStreams.size(); i++) {
                if (mSoundStreams.get(i).Group() == groop)
                    mSoundStreams.get(i).SetGroupVolume(volume);
            }
        } else {
            Log.e("JAVA ERROR", "SetMasterVolume groop: " + groop);
        }
    }

    boolean IsSoundHandleValid(int soundHandle) {
        int soundIndex = GetIndexByHandle(soundHandle);
        return soundIndex != -1;
    }

    boolean IsSoundPaused(int soundHandle) {
        int soundIndex = GetIndexByHandle(soundHandle);
        if (soundIndex != -1) {
            return mSoundStreams.get(soundIndex).IsPaused();
        }
        return false;
    }

    /**
     * Any previous instance has its streams stopped and its pool released before it is replaced,
     * so sounds registered on it are gone.
     */
    public static void CreateSoundManager(int numGrops) {
        Log.e("JAVA", "CreateSoundManager");
        if (instance != null) {
            instance.Release();
        }
        instance = new SoundManager(numGrops);
    }

    public static void DestroySoundManager() {
        Log.e("JAVA", "DestroySoundManager");
        if (instance != null) {
            instance.Release();
        }
        instance = null;
    }

    /**
     * Stops and releases every live stream and the loaded sound buffers.
     */
    void Release() {
        // The pool cannot be used after release. Both callers shown here replace or clear the
        // instance right afterwards.
        for (int i = 0; i < mSoundStreams.size(); i++) {
            mSoundStreams.get(i).Stop();
            mSoundStreams.get(i).Destroy();
        }
        mSoundStreams.clear();
        mSoundPool.release();
    }

    public static void AddSoundInfo(String fileName, int groop) {
        if (instance != null) {
            instance.AddInfo(fileName, groop);
        }
    }

    /**
     * This static overload takes a sound index; SoundBuffer.Load in turn calls the instance
     * LoadSound(String) overload with the file name.
     */
    public static void LoadSound(int selectedSound) {
        if (instance != null) {
            instance.LoadSoundBuffer(selectedSound);
        }
    }

    /**
     * Despite its name, this unloads: it calls UploadSoundBuffer, which runs SoundBuffer.Unload.
     */
    public static void UploadSound(int selectedSound) {
        if (instance != null) {
            instance.UploadSoundBuffer(selectedSound);
        }
    }

    public static int GetNumSounds() {
        if (instance != null) {
            return instance.GetNumBuffers();
        }
        return 0;
    }

    public static int SPlaySound(int soundIndex, boolean looped) {
        if (instance != null) {
            return instance.PlaySound(soundIndex, looped);
        }
        return 0;
    }

    public static void SUpdate() {
        if (instance != null) {
            instance.Update();
        }
    }

    public static void SSetMasterVolume(int groop, float volume) {
        if (instance != null) {
            instance.SetMasterVolume(groop, volume);
        }
    }

    public static void SSetSoundVolume(int soundHandle, float volume) {
        if (instance != null) {
            instance.SetSoundVolume(soundHandle, volume);
        }
    }

    public static void SStopSound(int soundHandle) {
        if (instance != null) {
            instance.StopSound(soundHandle);
        }
    }

    public static boolean SIsSoundPlaying(int soundHandle) {
        if (instance != null) {
            return instance.IsSoundPlaying(soundHandle);
        }
        return false;
    }

    public static void SSetSoundPause(int soundHandle, boolean pause) {
        if (instance != null) {
            instance.SetSoundPause(soundHandle, pause);
        }
    }

    public static boolean SIsSoundHandleValid(int soundHandle) {
        if (instance != null) {
            return instance.IsSoundHandleValid(soundHandle);
        }
        return false;
    }

    public static boolean SIsSoundPaused(int soundHandle) {
        if (instance != null) {
            return instance.IsSoundPaused(soundHandle);
        }
        return false;
    }

    /**
     * The index follows AddInfo order, and ArrayList.get throws for an index outside the
     * registered range.
     */
    public void LoadSoundBuffer(int selectedSound) {
        mSoundBuffers.get(selectedSound).Load();
    }

    public void UploadSoundBuffer(int selectedSound) {
        mSoundBuffers.get(selectedSound).Unload();
    }

    /**
     * Also receives -1 from a buffer whose load failed or that was never loaded.
     */
    public void UnloadSound(int id) {
        mSoundPool.unload(id);
    }
}
