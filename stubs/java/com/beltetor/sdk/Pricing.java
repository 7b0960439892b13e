package com.beltetor.sdk;

/**
 * Stand-in for the GetJar SDK's pricing request: the base price that localization works from.
 */
public class Pricing {
    final int mBasePrice;

    public Pricing(int basePrice) {
        mBasePrice = basePrice;
    }
}
