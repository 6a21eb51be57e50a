/*
 * Wraps the in-app billing v3 service. startSetup binds it and stores its interface in mService,
 * which every later call needs, so setup has to succeed first. Inventory queries and consumes are
 * posted to the main-thread handler. launchPurchaseFlow and handleActivityResult run on the
 * caller's thread and share mRequestCode and mPurchaseListener, which tie the purchase screen's
 * result back to its listener. Purchase data, whether from the inventory or from a finished
 * purchase, becomes a Purchase only after verify accepts its signature.
 */
package com.lornevo.engine.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service, version 3. Asynchronous calls post their work to
 * the main thread and answer their listener there. A purchase counts only when its data verifies
 * against the base64 public key (SHA1withRSA).
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Negative so they can't clash with the service's own non-negative codes; IabResult counts
	 * them as failures, like any non-zero code.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

	private static final String LOG_TAG = "IabHelper";
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	private Context mContext;
	private String mSignatureBase64;
	private boolean mDebugLog = false;
	/**
	 * Set on connection and cleared on disconnection. queryPurchases and launchPurchaseFlow see
	 * null and report billing unavailable instead of calling the service.
	 */
	private IInAppBillingService mService;
	/**
	 * Bound to the main looper, so posted work runs on the UI thread even when the async call
	 * comes from another thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Written by launchPurchaseFlow. handleActivityResult acts only when the request code matches
	 * and mPurchaseListener is non-null, then clears the listener, so each flow answers once.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);

		void onIabServiceDisconnected();
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx;
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds the billing service. Where it can't be bound, setup finishes with billing unavailable.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// These callbacks run later, on the main thread, so the listener hears the setup result
		// from there and not from within startSetup.
		ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				logDebug("Billing service connected.");
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					// Asks whether API version 3 supports the inapp type for this package; a
					// non-zero answer becomes the result's code unchanged.
					int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing v3 not supported");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
				}
				listener.onIabSetupFinished(result);
			}

			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				mService = null;
				// The listener hears about a lost connection separately; mService stays null until
				// a new connection arrives.
				listener.onIabServiceDisconnected();
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When bindService returns false no callback will follow, so the unavailable result is
		// reported here, synchronously, on the caller's thread.
		if (!mContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/**
	 * Answers with the owned items whose signature verifies; the others are left out.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				// A fresh Inventory each time. queryPurchases fills it in place, and it reaches
				// the listener even on failure, possibly holding items from pages already read.
				Inventory inv = new Inventory();
				listener.onQueryInventoryFinished(queryPurchases(inv), inv);
			}
		});
	}

	private IabResult queryPurchases(Inventory inv) {
		if (mService == null)
			return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service not set up.");
		String continueToken = null;
		try {
			// Pages through owned items: each call returns one batch plus a continuation token,
			// which is passed back on the next call. With two pages, for example, the first
			// returns a token and the second none, so the loop runs twice.
			do {
				Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
				int response = owned.getInt(RESPONSE_CODE);
				if (response != BILLING_RESPONSE_RESULT_OK)
					return new IabResult(response, "Error refreshing inventory.");
				ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// The data and signature lists are parallel: entry i of each belongs to the same
				// purchase.
				for (int i = 0; i < data.size(); i++) {
					if (verify(data.get(i), signatures.get(i))) {
						Purchase purchase = new Purchase(data.get(i), signatures.get(i));
						// Keyed by sku, so a later entry with the same sku replaces the earlier
						// one but keeps its first position in the LinkedHashMap.
						inv.mPurchaseMap.put(purchase.getSku(), purchase);
					} else {
						logDebug("Signature verification failed: " + data.get(i));
					}
				}
				continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (continueToken != null && continueToken.length() > 0);
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing purchase data.");
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/**
	 * Starts the purchase screen for a result with requestCode; the result must be handed to
	 * handleActivityResult. An item the service won't sell (already owned, say) finishes at once.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		if (mService == null) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service not set up."), null);
			return;
		}
		try {
			// extraData is passed as the developer payload, which Purchase later reads back from
			// the purchase data.
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			// A non-zero code means the screen never opens, so the listener is answered at once
			// with the service's own code.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored before the screen starts, so handleActivityResult can match the result
			// however soon it arrives.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			// Clears the listener stored just above, so a later result with the same request code
			// isn't delivered to it.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Returns true for the purchase flow's request code, after answering its listener.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for other request codes so the activity can handle them itself, and also
		// when no flow is waiting.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before any callback, so a listener that starts a new flow from its callback
		// isn't wiped out afterwards.
		mPurchaseListener = null;

		// A missing RESPONSE_CODE extra counts as success, while a missing intent counts as a bad
		// response.
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
		Purchase purchase = null;
		if (purchaseData != null) {
			// Data that fails verification fails the whole flow and withholds the purchase,
			// whatever the response code.
			if (!verify(purchaseData, signature)) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
				return true;
			}
			try {
				purchase = new Purchase(purchaseData, signature);
			} catch (JSONException e) {
				response = IABHELPER_BAD_RESPONSE;
			}
		}
		// Worked cases: a cancelled screen with code 0 gives USER_CANCELED (1); RESULT_OK with
		// code 0 but no usable purchase gives BAD_RESPONSE (-1002); a non-zero code from the
		// service passes through unchanged.
		if (resultCode != Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK)
			response = BILLING_RESPONSE_RESULT_USER_CANCELED;
		else if (response == BILLING_RESPONSE_RESULT_OK && purchase == null)
			response = IABHELPER_BAD_RESPONSE;
		// The purchase is non-null whenever data was present, verified and parsed, even when the
		// code reports a failure.
		listener.onIabPurchaseFinished(new IabResult(response, "Purchase flow finished."), purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				IabResult result;
				try {
					// Uses the purchase token parsed from the purchase data; the listener gets the
					// service's code, 0 meaning consumed.
					int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.mToken);
					result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Error consuming ") + purchase.getSku());
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
				}
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	private boolean verify(String purchaseData, String signature) {
		try {
			// The key is decoded and parsed on every call. Any failure (a bad key, bad base64, or
			// a null signature reaching decode) lands in the catch and counts as unverified.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// Checks the exact UTF-8 bytes of the JSON string as received, so the string must not
			// be reformatted before this check.
			sig.update(purchaseData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			logDebug("Signature verification error: " + e);
			return false;
		}
	}

	private void logDebug(String msg) {
		// Off by default until enableDebugLogging(true).
		if (mDebugLog)
			Log.d(LOG_TAG, msg);
	}
}
