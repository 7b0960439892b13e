package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google Analytics v2's e-commerce transaction and its items (analytics service). */
public class Transaction {
    final String mTransactionId;
    final long mTotalCostInMicros;
    final String mAffiliation;
    final long mTotalTaxInMicros;
    final long mShippingCostInMicros;
    final List<Item> mItems = new ArrayList<Item>();

    private Transaction(Builder builder) {
        mTransactionId = builder.mTransactionId;
        mTotalCostInMicros = builder.mTotalCostInMicros;
        mAffiliation = builder.mAffiliation;
        mTotalTaxInMicros = builder.mTotalTaxInMicros;
        mShippingCostInMicros = builder.mShippingCostInMicros;
    }

    public void addItem(Item item) {
        mItems.add(item);
    }

    public static class Builder {
        private final String mTransactionId;
        private final long mTotalCostInMicros;
        private String mAffiliation;
        private long mTotalTaxInMicros;
        private long mShippingCostInMicros;

        public Builder(String transactionId, long totalCostInMicros) {
            mTransactionId = transactionId;
            mTotalCostInMicros = totalCostInMicros;
        }

        public Builder setAffiliation(String affiliation) {
            mAffiliation = affiliation;
            return this;
        }

        public Builder setTotalTaxInMicros(long totalTaxInMicros) {
            mTotalTaxInMicros = totalTaxInMicros;
            return this;
        }

        public Builder setShippingCostInMicros(long shippingCostInMicros) {
            mShippingCostInMicros = shippingCostInMicros;
            return this;
        }

        public Transaction build() {
            return new Transaction(this);
        }
    }

    public static class Item {
        final String mSku;
        final String mName;
        final long mPriceInMicros;
        final long mQuantity;
        final String mProductCategory;

        private Item(Builder builder) {
            mSku = builder.mSku;
            mName = builder.mName;
            mPriceInMicros = builder.mPriceInMicros;
            mQuantity = builder.mQuantity;
            mProductCategory = builder.mProductCategory;
        }

        public static class Builder {
            private final String mSku;
            private final String mName;
            private final long mPriceInMicros;
            private final long mQuantity;
            private String mProductCategory;

            public Builder(String sku, String name, long priceInMicros, long quantity) {
                mSku = sku;
                mName = name;
                mPriceInMicros = priceInMicros;
                mQuantity = quantity;
            }

            public Builder setProductCategory(String productCategory) {
                mProductCategory = productCategory;
                return this;
            }

            public Item build() {
                return new Item(this);
            }
        }
    }
}
