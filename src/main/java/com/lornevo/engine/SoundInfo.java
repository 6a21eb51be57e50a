/*
 * Holds an asset file name and the volume group index that SoundManager.PlaySound reads when it
 * starts a stream.
 */
package com.lornevo.engine;

public class SoundInfo {
    private String mFileName;
    private int mGroop;

    public SoundInfo(SoundManager sm, String fileName, int groop) {
        mFileName = fileName;
        mGroop = groop;
    }

    public String FileName() {
        return mFileName;
    }

    public int Groop() {
        return mGroop;
    }
}
