package com.amazon.inapp.purchasing;

/**
 * Stand-in for Amazon In-App Purchasing (v1)'s answer to a purchase request: a receipt when it
 * was paid.
 */
public class PurchaseResponse {
    /**
     * The SDK also answers INVALID_SKU and ALREADY_ENTITLED; here only these occur.
     */
    public enum PurchaseRequestStatus { SUCCESSFUL, FAILED }

    private final String mRequestId;
    private final PurchaseRequestStatus mStatus;
    private final Receipt mReceipt;

    PurchaseResponse(String requestId, PurchaseRequestStatus status, Receipt receipt) {
        mRequestId = requestId;
        mStatus = status;
        mReceipt = receipt;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public PurchaseRequestStatus getPurchaseRequestStatus() {
        return mStatus;
    }

    public Receipt getReceipt() {
        return mReceipt;
    }
}
