/*
 * Stand-in for the PlayHaven SDK's configuration (an ad service: plain stand-in). Only the member
 * that Playhaven calls: configure refuses an empty token or secret.
 */
package com.playhaven.android;

import android.content.Context;

public class PlayHaven {
    static boolean sConfigured = false;

    public static void configure(Context context, String token, String secret) throws PlayHavenException {
        sConfigured = false;
        if (token == null || token.length() == 0 || secret == null || secret.length() == 0)
            throw new PlayHavenException("PlayHaven needs a token and a secret");
        sConfigured = true;
    }

    /** Throws unless configure succeeded. */
    public static void checkConfigured() throws PlayHavenException {
        if (!sConfigured)
            throw new PlayHavenException("PlayHaven is not configured");
    }
}
