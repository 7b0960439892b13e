package com.amazon.inapp.purchasing;

import java.util.Set;

/**
 * Stand-in for Amazon In-App Purchasing (v1)'s answer to a purchase updates request: the
 * receipts of what the user owns.
 */
public class PurchaseUpdatesResponse {
    public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }

    private final String mRequestId;
    private final PurchaseUpdatesRequestStatus mStatus;
    private final Set<Receipt> mReceipts;

    PurchaseUpdatesResponse(String requestId, PurchaseUpdatesRequestStatus status, Set<Receipt> receipts) {
        mRequestId = requestId;
        mStatus = status;
        mReceipts = receipts;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
        return mStatus;
    }

    public Set<Receipt> getReceipts() {
        return mReceipts;
    }
}
