package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics v2's Tracker (analytics service): it records each hit it sends
 * (see EasyTracker.hits()). A custom dimension goes with the next hit sent, as in v2.
 */
public class Tracker {
    final List<Map<String, String>> mHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Map<String, String> mNextHit = new LinkedHashMap<String, String>();

    Tracker() {
    }

    synchronized void startSession() {
        mNextHit.put("session", "start");
    }

    public synchronized void setCustomDimension(int index, String value) {
        mNextHit.put("dimension" + index, value);
    }

    public synchronized void sendView(String appScreen) {
        send(hit("appview", "screen", appScreen));
    }

    public synchronized void sendEvent(String category, String action, String label, Long value) {
        send(hit("event", "category", category, "action", action, "label", label, "value", String.valueOf(value)));
    }

    public synchronized void sendTransaction(Transaction transaction) {
        send(hit("transaction", "id", transaction.mTransactionId, "affiliation", transaction.mAffiliation,
                "totalCostInMicros", String.valueOf(transaction.mTotalCostInMicros),
                "totalTaxInMicros", String.valueOf(transaction.mTotalTaxInMicros),
                "shippingCostInMicros", String.valueOf(transaction.mShippingCostInMicros)));
        for (Transaction.Item item : transaction.mItems)
            send(hit("item", "transactionId", transaction.mTransactionId, "sku", item.mSku, "name", item.mName,
                    "priceInMicros", String.valueOf(item.mPriceInMicros), "quantity", String.valueOf(item.mQuantity),
                    "category", item.mProductCategory));
    }

    private static Map<String, String> hit(String type, String... fields) {
        Map<String, String> hit = new LinkedHashMap<String, String>();
        hit.put("type", type);
        for (int i = 0; i < fields.length; i += 2) hit.put(fields[i], fields[i + 1]);
        return hit;
    }

    /**
     * Hits stay in memory in mHits and are never dispatched, unlike v2's Tracker, which sends them
     * to Google Analytics.
     */
    private void send(Map<String, String> hit) {
        hit.putAll(mNextHit);
        mNextHit.clear();
        mHits.add(hit);
    }
}
