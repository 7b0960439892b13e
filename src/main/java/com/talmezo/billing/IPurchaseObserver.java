/*
 * Two kinds of callback: notices about support and remote failures that change state, and the
 * outcomes of sent requests. postPurchaseStateChange is the entry point for purchase data, which
 * PurchaseObserver moves to the main thread.
 */
package com.talmezo.billing;

import android.app.PendingIntent;
import android.content.Intent;

import com.talmezo.billing.impl.wrappers.RequestPurchase;
import com.talmezo.billing.impl.wrappers.RestoreTransactions;

/**
 * The billing responses that ResponseHandler passes to its registered observer.
 */
public interface IPurchaseObserver {
	void onBillingSupported(boolean supported, String errorstr);

	void onRemoteException();

	/**
	 * The fill-in intent is merged into the pending intent when the buy page starts.
	 */
	void startBuyPageActivity(PendingIntent pendingIntent, Intent intent);

	void postPurchaseStateChange(Consts.PurchaseState purchaseState, String productId, int quantity,
			long purchaseTime, String developerPayload, String notificationId);

	void onRequestPurchaseResponse(RequestPurchase request, Consts.ResponseCode responseCode);

	void onRestoreTransactionsResponse(RestoreTransactions request, Consts.ResponseCode responseCode);
}
