/*
 * Both enums depend on declaration order, because the service and the game exchange ordinals:
 * reordering or inserting constants changes what every number means. Their int overloads of
 * valueOf map out-of-range numbers to a fixed fallback instead of throwing.
 */
package com.talmezo.billing;

/**
 * What the Play Store's in-app billing service (API version 2) and GoogleBilling say to each
 * other: the bind action, the request bundle's keys, the broadcasts that carry the answers, and
 * the response codes and purchase states, both sent as their ordinals.
 */
public class Consts {
	/**
	 * Ordinals 0 to 6 in this order; for example code 1 is RESULT_USER_CANCELED.
	 */
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

		/** An unknown code counts as RESULT_ERROR. */
		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = values();
			// The range check covers negatives too, so a missing extra read as -1 becomes
			// RESULT_ERROR.
			return (index >= 0 && index < values.length) ? values[index] : RESULT_ERROR;
		}
	}

	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED;

		/** An unknown state counts as CANCELED. */
		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = values();
			// A state of 3 or -1 becomes CANCELED, so an unknown state never counts as bought.
			return (index >= 0 && index < values.length) ? values[index] : CANCELED;
		}
	}

	/**
	 * The bind intent is limited to this package, so only the Play Store app's service is bound.
	 */
	public static final String MARKET_PACKAGE = "com.android.vending";
	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";

	// Request bundle: the method and what it needs.
	public static final String BILLING_REQUEST = "BILLING_REQUEST";
	public static final String PACKAGE_NAME = "PACKAGE_NAME";
	public static final String ITEM_ID = "ITEM_ID";
	public static final String DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String NOTIFY_IDS = "NOTIFY_IDS";
	// Response bundle.
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String REQUEST_ID = "REQUEST_ID";
	public static final String PURCHASE_INTENT = "PURCHASE_INTENT";

	// Broadcasts from the service and their extras. The signed data is JSON: {"orders":[...]}.
	public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
	public static final String INAPP_REQUEST_ID = "request_id";
	public static final String INAPP_RESPONSE_CODE = "response_code";
	public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
}
