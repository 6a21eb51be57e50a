/*
 * Stand-in for Google Play's in-app billing service (a billing service: not rebuilt). It runs in
 * this process and answers unpaid: billing is supported, nothing is owned, and the purchase screen
 * ends without a purchase. Only a test's own call (own, payNext) makes an item owned or a purchase
 * go through, with purchase data and a signature that the test makes. The host (the start, a test)
 * registers it as the service for BIND_ACTION, as Google Play is installed on a device.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayBillingStandIn extends IInAppBillingService.Stub {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";

    private final Context mContext;
    /** Owned items by sku: purchase data and its signature. */
    private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();
    private String[] mNextPayment;

    public PlayBillingStandIn(Context context) {
        mContext = context;
    }

    /** A test's call: the item is owned, with this purchase data and signature. */
    public void own(String sku, String purchaseData, String signature) {
        mOwned.put(sku, new String[] {purchaseData, signature});
    }

    /** A test's call: the next purchase screen ends paid, with this purchase data and signature. */
    public void payNext(String purchaseData, String signature) {
        mNextPayment = new String[] {purchaseData, signature};
    }

    /** What the purchase screen gives back when it closes: unpaid unless a test called payNext. */
    public Intent screenResult(int[] resultCode) {
        Intent data = new Intent();
        if (mNextPayment == null) {
            resultCode[0] = Activity.RESULT_CANCELED;
            data.putExtra("RESPONSE_CODE", 1);
            return data;
        }
        resultCode[0] = Activity.RESULT_OK;
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", mNextPayment[0]);
        data.putExtra("INAPP_DATA_SIGNATURE", mNextPayment[1]);
        try {
            mOwned.put(new JSONObject(mNextPayment[0]).getString("productId"), mNextPayment);
        } catch (JSONException e) {
            // data that names no product owns nothing
        }
        mNextPayment = null;
        return data;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // The package name is never checked, and any type but inapp, subscriptions included, gets
        // a nonzero answer, unlike Google Play.
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // The API version, type and developer payload are ignored, so the payload is never echoed
        // in purchase data, which only payNext supplies.
        Bundle bundle = new Bundle();
        if (mOwned.containsKey(sku)) {
            bundle.putInt("RESPONSE_CODE", 7);
            return bundle;
        }
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage(PACKAGE).putExtra("sku", sku);
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // The type and continuation token are ignored: every owned item comes back in one page,
        // with no continuation token, whatever type is asked.
        ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
        for (Map.Entry<String, String[]> owned : mOwned.entrySet()) {
            skus.add(owned.getKey());
            data.add(owned.getValue()[0]);
            signatures.add(owned.getValue()[1]);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> owned : mOwned.entrySet()) {
            try {
                if (new JSONObject(owned.getValue()[0]).optString("purchaseToken").equals(purchaseToken)) {
                    mOwned.remove(owned.getKey());
                    return 0;
                }
            } catch (JSONException e) {
                // data that holds no token can't be consumed
            }
        }
        return 8;
    }
}
