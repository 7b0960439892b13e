package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Stand-in for Amazon In-App Purchasing (v1)'s PurchasingManager, a billing service. The SDK is
 * available as soon as an observer registers, and one local Appstore user is signed in. A
 * purchase is answered FAILED (unpaid) unless a test has called payNextPurchase() since the
 * observer registered (each new observer starts unpaid); a paid SKU is owned by the user and its
 * receipt comes back in purchase updates. Each answer reaches the observer registered at that
 * moment, on the main thread, after the request has returned.
 */
public class PurchasingManager {
    private static final String USER_ID = "appstore-user";

    private static BasePurchasingObserver sObserver;
    private static final Map<String, Receipt> sOwned = new LinkedHashMap<String, Receipt>();
    private static boolean sPayNext;
    private static int sLastRequestId;

    public static void registerObserver(BasePurchasingObserver observer) {
        sObserver = observer;
        sPayNext = false;
        // isSandboxMode is always true here; the SDK reports true only when its test tool answers.
        deliver(() -> sObserver.onSdkAvailable(true));
    }

    public static String initiateGetUserIdRequest() {
        String requestId = nextRequestId();
        GetUserIdResponse response = new GetUserIdResponse(
                GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, USER_ID);
        deliver(() -> sObserver.onGetUserIdResponse(response));
        return requestId;
    }

    public static String initiatePurchaseRequest(String sku) {
        String requestId = nextRequestId();
        PurchaseResponse response;
        // No purchase screen is shown here, and an SKU already owned is simply bought again, where
        // the SDK shows its screen and can answer ALREADY_ENTITLED.
        if (sPayNext) {
            Receipt receipt = new Receipt(sku, "token-" + requestId);
            sOwned.put(sku, receipt);
            response = new PurchaseResponse(requestId, PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, receipt);
        } else {
            response = new PurchaseResponse(requestId, PurchaseResponse.PurchaseRequestStatus.FAILED, null);
        }
        sPayNext = false;
        deliver(() -> sObserver.onPurchaseResponse(response));
        return requestId;
    }

    /** This Appstore keeps no later offsets: every request gets all the user owns. */
    public static String initiatePurchaseUpdatesRequest(Offset offset) {
        String requestId = nextRequestId();
        PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(
                PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
                new LinkedHashSet<Receipt>(sOwned.values()));
        deliver(() -> sObserver.onPurchaseUpdatesResponse(response));
        return requestId;
    }

    /** The user pays for the next purchase, as a person would. */
    public static void payNextPurchase() {
        sPayNext = true;
    }

    private static String nextRequestId() {
        return "request-" + (++sLastRequestId);
    }

    private static void deliver(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
