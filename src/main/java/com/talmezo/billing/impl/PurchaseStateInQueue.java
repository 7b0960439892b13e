/*
 * Holds one purchase state change that arrived while no observer was registered;
 * ResponseHandler.purchaseResponse builds it, and checkPurchaseQueue later replays its fields to
 * the observer.
 */
package com.talmezo.billing.impl;

import com.talmezo.billing.Consts;

public class PurchaseStateInQueue {
	public final Consts.PurchaseState purchaseState;
	public final String productId;
	public final String orderId;
	public final long purchaseTime;
	public final String developerPayload;
	public final String notificationId;

	public PurchaseStateInQueue(Consts.PurchaseState purchaseState, String productId, String orderId, long purchaseTime, String developerPayload, String notificationId)
	{
		this.purchaseState = purchaseState;
		this.productId = productId;
		this.orderId = orderId;
		this.purchaseTime = purchaseTime;
		this.developerPayload = developerPayload;
		this.notificationId = notificationId;
	}
}
