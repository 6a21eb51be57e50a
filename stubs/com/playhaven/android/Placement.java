/*
 * Stand-in for the PlayHaven SDK's content placement (an ad service: plain stand-in). Once
 * PlayHaven is configured, preload loads at once and tells the listener contentLoaded; before
 * that it tells contentFailed.
 */
package com.playhaven.android;

import android.content.Context;

public class Placement {
    private final String mTag;
    private PlacementListener mListener;
    private boolean mLoaded;

    public Placement(String placementTag) {
        mTag = placementTag;
    }

    public void setListener(PlacementListener listener) {
        mListener = listener;
    }

    /**
     * The context is not used and no request is made, so the tag is never checked with the
     * service.
     */
    public void preload(Context context) {
        try {
            PlayHaven.checkConfigured();
        } catch (PlayHavenException e) {
            if (mListener != null)
                mListener.contentFailed(this, e);
            return;
        }
        mLoaded = true;
        if (mListener != null)
            mListener.contentLoaded(this);
    }

    public void reset() {
        mLoaded = false;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public String getPlacementTag() {
        return mTag;
    }
}
