package com.amazon.inapp.purchasing;

/**
 * Stand-in for Amazon In-App Purchasing (v1)'s Receipt: a paid SKU and the purchase's token.
 */
public class Receipt {
    private final String mSku;
    private final String mPurchaseToken;

    Receipt(String sku, String purchaseToken) {
        mSku = sku;
        mPurchaseToken = purchaseToken;
    }

    /**
     * The SDK's receipt also has getItemType(); it is absent here.
     */
    public String getSku() {
        return mSku;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }
}
