/*
 * Declares payment entry points for native code. The three payment methods have empty bodies, and
 * both isSupportedOperator overloads log and return false.
 */
package com.lornevo.engine;

import android.util.Log;

public class FortumoHelper {
	/**
	 * Declared for native code; nothing in this class calls it.
	 */
	public static native void onPaymentStatusResponse(int aObserverId,
			int aStatus);

	public static void makeConsumablePayment(String aCaption, String aText,
			String aPrice, String aServiceId) {
	}

	public static void makeNonConsumablePayment(String aCaption, String aText,
			String aPrice, String aServiceId) {
	}

	public static void getNonConsumablePaymentStatus(int aObserverId,
			String aCaption, String aText, String aServiceId) {
	}

	public static boolean isSupportedOperator() {
		Log.e("JAVA", "isSupportedOperator");
		return false;
	}

	public static boolean isSupportedOperator(String aServiceId, String aAppId) {
		Log.e("JAVA", "isSupportedOperator serviceId = " + aServiceId + " appId = "
				+ aAppId);
		return false;
	}
}
