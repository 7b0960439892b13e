package com.android.vending.billing;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Shadows;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Play Store's in-app billing service (API version 2), a billing service. It
 * reports billing supported. A purchase request gets a buy page; the buyer leaves it unpaid (the
 * request is answered RESULT_USER_CANCELED) unless a test has called payNextPurchase(). A paid
 * purchase is owned and announced as a purchase state change with a notification id, which stays
 * unconfirmed until the app confirms it. Restoring announces the owned purchases, without
 * notification ids: nothing until something is paid. Answers go to the requesting package as
 * broadcasts, after the request returns; the data is not signed (no key is made).
 */
public class PlayStoreBillingService extends IMarketBillingService.Stub {
    private static final String PACKAGE = "com.android.vending";
    private static final String ACTION = "com.android.vending.billing.MarketBillingService.BIND";
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;

    private static PlayStoreBillingService sInstance;

    private final Application mApplication;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final JSONArray mOwned = new JSONArray();
    private final Set<String> mUnconfirmed = new HashSet<String>();
    private boolean mPayNext;
    private long mLastId;

    private PlayStoreBillingService(Application application) {
        mApplication = application;
    }

    /**
     * Puts a new Play Store billing service on this device: the host (Robolectric, which binds
     * services only to binders handed to it) gets it as the answer to the billing bind intent.
     * It is part of the host, so it lives beside the host's launcher, not with the main code.
     */
    public static void install(Application application) {
        sInstance = new PlayStoreBillingService(application);
        Intent bind = new Intent(ACTION).setPackage(PACKAGE);
        Shadows.shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(PACKAGE, PlayStoreBillingService.class.getName()), sInstance);
    }

    /** The buyer pays on the next buy page, as a person would. */
    public static void payNextPurchase() {
        sInstance.mPayNext = true;
    }

    /** Whether the app has confirmed the purchase announced with this notification id. */
    public static boolean isConfirmed(String notificationId) {
        return !sInstance.mUnconfirmed.contains(notificationId);
    }

    @Override
    public Bundle sendBillingRequest(Bundle request) {
        String method = request.getString("BILLING_REQUEST");
        String packageName = request.getString("PACKAGE_NAME");
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", RESULT_OK);
        try {
            if ("REQUEST_PURCHASE".equals(method)) {
                long requestId = ++mLastId;
                response.putLong("REQUEST_ID", requestId);
                Intent buyPage = new Intent(PACKAGE + ".billing.PURCHASE").setPackage(PACKAGE)
                        .putExtra("ITEM_ID", request.getString("ITEM_ID"));
                response.putParcelable("PURCHASE_INTENT",
                        PendingIntent.getActivity(mApplication, (int) requestId, buyPage, PendingIntent.FLAG_IMMUTABLE));
                JSONArray announced = new JSONArray();
                if (mPayNext) {
                    JSONObject order = new JSONObject().put("orderId", "order-" + requestId)
                            .put("productId", request.getString("ITEM_ID"))
                            .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                            .put("developerPayload", request.getString("DEVELOPER_PAYLOAD"));
                    mOwned.put(order);
                    String notificationId = "notification-" + requestId;
                    mUnconfirmed.add(notificationId);
                    announced.put(new JSONObject(order.toString()).put("notificationId", notificationId));
                }
                answer(packageName, requestId, mPayNext ? RESULT_OK : RESULT_USER_CANCELED, announced);
                mPayNext = false;
            } else if ("RESTORE_TRANSACTIONS".equals(method)) {
                long requestId = ++mLastId;
                response.putLong("REQUEST_ID", requestId);
                answer(packageName, requestId, RESULT_OK, mOwned);
            } else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
                for (String id : request.getStringArray("NOTIFY_IDS")) mUnconfirmed.remove(id);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return response;
    }

    /** Sends the orders' state change (if any) and then the request's response code. */
    private void answer(final String packageName, final long requestId, final int responseCode, JSONArray orders)
            throws JSONException {
        final String data = orders.length() == 0 ? null : new JSONObject().put("orders", orders).toString();
        mHandler.post(new Runnable() {
            public void run() {
                if (data != null) {
                    // A real Play Store first broadcasts IN_APP_NOTIFY with the notification id
                    // and sends PURCHASE_STATE_CHANGED only after the app asks with
                    // GET_PURCHASE_INFORMATION. Here the state change goes out at once, and
                    // RESULT_USER_CANCELED is sent without any page being shown.
                    mApplication.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                            .setPackage(packageName).putExtra("inapp_signed_data", data));
                }
                mApplication.sendBroadcast(new Intent("com.android.vending.billing.RESPONSE_CODE")
                        .setPackage(packageName).putExtra("request_id", requestId)
                        .putExtra("response_code", responseCode));
            }
        });
    }
}
