/*
 * Pairs an asset file name with the SoundPool id that SoundManager.LoadSound returns. Load and
 * Unload move it between loaded and unloaded.
 */
package com.lornevo.engine;

import android.util.Log;

public class SoundBuffer {
    private int mSoundId = -1;
    private SoundManager mSoundManager;
    private boolean mLoaded = false;
    private String mFileName;

    public SoundBuffer(SoundManager sm, String fileName) {
        mSoundManager = sm;
        mFileName = fileName;
    }

    public void Load() {
        Log.e("JAVA", "SoundBuffer Load " + mFileName);
        // LoadSound returns -1 when the asset cannot be opened, yet mLoaded still becomes true.
        // IsLoaded therefore reports that Load ran, not that the id is valid.
        mSoundId = mSoundManager.LoadSound(mFileName);
        mLoaded = true;
    }

    public void Unload() {
        mSoundManager.UnloadSound(mSoundId);
        // Resetting to -1 keeps SoundId from handing out an id that has been unloaded.
        mSoundId = -1;
        mLoaded = false;
    }

    public boolean IsLoaded() {
        return mLoaded;
    }

    public int SoundId() {
        return mSoundId;
    }

    public SoundManager GetSoundManager() {
        return mSoundManager;
    }

    public String FileName() {
        return mFileName;
    }
}
