/*
 * Base for a billing (v2) listener: a subclass supplies one callback per kind of answer and can
 * use the activity and handler it was built with. ResponseHandler.register adds an instance to its
 * shared list.
 */
package com.lornevo.engine;

import android.app.Activity;
import android.os.Handler;

import com.lornevo.engine.BillingService.RequestPurchase;
import com.lornevo.engine.BillingService.RestoreTransactions;
import com.lornevo.engine.Consts.PurchaseState;
import com.lornevo.engine.Consts.ResponseCode;

/**
 * Receives the Market billing (v2) answers that ResponseHandler hands to its registered
 * observers, on the observer's handler.
 */
public abstract class PurchaseObserver {
    protected final Activity mActivity;
    /**
     * Kept for subclasses; nothing in this class posts to it.
     */
    protected final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);
}
