package com.beltetor.sdk;

/**
 * Stand-in for the GetJar SDK's consumable product: a product that can be bought again and again.
 */
public class ConsumableProduct extends Product {
    public ConsumableProduct(String productId, String productName, String productDescription, int amount) {
        super(productId, productName, productDescription, amount);
    }
}
