package com.beltetor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.beltetor.sdk.response.PurchaseSucceededResponse;

/**
 * Stand-in for the GetJar SDK's purchase page (a billing service). Showing it opens a dialog that
 * names the product and its price and only closes: nothing is bought unless a test completes the
 * purchase with purchaseShownProduct(), which then sends a PurchaseSucceededResponse to the
 * context's ResultReceiver from a background thread, as from the service.
 */
public class GetJarPage {
    private static GetJarPage sShown;
    private final GetJarContext mContext;
    private Product mProduct;
    private AlertDialog mDialog;

    public GetJarPage(GetJarContext context) {
        mContext = context;
    }

    public void setConsumableProduct(String productId, String productName, String productDescription, int amount) {
        mProduct = new ConsumableProduct(productId, productName, productDescription, amount);
    }

    public void setProduct(Product product) {
        mProduct = product;
    }

    public void showPage() {
        mDialog = new AlertDialog.Builder(mContext.mContext)
                .setTitle(mProduct.getProductName())
                .setMessage(mProduct.getProductDescription() + "\n" + mProduct.getAmount() + " GetJar Gold")
                .setNegativeButton("Close", null)
                .create();
        mDialog.setOnDismissListener(dialog -> {
            if (sShown == this) sShown = null;
        });
        sShown = this;
        mDialog.show();
    }

    /** Test hook, not called by the app: the person buys the product of the page that is showing. */
    public static void purchaseShownProduct() {
        GetJarPage page = sShown;
        if (page == null) throw new IllegalStateException("no GetJar page is showing");
        page.mDialog.dismiss();
        final Bundle result = new Bundle();
        result.putSerializable("purchase", new PurchaseSucceededResponse(page.mProduct.getProductId(), page.mProduct.getAmount()));
        final GetJarContext context = page.mContext;
        new Thread(() -> context.mResultReceiver.send(Activity.RESULT_OK, result), "GetJar purchase").start();
    }
}
