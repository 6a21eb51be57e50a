/*
 * Stand-in for the Amazon in-app purchasing SDK (billing: answers unpaid). Only the members that
 * AmazonGameObserver and MainActivity call. Answers go to the registered observer on the main
 * thread: the user id "standin-user", and FAILED for every purchase request.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

public class PurchasingManager {
    private static BasePurchasingObserver sObserver;
    private static int sRequestCounter = 0;
    private static final String USER_ID = "standin-user";

    public static void registerObserver(BasePurchasingObserver observer) {
        sObserver = observer;
        post(new Runnable() {
            public void run() {
                // The SDK passes true only in sandbox mode; this stub always reports sandbox mode.
                sObserver.onSdkAvailable(true);
            }
        });
    }

    public static String initiateGetUserIdRequest() {
        final String requestId = nextRequestId();
        post(new Runnable() {
            public void run() {
                sObserver.onGetUserIdResponse(new GetUserIdResponse(requestId, GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, USER_ID));
            }
        });
        return requestId;
    }

    public static String initiatePurchaseRequest(String sku) {
        final String requestId = nextRequestId();
        post(new Runnable() {
            public void run() {
                // The sku is ignored, so INVALID_SKU or ALREADY_ENTITLED never occur here, unlike
                // the SDK, which answers according to the item.
                sObserver.onPurchaseResponse(new PurchaseResponse(requestId, USER_ID, PurchaseResponse.PurchaseRequestStatus.FAILED, null));
            }
        });
        return requestId;
    }

    /** No purchases are ever made, so there are no updates to send. */
    public static String initiatePurchaseUpdatesRequest(Offset offset) {
        return nextRequestId();
    }

    private static synchronized String nextRequestId() {
        return "request-" + (++sRequestCounter);
    }

    private static void post(Runnable answer) {
        if (sObserver != null)
            new Handler(Looper.getMainLooper()).post(answer);
    }
}
