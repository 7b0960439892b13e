/*
 * Static relay between billing callbacks and one registered PurchaseObserver held in
 * sPurchaseObserver. Every forwarding method checks that field and drops the response when it is
 * null, except purchaseResponse, which queues the state in waitingPurchaseStates keyed by
 * notification id. Queued states reach the observer only when checkPurchaseQueue runs while an
 * observer is registered, so callers register first and then drain. Only register, unregister and
 * checkPurchaseQueue are synchronized.
 */
package com.talmezo.billing.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.talmezo.billing.Consts;
import com.talmezo.billing.IPurchaseObserver;
import com.talmezo.billing.impl.wrappers.RequestPurchase;
import com.talmezo.billing.impl.wrappers.RestoreTransactions;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Forwards billing responses to the registered {@link PurchaseObserver}.
 * Purchase state changes that arrive while no observer is registered are
 * queued and delivered later by {@link #checkPurchaseQueue()}.
 */
public class ResponseHandler {
	private static final String TAG = "ResponseHandler";

	/**
	 * A {@link PurchaseObserver} is used to get callbacks for billing responses.
	 */
	public static PurchaseObserver sPurchaseObserver;
	/* Purchase states waiting for an observer to be registered, keyed by notification id */
	public static volatile HashMap<String, PurchaseStateInQueue> waitingPurchaseStates = null;

	/**
	 * Does nothing unless both an observer and a queue exist. Each queued state is replayed with
	 * quantity 1; orderId is kept in the queue but not passed on. Exceptions are logged and not
	 * rethrown.
	 */
	public static synchronized void checkPurchaseQueue()
	{
		try {
			if( sPurchaseObserver != null && waitingPurchaseStates != null ) {
				// Detaching the map before the loop means a later call finds null and cannot
				// replay the same entries a second time.
				HashMap<String, PurchaseStateInQueue> previous = waitingPurchaseStates;
				waitingPurchaseStates = null;

				Collection<PurchaseStateInQueue> values = previous.values();
				Iterator<PurchaseStateInQueue> iter = values.iterator();
				while( iter.hasNext() ) {
					PurchaseStateInQueue ps = iter.next();
					sPurchaseObserver.postPurchaseStateChange(ps.purchaseState, ps.productId,
							1 /* quantity */, ps.purchaseTime, ps.developerPayload, ps.notificationId);
				}
			}
		} catch( Exception exc ) {
			Log.e(TAG, "Failed to handle checkPurchaseQueue. Exc: " + exc);
		}

	}

	public static synchronized void register(PurchaseObserver purchaseObserver) {
		sPurchaseObserver = purchaseObserver;
	}

	/**
	 * The argument is ignored: whichever observer is registered is cleared.
	 */
	public static synchronized void unregister(IPurchaseObserver purchaseObserver) {
		sPurchaseObserver = null;
	}

	public static void checkBillingSupportedResponse(boolean supported, String errorstr)
	{
		if( sPurchaseObserver != null ) {
			sPurchaseObserver.onBillingSupported(supported, errorstr);
		}
	}

	public static void onRemoteException()
	{
		if( sPurchaseObserver != null ) {
			sPurchaseObserver.onRemoteException();
		}
	}

	public static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
		if( sPurchaseObserver != null ) {
			sPurchaseObserver.startBuyPageActivity(pendingIntent, intent);
		}
	}

	/**
	 * With no observer, a state is queued only if its notification id is non-null and not already
	 * queued. Example: the same id arriving twice before register is queued and toasted once, and
	 * the second arrival is silent. A null id or a failure while queuing also shows the toast.
	 */
	public static void purchaseResponse(final Context context, final Consts.PurchaseState purchaseState, final String productId, String orderId,
			long purchaseTime, String developerPayload, String notificationId) {
		if( sPurchaseObserver != null ) {
			sPurchaseObserver.postPurchaseStateChange(purchaseState, productId,
					1 /* quantity */, purchaseTime, developerPayload, notificationId);
		} else {
			boolean notifyUser = false;
			String errorMsg = "Could not handle purchase response from server. Error: No purchase observer.";
			errorMsg += " productId: " + productId + ", purchaseState: " + purchaseState;
			if( notificationId != null ) {
				try {
					// The map is created lazily, so it stays null until the first state is queued
					// and again after each drain.
					if( waitingPurchaseStates == null ) {
						waitingPurchaseStates = new HashMap<String, PurchaseStateInQueue>();
					}
					if( !waitingPurchaseStates.containsKey(notificationId) ) {
						PurchaseStateInQueue qInfo = new PurchaseStateInQueue(purchaseState, productId, orderId, purchaseTime, developerPayload, notificationId);
						waitingPurchaseStates.put(notificationId, qInfo);
						notifyUser = true;
					}
				} catch( Exception exc ) {
					notifyUser = true;
					errorMsg += ", exc: " + exc.toString();
				}
			} else {
				notifyUser = true;
			}
			if( notifyUser ) {
				Log.e(TAG, errorMsg);
				Toast.makeText(context, "Could not handle purchase response from server.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The two overloads are chosen by the static type of the request and reach different observer
	 * callbacks.
	 */
	public static void responseCodeReceived(Context context, RequestPurchase request,
			Consts.ResponseCode responseCode) {
		if( sPurchaseObserver != null ) {
			sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
		}
	}

	public static void responseCodeReceived(Context context, RestoreTransactions request,
			Consts.ResponseCode responseCode) {
		if( sPurchaseObserver != null ) {
			sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode);
		}
	}
}
