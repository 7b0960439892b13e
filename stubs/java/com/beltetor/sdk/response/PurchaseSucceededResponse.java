package com.beltetor.sdk.response;

import java.io.Serializable;

/**
 * Stand-in for the GetJar SDK's purchase result: the product bought and the gold paid.
 */
public class PurchaseSucceededResponse implements Serializable {
    private final String mProductId;
    private final long mAmount;

    public PurchaseSucceededResponse(String productId, long amount) {
        mProductId = productId;
        mAmount = amount;
    }

    public String getProductId() {
        return mProductId;
    }

    public long getAmount() {
        return mAmount;
    }
}
