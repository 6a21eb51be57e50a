/*
 * Stand-in for the PlayHaven SDK's open request (an ad service: plain stand-in). send answers its
 * handler at once: a JSON text once PlayHaven is configured, the exception before.
 */
package com.playhaven.android.req;

import android.content.Context;

import com.playhaven.android.PlayHaven;
import com.playhaven.android.PlayHavenException;

public class OpenRequest {
    private RequestListener mHandler;

    public void setResponseHandler(RequestListener handler) {
        mHandler = handler;
    }

    public void send(Context context) {
        try {
            PlayHaven.checkConfigured();
        } catch (PlayHavenException e) {
            mHandler.handleResponse(context, e);
            return;
        }
        // A fixed body answers every request before send returns; the SDK's reply comes later,
        // from the server.
        mHandler.handleResponse(context, "{\"response\":{\"open\":true}}");
    }
}
