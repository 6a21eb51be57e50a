/*
 * Stand-in for the Amazon in-app purchasing SDK (billing: answers unpaid). The observer that
 * PurchasingManager answers; each callback does nothing until overridden.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

/**
 * Amazon's BasePurchasingObserver also has onPurchaseUpdatesResponse; this stub has no such
 * callback.
 */
public abstract class BasePurchasingObserver {
    protected final Context context;

    public BasePurchasingObserver(Context context) {
        this.context = context;
    }

    public void onSdkAvailable(boolean isSandboxMode) {
    }

    public void onGetUserIdResponse(GetUserIdResponse response) {
    }

    public void onPurchaseResponse(PurchaseResponse response) {
    }

    public void onItemDataResponse(ItemDataResponse response) {
    }
}
