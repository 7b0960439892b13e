/*
 * Implements IBillingService on top of Amazon's PurchasingManager and receives billing commands as
 * handler Messages. The constructor registers an AmazonObserver that holds this instance, and each
 * purchase request maps Amazon's request ID to its product ID so getSKUForId can resolve it later.
 * Every command except a plain check is gated on the shared static
 * KaniBillingListener.mBillingSupported state, and a toast is shown when billing is not supported.
 * Preferences are kept per user in a file named after the current user, which setCurrentUser
 * supplies.
 */
package com.talmezo.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.widget.Toast;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.talmezo.common.IMessageHandler;
import com.talmezo.common.KaniBillingListener;
import com.talmezo.common.L;

import java.util.HashMap;
import java.util.Map;

public class AmazonBilling implements IBillingService, IMessageHandler {

    AmazonObserver mAmazonObserver;
    public KaniBillingListener mBillingListener;

    private String mCurrentUser;
    public Activity mContext;
    /**
     * Grows with each purchase request; nothing in this class removes entries.
     */
    public Map<String, String> requestIds;

    public AmazonBilling(Activity activity, KaniBillingListener billingListener) {
        mContext = activity;
        mCurrentUser = null;
        mBillingListener = billingListener;
        requestIds = new HashMap<String, String>();

        mAmazonObserver = new AmazonObserver(this);
        PurchasingManager.registerObserver(mAmazonObserver);
    }

    /**
     * Each user gets their own private preferences file, so setCurrentUser should be called before
     * it to pick the right file.
     */
    public SharedPreferences getSharedPreferencesForCurrentUser() {
        SharedPreferences settings = mContext.getSharedPreferences(mCurrentUser, Context.MODE_PRIVATE);
        return settings;
    }

    public SharedPreferences.Editor getSharedPreferencesEditor() {
        return getSharedPreferencesForCurrentUser().edit();
    }

    /**
     * When no user is set, this only prints a notice to standard output and still returns null.
     */
    public String getCurrentUser() {
        if (mCurrentUser == null) {
            System.out.println("getCurrentUser == null");
        }

        return mCurrentUser;
    }

    public void setCurrentUser(String currentUser) {
        mCurrentUser = currentUser;
    }

    @Override
    public boolean checkBillingSupported(String itemType) {
        return true;
    }

    @Override
    public boolean requestPurchase(String productId, String itemType, String developerPayload) {
        // itemType and developerPayload are ignored. Since this always returns true, the failure
        // toast for BUY_ITEM never shows.
        String requestId = PurchasingManager.initiatePurchaseRequest(productId);
        storeRequestId(requestId, productId);

        return true;
    }

    @Override
    public boolean confirmPurchaseOk(String notificationId) {
        return false;
    }

    @Override
    public boolean restoreTransactions() {
        return false;
    }

    @Override
    public void unbind() {

    }

    private void storeRequestId(String requestId, String productId) {
        // If a request ID repeats, its later product ID replaces the earlier one.
        requestIds.put(requestId, productId);
    }

    @Override
    public void handleMessageFromHandler(Message msg) {
        // Looked up on every message even though only BUY_ITEM can show it.
        String failedToConnectText = L.getText("failedtoconnectgoogle");
        // CHECK_BILLING_SUPPORTED_TOAST_IF_NOT and CONFIRM_PURCHASE only check support, BUY_ITEM
        // buys mProductIdToBuy, and RESTORE_TRANSACTIONS requests purchase updates from the
        // beginning. Other codes are ignored.
        switch (msg.what) {
        case KaniBillingListener.CHECK_BILLING_SUPPORTED_TOAST_IF_NOT:
            checkBillingSupportedAndToast();
            break;
        case KaniBillingListener.BUY_ITEM:
            if (checkBillingSupportedAndToast()) {
                if (!requestPurchase(
                        KaniBillingListener.mProductIdToBuy,
                        "inapp",
                        ""
                        )) {
                    Toast.makeText(mContext, failedToConnectText, Toast.LENGTH_LONG).show();
                }
            }
            break;
        case KaniBillingListener.RESTORE_TRANSACTIONS:
            if (checkBillingSupportedAndToast()) {
                // Offset.BEGINNING asks Amazon for all purchase updates from the start, not only
                // the ones since a saved offset.
                PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
            }
            break;
        case KaniBillingListener.CONFIRM_PURCHASE:
            checkBillingSupportedAndToast();
            break;
        default:
            break;
        }
    }

    public boolean checkBillingSupportedAndToast() {
        // Any state other than Supported, including one not yet determined, counts as unsupported:
        // the toast shows and the caller's action is skipped.
        if (KaniBillingListener.mBillingSupported != KaniBillingListener.BillingSupportedEnum.Supported) {
            Toast.makeText(mContext, L.getText("inappnotsupported"), Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    public String getSKUForId(String requestId) {
        // Returns null for a request ID that was never stored.
        return requestIds.get(requestId);
    }

}
