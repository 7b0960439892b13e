/*
 * Connects the GetJar SDK's consumable purchases to native code. getjarOnCreate creates the SDK
 * context, with a RewardsReceiver for results, and the reward page built on it. showRewardWall
 * stores the requested product id in the static mProductString and posts SHOW_REWARD_WALL. The
 * handler then chooses one of three product constant sets whose id matches, falling back to the
 * first set, and shows the page. Successful purchases arrive in RewardsReceiver, which forwards
 * the product id and amount to the native purchaseComplete. getjarOnCreate must have run before
 * that message is handled, since mRewardPage is only assigned there.
 */
package com.talmezo.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;

import com.beltetor.samples.util.Constants;
import com.beltetor.sdk.ConsumableProduct;
import com.beltetor.sdk.GetJarContext;
import com.beltetor.sdk.GetJarManager;
import com.beltetor.sdk.GetJarPage;
import com.beltetor.sdk.response.PurchaseSucceededResponse;

public class KaniGetJar implements IMessageHandler
{
	// Representation of a GetJar context which serves as the control
	// point for interacting with the GetJar SDK
	private GetJarContext mGjContext;

	private ConsumableProductHelper consumableHelper;
	private GetJarPage mRewardPage;


	private static WeakHandler mHandler = null;
	/**
	 * The only message code this class handles.
	 */
	private static int SHOW_REWARD_WALL = 1;

	/**
	 * Static so that the static showRewardWall can pass the id to the instance handler; each
	 * construction resets it to "".
	 */
	private static String mProductString;

	public KaniGetJar() {
		mProductString = "";
		mHandler = new WeakHandler(this);
	}

