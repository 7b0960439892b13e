/*
 * Static wrappers that log to ALLog and send transactions, events and page views through the
 * Google Analytics EasyTracker singleton. Each method sets the context on the EasyTracker instance
 * before it calls getTracker, so any of them can be called first.
 */
package com.hf.appliftsdk.android.utils;

import android.content.Context;
import android.provider.Settings;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.google.analytics.tracking.android.Transaction;

public class GFTracker {
    public static void startTransaction(Context context, String gameName, int gameId, long priceInCents, String source) {
        EasyTracker.getInstance().setContext(context);
        // Hashes the package name joined with ANDROID_ID, so every transaction sent from the same
        // app on the same device gets the same ID.
        String transactionId = Util.SHA1(context.getPackageName() + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

        // Tax and shipping are always sent as zero. Amounts go in micros: a cent is 10000.
        Transaction myTrans = new Transaction.Builder(transactionId, priceInCents * 10000)
            .setAffiliation("Game Finder")
            .setTotalTaxInMicros(0)
            .setShippingCostInMicros(0)
            .build();

        // One item with quantity 1 and the transaction's full price; the SKU is gameId as text,
        // and a null gameName or source is passed along as is or turned into "null" by the
        // concatenation.
        myTrans.addItem(new Transaction.Item.Builder("" + gameId, "" + gameName, priceInCents * 10000, 1)
            .setProductCategory(source).build());

        Tracker myTracker = EasyTracker.getTracker();
        myTracker.sendTransaction(myTrans);

        ALLog.d("GFTracker", "TRANSACTION: id:" + transactionId + " priceInCents:" + priceInCents + " item-gameid" + gameId + " item-name" + gameName + ", item-productcategory: " + source);
    }

    public static void trackEvent(Context context, String category, String action, String label, long value) {
        ALLog.d("GFTracker", "EVENT: " + category + "," + action + "," + label + "," + value);
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getTracker().sendEvent(category, action, label, value);
    }

    public static void trackGameFinderView(Context context, String view1, String view2, String action, String filterSource, String filterName, String filterValue) {
        // For example, ("games", "list", "filter", "menu", "genre", "puzzle") sends the page
        // "/games/list/filter/menu/genre/puzzle/".
        GFTracker.trackView(context, "/" + view1 + "/" + view2 + "/" + action + "/" + filterSource + "/" + filterName + "/" + filterValue + "/");
    }

    public static void trackView(Context context, String msg) {
        ALLog.d("GFTracker", "PAGE: " + msg);
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getTracker().sendView(msg);
    }
}
