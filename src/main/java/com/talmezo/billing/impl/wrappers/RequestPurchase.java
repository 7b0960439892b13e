package com.talmezo.billing.impl.wrappers;

/**
 * A purchase request sent to the Play Store, kept until the service answers its request id.
 */
public class RequestPurchase {
	public final String mProductId;
	public final String mDeveloperPayload;

	public RequestPurchase(String productId, String developerPayload) {
		mProductId = productId;
		mDeveloperPayload = developerPayload;
	}
}