	/**
	 * With a null handler, ResultReceiver runs onReceiveResult directly on the thread that sends
	 * the result, so purchaseComplete runs on that thread too.
	 */
	public class RewardsReceiver extends ResultReceiver {
		public RewardsReceiver() {
			super(null);
		}
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// Checks every entry in the bundle. Each PurchaseSucceededResponse leads to its own
			// purchaseComplete call, and any other values are ignored.
			for (String key : resultData.keySet()) {
				Object result = resultData.get(key);
				if (result instanceof PurchaseSucceededResponse) {
					PurchaseSucceededResponse purchaseResponse = (PurchaseSucceededResponse) result;
					String productId = purchaseResponse.getProductId();
					long amount = purchaseResponse.getAmount();
					System.out.println("Scucessfully purchased " + productId + " with " + amount + " !!!!!!!!");
					// The long amount is cast to int, so values above Integer.MAX_VALUE wrap
					// around.
					purchaseComplete(productId, (int) amount);
				}
			}
		}
	};

	@Override
	public void handleMessageFromHandler(Message message) {
		if(message.what == SHOW_REWARD_WALL) {
			// compareTo(...) == 0 is used as string equality. An id that matches none of the three
			// constants falls through to the first product.
			if(mProductString.compareTo(Constants.CONSUMABLE_PRODUCT_ID) == 0) 
			{
				mRewardPage.setConsumableProduct(Constants.CONSUMABLE_PRODUCT_ID, Constants.CONSUMABLE_PRODUCT_NAME, Constants.CONSUMABLE_PRODUCT_DESCRIPTION, Constants.CONSUMABLE_PRODUCT_PRICE);
			}
			else if(mProductString.compareTo(Constants.CONSUMABLE_PRODUCT_ID_2) == 0) 
			{
				mRewardPage.setConsumableProduct(Constants.CONSUMABLE_PRODUCT_ID_2, Constants.CONSUMABLE_PRODUCT_NAME_2, Constants.CONSUMABLE_PRODUCT_DESCRIPTION_2, Constants.CONSUMABLE_PRODUCT_PRICE_2);
			}
			else if(mProductString.compareTo(Constants.CONSUMABLE_PRODUCT_ID_3) == 0) 
			{
				mRewardPage.setConsumableProduct(Constants.CONSUMABLE_PRODUCT_ID_3, Constants.CONSUMABLE_PRODUCT_NAME_3, Constants.CONSUMABLE_PRODUCT_DESCRIPTION_3, Constants.CONSUMABLE_PRODUCT_PRICE_3);
			} else
			{
				mRewardPage.setConsumableProduct(Constants.CONSUMABLE_PRODUCT_ID, Constants.CONSUMABLE_PRODUCT_NAME, Constants.CONSUMABLE_PRODUCT_DESCRIPTION, Constants.CONSUMABLE_PRODUCT_PRICE);
			}

			mRewardPage.showPage();

		};
	}

	public void getjarOnCreate(Bundle savedInstanceState, Activity act) {
		// Create the GetJar context with the app token, encryption key,
		// android context and a ResultReceiver for purchase results,
		// then the reward page on top of it.
		try {
			// If creation throws, the error is only logged, and mGjContext and mRewardPage keep
			// their previous values, null on the first call.
			mGjContext = GetJarManager.createContext(Constants.APP_TOKEN,
					Constants.ENCRYPTION_KEY, act,
					new RewardsReceiver());

			mRewardPage = new GetJarPage(mGjContext);
		} catch (Exception gje) {
			System.out.println("getJarOnCreate exception: "+gje.toString());
			Log.e("Consumables Sample", "Error creating Getjar Context");
		}
		consumableHelper = new ConsumableProductHelper(mGjContext, act);
	}

	/**
	 * Uses the same id-to-product mapping as the handler, but buys through consumableHelper
	 * instead of showing the reward page.
	 */
	private View.OnClickListener onClickListener = new android.view.View.OnClickListener() {
		public void onClick(View view) {
	

			ConsumableProduct product;
			if(mProductString.compareTo(Constants.CONSUMABLE_PRODUCT_ID) == 0) 
			{
				product = new ConsumableProduct(Constants.CONSUMABLE_PRODUCT_ID, Constants.CONSUMABLE_PRODUCT_NAME, Constants.CONSUMABLE_PRODUCT_DESCRIPTION, Constants.CONSUMABLE_PRODUCT_PRICE);
			}			
			else if(mProductString.compareTo(Constants.CONSUMABLE_PRODUCT_ID_2) == 0) 
			{
				product = new ConsumableProduct(Constants.CONSUMABLE_PRODUCT_ID_2, Constants.CONSUMABLE_PRODUCT_NAME_2, Constants.CONSUMABLE_PRODUCT_DESCRIPTION_2, Constants.CONSUMABLE_PRODUCT_PRICE_2);
			}
			else if(mProductString.compareTo(Constants.CONSUMABLE_PRODUCT_ID_3) == 0) 
			{
				product = new ConsumableProduct(Constants.CONSUMABLE_PRODUCT_ID_3, Constants.CONSUMABLE_PRODUCT_NAME_3, Constants.CONSUMABLE_PRODUCT_DESCRIPTION_3, Constants.CONSUMABLE_PRODUCT_PRICE_3);
			} else
			{
				product = new ConsumableProduct(Constants.CONSUMABLE_PRODUCT_ID, Constants.CONSUMABLE_PRODUCT_NAME, Constants.CONSUMABLE_PRODUCT_DESCRIPTION, Constants.CONSUMABLE_PRODUCT_PRICE);
			}
			consumableHelper.buy(product);
		}
	};



	/**
	 * Does nothing when no instance has been constructed. Otherwise it stores the id, sleeps 150
	 * ms on the caller's thread, then posts the message.
	 */
	public static void showRewardWall(String productId) {
		System.out.println("Show GetJar Rewards Wall with param: "+productId);
		if(mHandler != null) {
			mProductString = productId;
			
            try {
               Thread.sleep(150);
            } catch(InterruptedException ie) {
            	ie.printStackTrace();
            }
			
			
			mHandler.sendEmptyMessage(SHOW_REWARD_WALL);
		}
	}

	/**
	 * Implemented in native code through JNI; it receives the amount already narrowed to int.
	 */
	public native void purchaseComplete(String productId, int amount);
}
