/*
 * Connects in-app billing through IabHelper to native code, reporting setup, purchase and restore
 * outcomes as integers: 1 for success and 0 for failure. IabInit creates the helper, reports the
 * setup result and then queries the inventory to restore purchases. IabSendProductInfo registers
 * which SKUs are consumable, and only the restore path consults that map, so it should run before
 * restoring. IabRequestPayment keeps the SKU and consumable flag in shared static fields that the
 * purchase listener reads, so only one purchase is tracked at a time. Consumables are consumed
 * before success is reported, and restored consumables are consumed one after another through a
 * queue.
 */
package com.lornevo.engine;

import android.util.Log;

import com.lornevo.engine.util.IabHelper;
import com.lornevo.engine.util.IabResult;
import com.lornevo.engine.util.Inventory;
import com.lornevo.engine.util.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GooglePlayBilling {

	private static final String LOG_TAG = "GooglePlayBilling";

	static final int RC_REQUEST = 10001;
	/**
	 * Read once when the class is first loaded. MainActivity must already exist by then, and later
	 * instances are not picked up.
	 */
	private static MainActivity sActivity = MainActivity.getInstance();
	private static IabHelper mIabHelper = null;

	private static class IabPurchaseInfo {
		public boolean consumable;
	}

	/**
	 * The SKU and consumable flag of the most recently requested purchase, which the purchase
	 * listener reports against.
	 */
	private static String mIabCurrentSku = new String();
	private static boolean mIabCurrentIsConsumable = false;

	private static Map<String, IabPurchaseInfo> mIabPurchaseInfo = new HashMap<String, IabPurchaseInfo>();
	/**
	 * Restored consumable purchases waiting for the previous consume to finish, taken from the end
	 * of the list.
	 */
	private static List<Purchase> lIabConsumeQueue = new ArrayList<Purchase>();
	private static IabHelper.OnIabPurchaseFinishedListener mIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			Log.d(LOG_TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);

			if (result.isFailure()) {

				Log.d(LOG_TAG, "Error purchasing: " + result);

				// 7: item already owned
				if (result.getResponse() == 7) {

					// An owned consumable with a purchase object is consumed, and the consume
					// listener reports the result. In every other case, ownership is reported as a
					// successful payment.
					if (mIabCurrentIsConsumable && purchase != null) {

						Log.d(LOG_TAG,
								"BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED mIabCurrentIsConsumable");

						mIabHelper.consumeAsync(purchase,
								mIabConsumeFinishedListener);
					} else {

						Log.d(LOG_TAG,
								"BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED callback");

						Log.d(LOG_TAG,
								"BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED mIabCurrentSku "
										+ mIabCurrentSku);
						onIabPaymentResultStaticCallback(mIabCurrentSku, 1);
					}
				} else {
					// Any other failure code reports 0 for the current SKU.
					onIabPaymentResultStaticCallback(mIabCurrentSku, 0);
				}

				return;
			}

			// A failed payload check is reported as 0 for the current SKU.
			if (!verifyDeveloperPayload(purchase)) {
				Log.d(LOG_TAG,
						"Error purchasing. Authenticity verification failed.");
				onIabPaymentResultStaticCallback(mIabCurrentSku, 0);
				return;
			}

			Log.d(LOG_TAG, "Purchase successful.");

			// Consumables are reported only once consumeAsync finishes; everything else is
			// reported as success right away.
			if (mIabCurrentIsConsumable && purchase != null) {
				mIabHelper.consumeAsync(purchase, mIabConsumeFinishedListener);
			} else {
				onIabPaymentResultStaticCallback(mIabCurrentSku, 1);
			}
		}
	};

	private static IabHelper.OnConsumeFinishedListener mIabConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			Log.d(LOG_TAG, "Consumption finished 1 of 2. Purchase: "
					+ purchase + ", result: " + result);
			Log.d(LOG_TAG, "Consumption finished 2 of 2. Purchase id: "
					+ purchase.getSku() + ", mIabCurrentSku = "
					+ mIabCurrentSku);

			// Results here use the consumed purchase's own SKU rather than mIabCurrentSku.
			if (result.isSuccess()) {
				Log.d(LOG_TAG, "Consumption successful. Provisioning.");

				onIabPaymentResultStaticCallback(purchase.getSku(), 1);
			} else {
				onIabPaymentResultStaticCallback(purchase.getSku(), 0);
			}
			Log.d(LOG_TAG, "End consumption flow.");
		}
	};

	private static IabHelper.OnConsumeFinishedListener mIabConsumeAfterRestoreFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(LOG_TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			// Consumes started by a restore are only logged; no native callback is made for them.
			if (result.isSuccess()) {
				Log.d(LOG_TAG, "Consumption successful " + mIabCurrentSku);
			} else {
				Log.d(LOG_TAG, "Consumption error " + mIabCurrentSku);
			}
			Log.d(LOG_TAG, "End consumption flow.");

			// Each finished consume starts the next queued one, so restore consumes run strictly
			// one at a time. For example, if A, B and C are restored, A starts at once, B and C
			// are queued, C is consumed after A, and B last.
			if (lIabConsumeQueue.size() > 0) {
				Log.d(LOG_TAG, "Is queue for consume with size "
						+ lIabConsumeQueue.size());

				int i = lIabConsumeQueue.size() - 1;

				Purchase purchase_to_consume = lIabConsumeQueue.get(i);

				lIabConsumeQueue.remove(purchase_to_consume);

				Log.d(LOG_TAG, "Consume purchase: "
						+ purchase_to_consume.getSku());

				mIabHelper.consumeAsync(purchase_to_consume,
						mIabConsumeAfterRestoreFinishedListener);
			}
		}
	};

	private static IabHelper.QueryInventoryFinishedListener mIabGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {

			Log.d(LOG_TAG, "Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				Log.d(LOG_TAG, "Query inventory failure");
				return;
			}

			Log.d(LOG_TAG, "Query inventory was successful.");

			List<Purchase> lpurchases = new ArrayList<Purchase>();

			lpurchases.addAll(inventory.getAllPurchases());

			boolean was_last_consume_sent = false;
			for (int i = 0; i < lpurchases.size(); i++) {

				Purchase purchase = lpurchases.get(i);

				String sku = purchase.getSku();
				Log.d(LOG_TAG, "Restore purchase: " + sku);

				IabPurchaseInfo iab_purchase_info = mIabPurchaseInfo.get(sku);

				// A SKU never registered through IabSendProductInfo is treated as non-consumable
				// and reported as restored.
				if (iab_purchase_info != null && iab_purchase_info.consumable) {

					// Only the first consumable is sent now; the rest wait in lIabConsumeQueue for
					// the after-restore listener.
					if (!was_last_consume_sent) {
						Log.d(LOG_TAG, "Consume after restore purchase: " + sku);

						mIabHelper.consumeAsync(purchase,
								mIabConsumeAfterRestoreFinishedListener);

						was_last_consume_sent = true;
					} else {
						// Add purchase to queue for consume when consume report
						// will be back
						Log.d(LOG_TAG, "Add purchase to consume queue " + sku);
						lIabConsumeQueue.add(purchase);
					}
				} else {
					onIabRestoreResultStaticCallback(sku, 1);
				}

			}
		}
	};

	public static IabHelper getHelper() {
		return mIabHelper;
	}

	public static void IabInit(String base64Key) {

		Log.d(LOG_TAG, "IabInit");

		// Each call replaces any existing helper.
		mIabHelper = new IabHelper(sActivity, base64Key);

		// TODO: do not set debug logging while app is ready for publishing
		mIabHelper.enableDebugLogging(true);

		// Initialization
		mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			public void onIabSetupFinished(IabResult result) {

				Log.d(LOG_TAG, "onIabSetupFinished");

				if (!result.isSuccess()) {

					Log.d(LOG_TAG, "Problem setting up in-app billing: "
							+ result);

					onIabSetupFinishedStaticCallback(0);
				} else {

					Log.d(LOG_TAG, "Setup successful.");

					// Setup success is reported before the restore query starts, so any restore
					// callbacks come after it.
					onIabSetupFinishedStaticCallback(1);

					// Restore all purches
					Log.d(LOG_TAG, "Start restore purchases");
					mIabHelper.queryInventoryAsync(mIabGotInventoryListener);
				}
			}

			@Override
			public void onIabServiceDisconnected() {
				Log.d(LOG_TAG, "onIabServiceDisconected");
				onIabServiceDisconectedStaticCallback();
			}
		});
	}

	public static void IabRequestPayment(String item, boolean is_comsumable) {

		Log.d(LOG_TAG, "IabRequestPayment" + item);

		mIabCurrentSku = new String(item);
		mIabCurrentIsConsumable = is_comsumable;

		// Before IabInit, the request is dropped and no payment callback is made.
		if (mIabHelper != null) {
			// RC_REQUEST is the request code for the purchase activity, and the empty string is
			// passed as the developer payload.
			mIabHelper.launchPurchaseFlow(sActivity, mIabCurrentSku,
					RC_REQUEST, mIabPurchaseFinishedListener, "");
		}
	}

	public static void IabSendProductInfo(String sku, boolean consumable) {

		Log.d(LOG_TAG, "IabSendProductInfo " + sku + "consumable = "
				+ consumable);

		IabPurchaseInfo iab_purchase_info = new IabPurchaseInfo();

		iab_purchase_info.consumable = consumable;

		// A later call for the same SKU replaces its entry.
		mIabPurchaseInfo.put(sku, iab_purchase_info);
	}

	public static void IabRestorePurchases() {
		// Restore all purchases
		Log.d(LOG_TAG, "Start restore purchases");
		// This must follow IabInit, because mIabHelper is used without a null check.
		mIabHelper.queryInventoryAsync(mIabGotInventoryListener);
	}

	public static native void onIabSetupFinishedStaticCallback(int iab_result);

	public static native void onIabPaymentResultStaticCallback(String sku,
			int iab_result);

	public static native void onIabRestoreResultStaticCallback(String sku,
			int iab_result);

	public static native void onIabServiceDisconectedStaticCallback();

	private static boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();

		return true;
	};

};
