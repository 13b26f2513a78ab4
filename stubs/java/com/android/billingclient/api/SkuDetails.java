// Stand-in for the Google Play Billing Library, written for this project; it does only what the app calls.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public final class SkuDetails {
    private final String sku;
    private final String type;
    private final String title;
    private final String price;

    SkuDetails(String sku, String type, String title, String price) {
        this.sku = sku;
        this.type = type;
        this.title = title;
        this.price = price;
    }

    @NonNull
    public String getSku() {
        return sku;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    @NonNull
    public String getPrice() {
        return price;
    }

    String getType() {
        return type;
    }
}
