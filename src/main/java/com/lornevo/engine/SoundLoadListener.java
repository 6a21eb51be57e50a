/*
 * Defines a no-op callback that takes a SoundPool, a sample id and a load status.
 */
package com.lornevo.engine;

import android.media.SoundPool;

public class SoundLoadListener {
    void onLoadComplete(SoundPool soundPool, int sampleId, int status) {}
}
