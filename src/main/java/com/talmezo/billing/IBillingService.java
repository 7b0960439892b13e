/*
 * Contract shared by the store backends; for GoogleBilling, every request returns false after
 * unbind, because the service reference is cleared.
 */
package com.talmezo.billing;

/**
 * A billing backend (Google or Amazon) as KaniBillingListener's handler drives it. The boolean
 * results tell whether the request could be sent, not how it ended; results come later.
 */
public interface IBillingService {
	boolean checkBillingSupported(String itemType);

	boolean requestPurchase(String productId, String itemType, String developerPayload);

	boolean confirmPurchaseOk(String notificationId);

	boolean restoreTransactions();

	void unbind();
}
