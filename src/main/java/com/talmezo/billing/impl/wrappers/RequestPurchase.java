/*
 * Holds only the product id, which the outcome callback logs together with the response code for
 * that request.
 */
package com.talmezo.billing.impl.wrappers;

/**
 * A purchase request sent to the Play Store, kept until the service answers its request id.
 */
public class RequestPurchase {
	public final String mProductId;

	public RequestPurchase(String productId) {
		mProductId = productId;
	}
}
