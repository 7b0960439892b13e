package com.amazon.inapp.purchasing;

import java.util.Set;

/**
 * Stand-in for Amazon In-App Purchasing (v1)'s answer to a purchase updates request: the
 * receipts of what the user owns.
 */
public class PurchaseUpdatesResponse {
    public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }

    /**
     * The SDK's response also has revoked SKUs, an offset and isMore(); all are absent here.
     */
    private final PurchaseUpdatesRequestStatus mStatus;
    private final Set<Receipt> mReceipts;

    PurchaseUpdatesResponse(PurchaseUpdatesRequestStatus status, Set<Receipt> receipts) {
        mStatus = status;
        mReceipts = receipts;
    }

    public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
        return mStatus;
    }

    public Set<Receipt> getReceipts() {
        return mReceipts;
    }
}
