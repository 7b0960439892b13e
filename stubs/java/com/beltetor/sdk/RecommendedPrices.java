package com.beltetor.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the GetJar SDK's answer to a price localization: the recommended price of each
 * Pricing that was asked for.
 */
public class RecommendedPrices {
    private final Map<Pricing, Integer> mPrices = new HashMap<Pricing, Integer>();

    RecommendedPrices() {
    }

    void put(Pricing pricing, int price) {
        mPrices.put(pricing, price);
    }

    /** The recommended price of the pricing, or null if it was not asked for. */
    public Integer getRecommendedPrice(Pricing pricing) {
        return mPrices.get(pricing);
    }
}
