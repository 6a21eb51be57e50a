/*
 * Binds the Market billing service (v2) on request and keeps the binder it is handed while the
 * connection lasts. Every public request only binds the service, so the caller gets back exactly
 * what bindService returned. setContext has to come first, because both binding and unbind use the
 * stored context. The two connection callbacks set and clear mService, and while it is set a
 * request returns true without binding again.
 */
package com.lornevo.engine;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * Reaches the Market's billing service (v2) by binding it. Every request answers false where the
 * service can't be bound.
 */
public class BillingService implements ServiceConnection {
    private static final String TAG = "BillingService";
    private Context mContext;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected, and that window is what
     * lets a repeated request skip bindService.
     */
    private IBinder mService;

    public class RequestPurchase {
        public final String mProductId;
        public final String mDeveloperPayload;

        public RequestPurchase(String productId, String developerPayload) {
            mProductId = productId;
            mDeveloperPayload = developerPayload;
        }
    }

    public class RestoreTransactions {
    }

    public void setContext(Context context) {
        mContext = context;
    }

    private boolean bindToMarketBillingService() {
        if (mService != null)
            return true;
        Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
        intent.setPackage("com.android.vending");
        boolean bound = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
        Log.e(TAG, "bindToMarketBillingService " + bound);
        return bound;
    }

    public boolean checkBillingSupported() {
        return bindToMarketBillingService();
    }

    public boolean requestPurchase(String productId, String developerPayload) {
        Log.e(TAG, "requestPurchase " + productId);
        return bindToMarketBillingService();
    }

    public boolean restoreTransactions() {
        return bindToMarketBillingService();
    }

    public void unbind() {
        try {
            // unbindService throws IllegalArgumentException when this connection isn't bound, so
            // swallowing it lets unbind be called before any bind or more than once.
            mContext.unbindService(this);
        } catch (IllegalArgumentException e) {
            // not bound
        }
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        mService = service;
    }

    public void onServiceDisconnected(ComponentName name) {
        mService = null;
    }
}
