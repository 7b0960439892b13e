/*
 * mService is null until the connection arrives and again after a disconnect, unbind or remote
 * failure; every request returns false while it is null. Purchases and restores are remembered by
 * request id until the RESPONSE_CODE broadcast for that id arrives. The game drives the class
 * through handleMessageFromHandler, where most commands first check the shared billing-supported
 * flag. onDestroy must be called to undo the observer registration, receiver and binding made in
 * the constructor.
 */
package com.talmezo.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IMarketBillingService;
import com.talmezo.billing.Consts.PurchaseState;
import com.talmezo.billing.Consts.ResponseCode;
import com.talmezo.billing.impl.PurchaseObserver;
import com.talmezo.billing.impl.ResponseHandler;
import com.talmezo.billing.impl.wrappers.RequestPurchase;
import com.talmezo.billing.impl.wrappers.RestoreTransactions;
import com.talmezo.common.IMessageHandler;
import com.talmezo.common.KaniBillingListener;
import com.talmezo.common.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Billing service backed by the Play Store's in-app billing service, bound on construction; once
 * connected it checks billing support. The service answers requests with broadcasts, which go to
 * ResponseHandler and from there to this class's observer: purchase states go to the game, failed
 * requests become toasts.
 */
public class GoogleBilling implements IBillingService, IMessageHandler {
    private static final String TAG = "GoogleBilling";

    private final KaniBillingListener mBillingListener;
    private final Activity mContext;

