package com.beltetor.sdk.listener;

import com.beltetor.sdk.RecommendedPrices;

/**
 * Stand-in for the GetJar SDK's price localization callback.
 */
public interface RecommendedPricesListener {
    void recommendedPricesEvent(RecommendedPrices prices);
}
