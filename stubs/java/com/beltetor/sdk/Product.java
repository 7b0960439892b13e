package com.beltetor.sdk;

/**
 * Stand-in for the GetJar SDK's product: id, name, description and price in GetJar gold.
 */
public class Product {
    private final String mProductId;
    private final String mProductName;
    private final String mProductDescription;
    private final long mAmount;

    Product(String productId, String productName, String productDescription, long amount) {
        mProductId = productId;
        mProductName = productName;
        mProductDescription = productDescription;
        mAmount = amount;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getProductName() {
        return mProductName;
    }

    public String getProductDescription() {
        return mProductDescription;
    }

    public long getAmount() {
        return mAmount;
    }
}
