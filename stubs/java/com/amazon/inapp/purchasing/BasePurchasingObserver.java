package com.amazon.inapp.purchasing;

import android.content.Context;

/**
 * Stand-in for Amazon In-App Purchasing (v1)'s observer base class: PurchasingManager answers
 * through it on the main thread. Each answer is ignored unless overridden.
 */
public abstract class BasePurchasingObserver {
    public BasePurchasingObserver(Context context) {
    }

    public void onSdkAvailable(boolean isSandboxMode) {
    }

    public void onGetUserIdResponse(GetUserIdResponse response) {
    }

    public void onPurchaseResponse(PurchaseResponse response) {
    }

    /**
     * Unlike the SDK's observer, this one has no onItemDataResponse.
     */
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
    }
}
