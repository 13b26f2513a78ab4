// Stand-in for the Google Play Billing Library, written for this project; it does only what the app calls.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/** One owned product. Only same-package test code can create one (see BillingClient.heldPurchases). */
public final class Purchase {
    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String sku;
    private final String skuType;
    private final String purchaseToken;
    private final int purchaseState;
    private volatile boolean acknowledged;

    Purchase(String sku, String skuType, String purchaseToken, boolean acknowledged) {
        this(sku, skuType, purchaseToken, PurchaseState.PURCHASED, acknowledged);
    }

    Purchase(String sku, String skuType, String purchaseToken, int purchaseState, boolean acknowledged) {
        this.sku = sku;
        this.skuType = skuType;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    @NonNull
    public String getPurchaseToken() {
        return purchaseToken;
    }

    @NonNull
    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(sku);
        return skus;
    }

    String getSkuType() {
        return skuType;
    }

    void setAcknowledged() {
        acknowledged = true;
    }

    /** A snapshot for a query answer, so later acknowledgement does not change what the app was given. */
    Purchase copy() {
        return new Purchase(sku, skuType, purchaseToken, purchaseState, acknowledged);
    }
}
