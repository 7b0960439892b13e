package com.beltetor.sdk;

import com.beltetor.sdk.listener.RecommendedPricesListener;

import java.util.List;

/**
 * Stand-in for the GetJar SDK's price localization. There is no regional price data here, so this
 * stand-in makes its own rule: the recommended price is the base price rounded up to a multiple of
 * 5. The answer comes on a background thread, as from the service.
 */
public class Localization {
    private static final int PRICE_STEP = 5;

    public Localization(GetJarContext context) {
    }

    public void getRecommendedPricesAsync(List<Pricing> pricings, final RecommendedPricesListener listener) {
        final RecommendedPrices prices = new RecommendedPrices();
        for (Pricing pricing : pricings) {
            prices.put(pricing, (pricing.mBasePrice + PRICE_STEP - 1) / PRICE_STEP * PRICE_STEP);
        }
        new Thread(() -> listener.recommendedPricesEvent(prices), "GetJar localization").start();
    }
}
