/*
 * Runs an asynchronous purchase flow for one consumable product. buy stores the product and asks
 * for a user account. Once a user is picked, the recommended price for the product's amount is
 * requested. The price listener rebuilds the product with that price and shows a buy dialog on the
 * UI thread. The dialog's GetJar option opens a purchase page for the stored product. The
 * listeners chain through the fields consumableProduct, consumablePricingList and
 * consumableBuyDialog, so each step relies on the one before it having set them.
 */
package com.talmezo.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetor.samples.util.Constants;
import com.beltetor.sdk.ConsumableProduct;
import com.beltetor.sdk.GetJarContext;
import com.beltetor.sdk.GetJarPage;
import com.beltetor.sdk.Localization;
import com.beltetor.sdk.Pricing;
import com.beltetor.sdk.Product;
import com.beltetor.sdk.RecommendedPrices;
import com.beltetor.sdk.User;
import com.beltetor.sdk.UserAuth;
import com.beltetor.sdk.listener.EnsureUserAuthListener;
import com.beltetor.sdk.listener.RecommendedPricesListener;
import com.talmezo.rope2.R;

import java.util.ArrayList;

public class ConsumableProductHelper {
	private GetJarContext getJarContext;
	/**
	 * Filled only while empty, so its single Pricing comes from the product's amount at the first
	 * successful user pick and is reused by later purchases.
	 */
	private ArrayList<Pricing> consumablePricingList = new ArrayList<Pricing>(1);
	private AlertDialog consumableBuyDialog;
	private Activity activityContext;
	private ConsumableProduct consumableProduct;

	/**
	 * A null user means no account was picked. The toast is posted through runOnUiThread so that
	 * it is shown on the UI thread.
	 */
	private EnsureUserAuthListener consumableUserAuthListener = new EnsureUserAuthListener() {
		public void userAuthCompleted(final User user) {
			if (user != null) {
				Log.i("Consumables Sample", "consumableUserAuthListener");

				Localization localization = new Localization(getJarContext);

				if (consumablePricingList.isEmpty())
					consumablePricingList.add(new Pricing((int) consumableProduct.getAmount()));
				localization.getRecommendedPricesAsync(consumablePricingList, consumableRecommendedPricesListener);
			}
			else {
				Log.w("Consumables Sample", "User not picked");

				activityContext.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activityContext, "Please pick a user account to continue.", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	};

	/**
	 * Replaces consumableProduct with a copy that keeps its id, name and description but takes the
	 * recommended price as its amount. Example: an amount of 100 with a recommended price of 80
	 * makes the dialog show 80.
	 */
	private RecommendedPricesListener consumableRecommendedPricesListener = new RecommendedPricesListener() {
		public void recommendedPricesEvent(final RecommendedPrices prices) {
			Log.i("Consumables Sample", "consumableRecommendedPricesListener: prices:" + prices.getRecommendedPrice(consumablePricingList.get(0)));

			consumableProduct = new ConsumableProduct(consumableProduct.getProductId(),
					consumableProduct.getProductName(),
					consumableProduct.getProductDescription(),
					prices.getRecommendedPrice(consumablePricingList.get(0)).intValue());

			activityContext.runOnUiThread(new Runnable() {
				public void run() {
					showConsumableDialog(consumableProduct);
				}
			});
		}
	};

	/**
	 * Shared by both dialog options. The GetJar option opens the page and dismisses the dialog,
	 * while the other option only shows a toast and leaves the dialog open.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.layout_consumable_getjar:
					GetJarPage consumablePage = new GetJarPage(getJarContext);
					consumablePage.setProduct(consumableProduct);
					consumablePage.showPage();
					consumableBuyDialog.dismiss();
					break;
				case R.id.layout_consumable_google:
					Toast.makeText(activityContext, "Implement Google Wallet", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	ConsumableProductHelper(GetJarContext getjarcontext, Activity context) {
		getJarContext = getjarcontext;
		activityContext = context;
	}

	/**
	 * Throws on null before any state changes, and returns before the user check completes; the
	 * dialog appears later through the listeners.
	 */
	void buy(ConsumableProduct product) {
		if (product == null) {
			throw new IllegalArgumentException("consumableProduct cannot be null");
		}

		consumableProduct = product;

		UserAuth userAuth = new UserAuth(getJarContext);
		userAuth.ensureUserAsync("Pick an account for your purchase",
				consumableUserAuthListener);
	}

	/**
	 * The parameter hides the field of the same name. Only the shown price comes from it, while
	 * the second price and the title come from Constants.
	 */
	private void showConsumableDialog(Product consumableProduct) {
		Log.i("Consumables Sample", "showConsumableDialog");
		AlertDialog.Builder getjarDialogBuilder = new AlertDialog.Builder(activityContext);

		LayoutInflater factory = LayoutInflater.from(activityContext);
		final View view = factory.inflate(R.layout.dialog_consumable_layout, null);

		view.findViewById(R.id.layout_consumable_getjar).setOnClickListener(onClickListener);
		((TextView) view.findViewById(R.id.textPrice)).setText(Long.toString(consumableProduct.getAmount()));
		view.findViewById(R.id.layout_consumable_google).setOnClickListener(onClickListener);
		((TextView) view.findViewById(R.id.TextView03)).setText(Constants.CONSUMABLE_PRODUCT_GOOGLE_PRICE);

		getjarDialogBuilder.setView(view);
		getjarDialogBuilder.setTitle("Buy " + Constants.CONSUMABLE_PRODUCT_NAME);
		// A null listener means Cancel only dismisses the dialog.
		getjarDialogBuilder.setNegativeButton("Cancel", null);
		consumableBuyDialog = getjarDialogBuilder.create();
		consumableBuyDialog.show();
	}
}
