/*
 * Forwards analytics calls to FlurryAgent, gated on an API key that native code returns from
 * GetFlurryId. onStart must run first because it stores that key in sId. While sId is null or
 * empty, every method, onStop included, returns without doing anything.
 */
package com.lornevo.engine;

import android.util.Log;

import com.flurry.android.Constants;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryHelper {
	/**
	 * Read on each onStart; it is null before the first call, so any earlier calls are ignored.
	 */
	private static String sId = null;

	public static void onStart() {

		sId = GetFlurryId();

		Log.e("FlurryHelper", "sId [" + sId + "]");

		if (sId == null || sId.length() == 0)
			return;

		// The session is bound to MainActivity.instance, the same activity that onStop passes when
		// ending it.
		FlurryAgent.onStartSession(MainActivity.instance, sId);

	}

	public static void onStop() {
		if (sId == null || sId.length() == 0)
			return;
		FlurryAgent.onEndSession(MainActivity.instance);
	}

	public static void LogEvent(String aEventName) {
		if (sId == null || sId.length() == 0)
			return;

		Log.e("FlurryHelper", "LogEvent [" + aEventName + "]");
		FlurryAgent.logEvent(aEventName);
	}

	public static void LogEventWithParameters(String aEventName, String[] aParametersNames, String[] aParametersValues) {
		if (sId == null || sId.length() == 0)
			return;

		Log.e("FlurryHelper", "LogEventWithParameters ["+ aEventName + "] aParametersNames.length " + aParametersNames.length
				             + " aParametersValues.length " + aParametersValues.length);

		// Names and values are paired by index up to the length of the names array, so the values
		// array must be at least that long; a repeated name keeps its last value.
		Map<String, String> localOriginalParameters = new HashMap<String, String>();
		for (int i = 0; i < aParametersNames.length; i++ ) {
			localOriginalParameters.put(aParametersNames[i], aParametersValues[i]);
			Log.e("FlurryHelper", "aParametersNames[i], aParametersValues[i] "
					+ aParametersNames[i] + " " + aParametersValues[i]);
		}

		FlurryAgent.logEvent(aEventName, localOriginalParameters);
	}

	public static void LogEventTimed(String aEventName, boolean aTimed) {
		if (sId == null || sId.length() == 0)
			return;

		Log.e("FlurryHelper", "LogEventTimed [" + aEventName + "] aTimed = " + aTimed);

		// With aTimed true, the event stays open until EndTimedEvent is called with the same name.
		FlurryAgent.logEvent(aEventName, aTimed);
	}

	public static void LogEventTimedWithParameters(String aEventName, String[] aParametersNames, String[] aParametersValues, boolean aTimed) {
		if (sId == null || sId.length() == 0)
			return;

		Log.e("FlurryHelper", "LogEventTimedWithParameters [" + aEventName + "] aTimed = " + aTimed);
		Log.e("FlurryHelper", "aParametersNames.length " + aParametersNames.length + " aParametersValues.length " + aParametersValues.length);

		Map<String, String> localOriginalParameters = new HashMap<String, String>();
		for (int i = 0; i < aParametersNames.length; i++)
			localOriginalParameters.put(aParametersNames[i], aParametersValues[i]);

		FlurryAgent.logEvent(aEventName, localOriginalParameters, aTimed);
	}

	public static void EndTimedEvent(String aEventName) {
		if (sId == null || sId.length() == 0)
			return;

		Log.e("FlurryHelper", "EndTimedEvent [" + aEventName + "]");

		FlurryAgent.endTimedEvent(aEventName);
	}

	public static void SetUserID(String aUserID) {
		if (sId == null || sId.length() == 0)
			return;

		Log.e("FlurryHelper", "SetUserID [" + aUserID + "]");

		FlurryAgent.setUserId(aUserID);
	}

	public static void SetAge(int aAge) {
		if (sId == null || sId.length() == 0)
			return;

		Log.e("FlurryHelper", "SetAge [" + aAge + "]");

		FlurryAgent.setAge(aAge);
	}

	public static void SetGender(boolean aMale) {
		if (sId == null || sId.length() == 0)
			return;

		Log.e("FlurryHelper", "SetGender [" + aMale + "]");

		// The boolean picks one of the two library gender constants, with true meaning male.
		if (aMale)
			FlurryAgent.setGender(Constants.MALE);
		else
			FlurryAgent.setGender(Constants.FEMALE);
	}

	/**
	 * Implemented in native code; the key it returns turns all the calls above on or off.
	 */
	static native String GetFlurryId();
}
