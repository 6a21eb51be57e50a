/*
 * Stand-in for the Facebook SDK's Facebook class (a sign-in service and the Graph API: plain
 * stand-in). Only the members that FBConnect calls. authorize signs in at once for any app id and
 * reports onError for an empty one. request GETs the graph path from the address in the system
 * property facebook.graph.url.
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Facebook {
    private final String mAppId;

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public Facebook(String appId) {
        mAppId = appId;
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        if (mAppId == null || mAppId.length() == 0) {
            listener.onError(new DialogError("No app id given"));
            return;
        }
        Bundle values = new Bundle();
        values.putString("app_id", mAppId);
        listener.onComplete(values);
    }

    /**
     * Gives raw bytes, not the SDK's String, and sends no access token or format parameter.
     */
    public byte[] request(String graphPath) throws MalformedURLException, IOException {
        String base = System.getProperty("facebook.graph.url", "https://graph.facebook.com");
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/" + graphPath).openConnection();
        try {
            // A non-2xx status throws here, where the SDK hands back the error body for parsing.
            if (connection.getResponseCode() / 100 != 2)
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + graphPath);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int len; (len = in.read(buffer)) != -1;)
                body.write(buffer, 0, len);
            return body.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
