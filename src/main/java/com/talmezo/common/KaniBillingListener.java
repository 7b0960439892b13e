/*
 * Builds one billing backend and lets static calls drive it through a shared handler. Because
 * mBillingMode is a final constant set to Google, the constructor only ever builds GoogleBilling,
 * and that instance also backs the handler. The static request methods post a message code and
 * then return isBillingSupported(), which reflects state recorded earlier rather than the outcome
 * of the request. An instance must be constructed first; until then every request logs, does
 * nothing and returns false.
 */
package com.talmezo.common;

import android.app.Activity;
import android.os.Message;

import com.talmezo.billing.AmazonBilling;
import com.talmezo.billing.GoogleBilling;
import com.talmezo.billing.impl.ResponseHandler;

public class KaniBillingListener {
	/**
	 * Message codes posted to mHandler; each value is distinct so the receiving backend can tell
	 * the requests apart.
	 */
	public static final int START_CHECK_BILLING_SUPPORTED			= 1;
	public static final int CHECK_BILLING_SUPPORTED_TOAST_IF_NOT	= 2;
	public static final int BUY_ITEM 								= 3;
	public static final int RESTORE_TRANSACTIONS					= 4;
	public static final int CONFIRM_PURCHASE						= 5;
	public static final int CHECK_PURCHASE_QUEUE					= 6;

	
 
	
	public enum BillingSupportedEnum { Unknown, NotSupported, Supported };
	public enum BillingMode { Amazon, Google };
	
	Activity mContext;
	AmazonBilling mAmazonBilling;
	GoogleBilling mGoogleBilling;

	/**
	 * BUY_ITEM is posted as an empty message with no payload, so the product id travels through
	 * this static field instead.
	 */
	public static String mProductIdToBuy = "";
	/**
	 * Static, so each new construction replaces the handler that the static request methods use.
	 */
	private static WeakHandler mHandler = null;
	public static final BillingMode mBillingMode = BillingMode.Google; //Amazon or google
	/**
	 * Starts as Unknown, so isBillingSupported() returns false until something sets it to
	 * Supported.
	 */
	public static BillingSupportedEnum mBillingSupported = BillingSupportedEnum.Unknown;
	
	
	/**
	 * mHandler must be assigned before runPurchaseQueueIfNeeded(), because the delayed thread it
	 * may start posts to mHandler.
	 */
	public KaniBillingListener(Activity context) {
		mContext = context;
		if(mBillingMode == KaniBillingListener.BillingMode.Amazon) {
			mAmazonBilling = new AmazonBilling(mContext, this);
			mHandler = new WeakHandler(mAmazonBilling);
		}
		if(mBillingMode == KaniBillingListener.BillingMode.Google) {
			mGoogleBilling = new GoogleBilling(this, mContext);
			mHandler = new WeakHandler(mGoogleBilling);
		}
		
		runPurchaseQueueIfNeeded();
	
	}

	
	
	
	/**
	 * Acts only when ResponseHandler.waitingPurchaseStates is non-null. A background thread waits
	 * 1000 ms and then posts CHECK_PURCHASE_QUEUE; any exception, including an interrupt, is only
	 * printed.
	 */
	private void runPurchaseQueueIfNeeded() {
		if(ResponseHandler.waitingPurchaseStates != null)
		{
			// Check the purchase queue after a short delay
			Runnable r = new Runnable() {
				public void run() {
					try {                          
						Thread.sleep(1000);     
						mHandler.sendEmptyMessage(CHECK_PURCHASE_QUEUE);     
					}
					catch(Exception e) {
						System.out.println("Unable to runPurchaseQueueIfNeeded: "+e.toString());
					}
				}
			};


			Thread t = new Thread(r);
			t.start();
			
			
		}
	}



	/**
	 * Only the Google backend receives onDestroy; with the current mode it is the only backend
	 * that is ever built.
	 */
	public void onDestroy() {
		if(mGoogleBilling != null)	mGoogleBilling.onDestroy();
		
	}



	//Dummy listeners.
	public void onStart() {}
	public void onResume() {}
	
	
	
	
	public static boolean isBillingSupported()
	{
		return (mBillingSupported == BillingSupportedEnum.Supported);
	}

	/**
	 * For example, a call made while mBillingSupported is still Unknown posts BUY_ITEM but returns
	 * false.
	 */
	public static boolean requestPurchase(String productId, String androidItemType, String developerPayload) {
		System.out.println("requestPurchase. Id: "+productId);
		
		if(mHandler == null) 
		{
			System.out.println("HANDLER NULL. requestPurchase. Id: "+productId);
			return false;
		} else
		{
			mProductIdToBuy = productId;		
			mHandler.sendEmptyMessage(BUY_ITEM);
		}
		


		return isBillingSupported();
	}

	
	public static boolean restoreTransactions() {
		System.out.println("restoreTransactions.");

		if(mHandler == null) 
		{
			System.out.println("HANDLER NULL. restoreTransactions");
			return false;
		} else
		{
			mHandler.sendEmptyMessage(RESTORE_TRANSACTIONS);
		}
		

		return isBillingSupported();
	}	

	
	
	
	
	/**
	 * Unlike BUY_ITEM, the notification id is carried in Message.obj.
	 */
	public static boolean confirmPurchaseOk(String notificationId) {
		if(mHandler == null) 
		{
			System.out.println("HANDLER NULL. confirmPurchaseOk");
			return false;
		} else
		{
			mHandler.sendMessage(Message.obtain(null,CONFIRM_PURCHASE,notificationId));
		}
		
		return isBillingSupported();
	}	
	
	
	
	
	
	/**
	 * Implemented in native code through JNI, so the parameter list must match the native side.
	 */
	public native void onPurchaseStateChangeNATIVE(int purchaseState,String productId, int quantity, long purchaseTime,
			String developerPayload, String purchaseToken);

}