    /**
     * Null until onServiceConnected and again after a disconnect, unbind or RemoteException; send
     * checks it on every call.
     */
    private IMarketBillingService mService;
    /**
     * True only while bindService succeeded and unbind has not run, so unbindService is never
     * called twice.
     */
    private boolean mBound;
    private final GooglePurchaseObserver mPurchaseObserver;
    /** Requests waiting for their response code, by request id. */
    private final Map<Long, Object> mSentRequests = new HashMap<Long, Object>();

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = IMarketBillingService.Stub.asInterface(binder);
            if (mService == null) { // a null binder: the device has no billing service
                connectionFailed();
            } else {
                // Support is checked only after the connection, because send returns null while
                // mService is unset; the answer updates the shared flag through the observer.
                checkBillingSupported("inapp");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Later requests return false until the service connects again; mBound stays true, so
            // unbind still releases the binding.
            mService = null;
        }
    };

    /**
     * Registered without a scheduler, so onReceive runs on the main thread.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Consts.ACTION_RESPONSE_CODE.equals(intent.getAction())) {
                // A missing request id reads as -1, and a missing code as -1, which becomes
                // RESULT_ERROR; an id without a stored request is ignored.
                responseCodeReceived(intent.getLongExtra(Consts.INAPP_REQUEST_ID, -1),
                        ResponseCode.valueOf(intent.getIntExtra(Consts.INAPP_RESPONSE_CODE, -1)));
            } else {
                // Every other action the filter admits is a purchase state change.
                purchaseStateChanged(intent.getStringExtra(Consts.INAPP_SIGNED_DATA));
            }
        }
    };

    public GoogleBilling(KaniBillingListener billingListener, Activity activity) {
        mBillingListener = billingListener;
        mContext = activity;
        mPurchaseObserver = new GooglePurchaseObserver(activity);
        // Registered before binding, so the observer is in place when the first support answer
        // arrives.
        ResponseHandler.register(mPurchaseObserver);

        IntentFilter filter = new IntentFilter(Consts.ACTION_RESPONSE_CODE);
        filter.addAction(Consts.ACTION_PURCHASE_STATE_CHANGED);
        mContext.registerReceiver(mReceiver, filter);

        // setPackage limits the bind to the Play Store's service; the action alone could match
        // another app.
        Intent service = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
        // Binding is asynchronous: true only means the connection may follow, and requests made
        // before it arrives return false.
        mBound = mContext.bindService(service, mConnection, Context.BIND_AUTO_CREATE);
        if (!mBound) {
            // A refused bind gets no connection callback, so the failure is reported here right
            // away.
            connectionFailed();
        }
    }

    public void onDestroy() {
        // Undoes the constructor's observer registration, receiver and binding.
        ResponseHandler.unregister(mPurchaseObserver);
        mContext.unregisterReceiver(mReceiver);
        unbind();
    }

    /** Without a billing service there is no billing: reported as not supported, and told. */
    private void connectionFailed() {
        // Goes through ResponseHandler, so the observer's onBillingSupported sets the shared flag
        // to NotSupported.
        ResponseHandler.checkBillingSupportedResponse(false, "no billing service");
        Toast.makeText(mContext, L.getText("failedtoconnectgoogle"), Toast.LENGTH_LONG).show();
    }

    private Bundle makeRequest(String method) {
        Bundle request = new Bundle();
        request.putString(Consts.BILLING_REQUEST, method);
        request.putString(Consts.PACKAGE_NAME, mContext.getPackageName());
        return request;
    }

    /** Returns the service's response, or null when it is not connected or the call failed. */
    private Bundle send(Bundle request) {
        // With no connection, the caller reports the request as not sent.
        if (mService == null) {
            return null;
        }
        try {
            return mService.sendBillingRequest(request);
        } catch (RemoteException e) {
            // The observer then drops mService, so every later request returns false until the
            // service reconnects.
            ResponseHandler.onRemoteException();
            return null;
        }
    }

    @Override
    public boolean checkBillingSupported(String itemType) {
        // itemType is not sent: this version of the service sells in-app items only.
        Bundle response = send(makeRequest("CHECK_BILLING_SUPPORTED"));
        if (response == null) {
            // Returns false without touching the shared flag, which keeps its previous value.
            return false;
        }
        // A missing code reads as -1, counts as RESULT_ERROR and so as unsupported.
        ResponseCode responseCode = ResponseCode.valueOf(response.getInt(Consts.RESPONSE_CODE, -1));
        ResponseHandler.checkBillingSupportedResponse(responseCode == ResponseCode.RESULT_OK, responseCode.toString());
        // True means the service answered, even when the answer is that billing is unsupported.
        return true;
    }

    @Override
    public boolean requestPurchase(String productId, String itemType, String developerPayload) {
        Bundle request = makeRequest("REQUEST_PURCHASE");
        request.putString(Consts.ITEM_ID, productId);
        request.putString(Consts.DEVELOPER_PAYLOAD, developerPayload);
        Bundle response = send(request);
        if (response == null) {
            return false;
        }
        // The outcome comes later as the request id's response code; meanwhile the buyer sees
        // the buy page.
        mSentRequests.put(response.getLong(Consts.REQUEST_ID), new RequestPurchase(productId));
        // Without a pending intent no buy page is shown, but the request stays remembered under
        // its id.
        PendingIntent buyPage = response.getParcelable(Consts.PURCHASE_INTENT);
        if (buyPage != null) {
            // The empty Intent adds no extras when the pending intent is started.
            ResponseHandler.buyPageIntentResponse(buyPage, new Intent());
        }
        return true;
    }

    @Override
    public boolean confirmPurchaseOk(String notificationId) {
        Bundle request = makeRequest("CONFIRM_NOTIFICATIONS");
        // Confirms one notification per call, wrapped in the array the request key takes.
        request.putStringArray(Consts.NOTIFY_IDS, new String[] { notificationId });
        // Only whether the call went through is returned; the response code is not read.
        return send(request) != null;
    }

    @Override
    public boolean restoreTransactions() {
        Bundle response = send(makeRequest("RESTORE_TRANSACTIONS"));
        if (response == null) {
            return false;
        }
        // Stored so the RESPONSE_CODE broadcast for this id can report a failed restore; the
        // restored items arrive as purchase state broadcasts.
        mSentRequests.put(response.getLong(Consts.REQUEST_ID), new RestoreTransactions());
        return true;
    }

    @Override
    public void unbind() {
        if (mBound) {
            mContext.unbindService(mConnection);
            mBound = false;
        }
        // Cleared even when not bound, so no request is sent after unbind.
        mService = null;
    }

    private void responseCodeReceived(long requestId, ResponseCode responseCode) {
        // remove, not get: each request id is answered once, and an id with no entry falls through
        // both branches and is dropped.
        Object request = mSentRequests.remove(requestId);
        if (request instanceof RequestPurchase) {
            ResponseHandler.responseCodeReceived(mContext, (RequestPurchase) request, responseCode);
        } else if (request instanceof RestoreTransactions) {
            ResponseHandler.responseCodeReceived(mContext, (RestoreTransactions) request, responseCode);
        }
    }

    private void purchaseStateChanged(String signedData) {
        try {
            // A JSONException from any order stops the loop there; the orders before it have
            // already been passed on.
            JSONArray orders = new JSONObject(signedData).getJSONArray("orders");
            for (int i = 0; i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                // purchaseState, productId and purchaseTime are required; orderId,
                // developerPayload and notificationId become null when absent.
                ResponseHandler.purchaseResponse(mContext, PurchaseState.valueOf(order.getInt("purchaseState")),
                        order.getString("productId"), order.optString("orderId", null), order.getLong("purchaseTime"),
                        order.optString("developerPayload", null), order.optString("notificationId", null));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Unreadable purchase data: " + signedData);
        }
    }

    @Override
    public void handleMessageFromHandler(Message msg) {
        // Runs the game's billing commands on the handler's thread; each command that talks to the
        // service first checks the shared supported flag, which toasts when billing is off.
        switch (msg.what) {
        case KaniBillingListener.START_CHECK_BILLING_SUPPORTED:
            checkBillingSupported("inapp");
            break;
        case KaniBillingListener.CHECK_BILLING_SUPPORTED_TOAST_IF_NOT:
            checkBillingSupportedAndToast();
            break;
        case KaniBillingListener.BUY_ITEM:
            // The purchase is requested only when billing is supported; the extra toast appears
            // only when the request could not be sent, for example before the service has
            // connected.
            if (checkBillingSupportedAndToast()
                    && !requestPurchase(KaniBillingListener.mProductIdToBuy, "inapp", "")) {
                toast(L.getText("failedtoconnectgoogle"));
            }
            break;
        case KaniBillingListener.RESTORE_TRANSACTIONS:
            if (checkBillingSupportedAndToast() && !restoreTransactions()) {
                toast(L.getText("failedtoconnectgoogle"));
            }
            break;
        case KaniBillingListener.CONFIRM_PURCHASE:
            // msg.obj must hold the notification id as a String; a failed confirmation is neither
            // retried nor reported.
            if (checkBillingSupportedAndToast()) {
                confirmPurchaseOk((String) msg.obj);
            }
            break;
        case KaniBillingListener.CHECK_PURCHASE_QUEUE:
            // Handled by ResponseHandler alone; no service call is made here.
            ResponseHandler.checkPurchaseQueue();
            break;
        default:
            break;
        }
    }

    private boolean checkBillingSupportedAndToast() {
        // Any value other than Supported is refused with a toast.
        if (KaniBillingListener.mBillingSupported != KaniBillingListener.BillingSupportedEnum.Supported) {
            toast(L.getText("inappnotsupported"));
            return false;
        }
        return true;
    }

    private void toast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
    }

    /** Takes the Play Store's answers to the game and to the player. */
    private class GooglePurchaseObserver extends PurchaseObserver {
        GooglePurchaseObserver(Activity activity) {
            super(activity);
        }

        @Override
        public void onBillingSupported(boolean supported, String errorstr) {
            // Shared static flag that checkBillingSupportedAndToast reads before every purchase,
            // restore and confirmation.
            KaniBillingListener.mBillingSupported = supported
                    ? KaniBillingListener.BillingSupportedEnum.Supported
                    : KaniBillingListener.BillingSupportedEnum.NotSupported;
            Log.i(TAG, "Billing supported: " + supported + " (" + errorstr + ")");
        }

        @Override
        public void onRemoteException() {
            Log.e(TAG, "The billing service failed; it is dropped");
            // Dropping the reference makes send return null until onServiceConnected sets it
            // again.
            mService = null;
        }

        @Override
        public void onPurchaseStateChange(PurchaseState purchaseState, String productId, int quantity,
                long purchaseTime, String developerPayload, String notificationId) {
            // The state goes as its ordinal, which Consts.PurchaseState.valueOf maps back;
            // quantity and time pass through unchanged.
            mBillingListener.onPurchaseStateChangeNATIVE(purchaseState.ordinal(), productId, quantity, purchaseTime,
                    developerPayload, notificationId);
        }

        @Override
        public void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode) {
            Log.i(TAG, "Purchase of " + request.mProductId + ": " + responseCode);
            // A user cancel gets its own message without a code; RESULT_OK shows nothing, because
            // success arrives later as a purchase state change.
            if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
                toast(L.getText("purchasefailedgooglenoerror"));
            } else if (responseCode != ResponseCode.RESULT_OK) {
                toast(L.getText("purchasefailedgoogle") + responseCode);
            }
        }

        @Override
        public void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode) {
            // Only failures are shown; a successful restore is visible to the game through the
            // purchase state changes that follow.
            if (responseCode != ResponseCode.RESULT_OK) {
                toast(L.getText("restorefailedgoogle"));
            }
        }
    }
}
