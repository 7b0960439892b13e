/*
 * Base class holding the activity that starts the buy page and a main-thread handler; subclasses
 * supply the response callbacks and onPurchaseStateChange. Posting means onPurchaseStateChange
 * runs later and in posting order, even when the change is reported on the main thread itself.
 */
package com.talmezo.billing.impl;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talmezo.billing.Consts;
import com.talmezo.billing.IPurchaseObserver;

/**
 * Observer of billing responses, registered with ResponseHandler. It shows the store's buy page
 * from its activity and hands each purchase state change to onPurchaseStateChange on the main
 * thread.
 */
public abstract class PurchaseObserver implements IPurchaseObserver {
	private static final String TAG = "PurchaseObserver";
	private final Activity mActivity;
	/**
	 * Bound to the main looper, so posting works whichever thread creates the observer or reports
	 * a change.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public PurchaseObserver(Activity activity) {
		mActivity = activity;
	}

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String productId, int quantity,
			long purchaseTime, String developerPayload, String notificationId);

	public void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
		try {
			// Zero flag mask, flag values and extra flags: the fill-in intent is used as given.
			mActivity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
		} catch( IntentSender.SendIntentException exc ) {
			// The failure is only logged; the caller is not told, and the purchase page does not
			// open.
			Log.e(TAG, "Failed to start the buy page. Exc: " + exc);
		}
	}

	public void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String productId,
			final int quantity, final long purchaseTime, final String developerPayload, final String notificationId) {
		// The parameters are final so the runnable can capture them for the deferred call.
		mHandler.post(new Runnable() {
			public void run() {
				onPurchaseStateChange(purchaseState, productId, quantity, purchaseTime, developerPayload, notificationId);
			}
		});
	}
}
