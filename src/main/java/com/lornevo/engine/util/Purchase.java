/*
 * Parses the purchase JSON once in the constructor and keeps the raw string and signature
 * alongside the sku, token and payload it read.
 */
package com.lornevo.engine.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, built from the purchase data (a JSON object) and its signature.
 */
public class Purchase {
	String mOriginalJson;
	String mSignature;
	String mSku;
	String mToken;
	String mDeveloperPayload;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// optString gives an empty string rather than null for a missing key, so only input that
		// isn't a JSON object makes the constructor throw.
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
		mDeveloperPayload = o.optString("developerPayload");
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String toString() {
		return "Purchase: " + mOriginalJson;
	}
}
