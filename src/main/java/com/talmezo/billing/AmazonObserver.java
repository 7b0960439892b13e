/*
 * The observer relies on AmazonBilling for three things: its context, a lookup from request id to
 * SKU, and the game's billing listener. Every answer ends in onPurchaseStateChangeNATIVE with a
 * purchase state ordinal, the same call GoogleBilling makes, so the game handles both stores
 * alike. Purchases are only reported here; nothing is acknowledged back to Amazon.
 */
package com.talmezo.billing;

import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.talmezo.common.KaniBillingListener;

/**
 * Receives PurchasingManager's answers for AmazonBilling. The SDK being available means billing
 * is supported and the user is asked for; the user id answer sets the current user. A purchase
 * answer is mapped back to its SKU by request id and goes to the game as purchased or canceled;
 * purchase updates (restore) send each owned receipt as purchased.
 */
public class AmazonObserver extends BasePurchasingObserver {
    private static final String TAG = "AmazonObserver";

    private final AmazonBilling mBilling;

    public AmazonObserver(AmazonBilling billing) {
        // The base observer takes a context, so AmazonBilling's context must be set before this
        // observer is built.
        super(billing.mContext);
        mBilling = billing;
    }

    @Override
    public void onSdkAvailable(boolean isSandboxMode) {
        // Sandbox mode is ignored: billing counts as supported either way.
        KaniBillingListener.mBillingSupported = KaniBillingListener.BillingSupportedEnum.Supported;
        // The user id request is chained here, so it starts only once the SDK is ready.
        PurchasingManager.initiateGetUserIdRequest();
    }

    @Override
    public void onGetUserIdResponse(GetUserIdResponse response) {
        if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
            mBilling.setCurrentUser(response.getUserId());
        } else {
            Log.e(TAG, "No Appstore user");
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        // The SDK's purchase answer identifies the item only by request id, so the SKU must be
        // looked up first.
        String sku = mBilling.getSKUForId(response.getRequestId());
        if (sku == null) {
            // Not requested through this AmazonBilling: there is no SKU to tell the game. A paid
            // one still comes back on restore.
            Log.e(TAG, "Purchase answer for unknown request " + response.getRequestId());
        } else if (response.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
            // The purchase token goes in the last argument, where GoogleBilling passes the
            // notification id.
            report(Consts.PurchaseState.PURCHASED, sku, response.getReceipt().getPurchaseToken());
        } else {
            // Every unsuccessful status, not only a user cancel, is reported as CANCELED with no
            // token.
            report(Consts.PurchaseState.CANCELED, sku, null);
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        if (response.getPurchaseUpdatesRequestStatus() != PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL) {
            Log.e(TAG, "Purchase updates failed");
            return;
        }
        // Each owned receipt is reported again on every restore, so the game receives PURCHASED
        // for the same SKU more than once.
        for (Receipt receipt : response.getReceipts()) {
            report(Consts.PurchaseState.PURCHASED, receipt.getSku(), receipt.getPurchaseToken());
        }
    }

    /** Amazon's answers carry no purchase time or developer payload. */
    private void report(Consts.PurchaseState purchaseState, String sku, String purchaseToken) {
        // The state goes as its ordinal, which Consts.PurchaseState.valueOf maps back; quantity is
        // fixed at 1, the time at 0 and the payload is empty.
        mBilling.mBillingListener.onPurchaseStateChangeNATIVE(purchaseState.ordinal(), sku, 1, 0, "", purchaseToken);
    }
}
