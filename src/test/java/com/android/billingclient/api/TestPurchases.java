package com.android.billingclient.api;

/** Test-only access to the billing stand-in's held purchases: the one way to be "paid". */
public final class TestPurchases {
    public static void add(String sku, String skuType, String token, boolean acknowledged) {
        BillingClient.heldPurchases.add(new Purchase(sku, skuType, token, acknowledged));
    }

    public static void clear() {
        BillingClient.heldPurchases.clear();
    }
}
