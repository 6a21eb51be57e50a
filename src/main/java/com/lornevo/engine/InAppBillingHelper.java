/*
 * Connects the in-app billing service to native code. The constructor stores itself as a static
 * singleton, registers a purchase observer with ResponseHandler and checks billing support. The
 * static IsBillingSupported and RequestPurchase go through that singleton and return false until
 * an instance exists. The observer turns purchase results into calls to the three native methods.
 * When billing is reported supported, it also runs a one-time RestoreTransactions guarded by a
 * preference flag. onStart, onStop and onDestroy register and unregister the observer, close the
 * purchase database and unbind the service.
 */
package com.lornevo.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.lornevo.engine.BillingService.RequestPurchase;
import com.lornevo.engine.BillingService.RestoreTransactions;
import com.lornevo.engine.Consts.PurchaseState;
import com.lornevo.engine.Consts.ResponseCode;

public class InAppBillingHelper {
	/**
	 * Set by the constructor; the most recently constructed instance is the one used.
	 */
	private static InAppBillingHelper sInAppBillingHelper;
	
	/**
	 * Created with no Looper argument, so it is bound to the constructing thread, which must have
	 * a Looper.
	 */
	private Handler mObserverHandler;
	private GamelabPurchaseObserver mPurchaseObserver;
	private PurchaseDatabase mPurchaseDatabase;
    private BillingService mBillingService;
    
    /**
     * Preference key that records a completed RestoreTransactions.
     */
    private static final String DB_INITIALIZED = "db_initialized";
    
    private class GamelabPurchaseObserver extends PurchaseObserver {
        public GamelabPurchaseObserver(Handler handler) {
            super(MainActivity.instance, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            if (supported) {
                restoreDatabase();
            }
        }
  
        @Override
        public void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
            // Only PURCHASED reaches native code; all other states are ignored.
            if (purchaseState == PurchaseState.PURCHASED) {
                onPaymentSuccess(itemId, developerPayload);
            }
        }

        @Override
        public void onRequestPurchaseResponse(RequestPurchase request,
                ResponseCode responseCode) {
            // RESULT_OK produces no callback here; success is reported later through
            // onPurchaseStateChange.
            if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
                onPaymentCanceled(request.mProductId, request.mDeveloperPayload);
            } else if (responseCode != ResponseCode.RESULT_OK) {
                onPaymentFailed(request.mProductId, request.mDeveloperPayload);
            }
        }

        @Override
        public void onRestoreTransactionsResponse(RestoreTransactions request,
                ResponseCode responseCode) {
            // A failed restore leaves the flag unset, so the next supported-billing report tries
            // the restore again.
            if (responseCode == ResponseCode.RESULT_OK) {
                // Update the shared preferences so that we don't perform
                // a RestoreTransactions again.
                SharedPreferences prefs = MainActivity.instance.getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(DB_INITIALIZED, true);
                edit.commit();
            }
        }
    }

    /**
     * Returns false when no instance has been constructed; otherwise asks the billing service.
     */
    public static boolean IsBillingSupported() {
    	if (sInAppBillingHelper == null)
    	{
    		return false;
    	}
    	return sInAppBillingHelper.mBillingService.checkBillingSupported();
    }
    
	public static boolean RequestPurchase(String productId, String developerPayload) {
		if (sInAppBillingHelper == null)
		{
			return false;
		}
        return sInAppBillingHelper.mBillingService.requestPurchase(productId, developerPayload);
	}
	
    /**
     * Native callbacks invoked from the observer, each with the product id and developer payload.
     */
    public static native void onPaymentSuccess(String productId, String developerPayload);
    public static native void onPaymentCanceled(String productId, String developerPayload);
    public static native void onPaymentFailed(String productId, String developerPayload);

	public InAppBillingHelper()
	{
		// Published before the remaining fields are set, so a static call made during construction
		// could see them still null.
		sInAppBillingHelper	= this;
		mObserverHandler	= new Handler();
		mPurchaseObserver	= new GamelabPurchaseObserver(mObserverHandler);
		mBillingService		= new BillingService();
		mBillingService.setContext(MainActivity.instance);
		mPurchaseDatabase	= new PurchaseDatabase(MainActivity.instance);
		
		ResponseHandler.register(mPurchaseObserver);
		
        // The result here is only logged.
        if (!mBillingService.checkBillingSupported()) {
        	Log.e("JAVA", "Billing Not Supported");
        } else
        {
        	Log.e("JAVA", "Billing Supported");
        }
	}
	
	public void onDestroy()
	{
        mPurchaseDatabase.close();
        mBillingService.unbind();
	}
	
	public void onStart()
	{
        ResponseHandler.register(mPurchaseObserver);
	}
	
	public void onStop()
	{
        ResponseHandler.unregister(mPurchaseObserver);
	}
	
    /**
     * Restores past purchases only while the preference flag is unset, so a successful restore
     * happens once across sessions.
     */
    private void restoreDatabase() {
        // Check if we've successfully restored the database (in a prior
        // session) and if not, perform a RestoreTransactions request.
        SharedPreferences prefs = MainActivity.instance.getPreferences(Context.MODE_PRIVATE);
        boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
        if (!initialized) {
            mBillingService.restoreTransactions();
        }
    }
};
