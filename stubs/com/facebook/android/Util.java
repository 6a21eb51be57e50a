/*
 * Stand-in for the Facebook SDK's Util (plain stand-in): parseJson only.
 */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    /**
     * Throws JSONException for a body that is not a JSON object, and FacebookError, with the
     * error's message, for an object holding "error".
     */
    public static JSONObject parseJson(String response) throws JSONException {
        // A bare true or false body throws JSONException here, and error_code or error_msg bodies
        // raise nothing; the SDK handles all of these.
        JSONObject json = new JSONObject(response);
        if (json.has("error")) {
            JSONObject error = json.optJSONObject("error");
            throw new FacebookError(error != null ? error.optString("message") : json.getString("error"));
        }
        return json;
    }
}
