// Stand-in for the Google Play Billing Library, written for this project; it does only what the app calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A billing client that always connects, sells nothing, and reports the purchases it holds. */
public final class BillingClient {
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 7;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** Purchases the user owns; empty at the start. Only same-package test code may add to it. */
    static final List<Purchase> heldPurchases = new CopyOnWriteArrayList<>();

    /**
     * Fixed catalogue in place of Play's product list; querySkuDetailsAsync answers only from
     * these three, matching both SKU and type.
     */
    private static final List<SkuDetails> PRODUCTS = Arrays.asList(
            new SkuDetails("lifetime_membership", SkuType.INAPP, "Lifetime Membership", "$9.99"),
            new SkuDetails("monthly", SkuType.SUBS, "Monthly Subscription", "$0.99"),
            new SkuDetails("yearly", SkuType.SUBS, "Yearly Subscription", "$7.99"));

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    @NonNull
    public static Builder newBuilder(@NonNull Context context) {
        // The context is ignored here; the real builder keeps it to bind to the Play service.
        return new Builder();
    }

    public void startConnection(@NonNull final BillingClientStateListener stateListener) {
        mainHandler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(@NonNull SkuDetailsParams params, @NonNull final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            for (SkuDetails details : PRODUCTS) {
                if (details.getSku().equals(sku) && details.getType().equals(params.getType())) found.add(details);
            }
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public void queryPurchasesAsync(@NonNull String skuType, @NonNull final PurchasesResponseListener responseListener) {
        final List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : heldPurchases) {
            if (purchase.getSkuType().equals(skuType)) found.add(purchase.copy());
        }
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    /** Nothing can be bought here: the flow ends as if the user backed out of it. */
    @NonNull
    public BillingResult launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params) {
        final BillingResult result = new BillingResult(BillingResponseCode.USER_CANCELED);
        mainHandler.post(() -> listener.onPurchasesUpdated(result, null));
        return result;
    }

    public void acknowledgePurchase(@NonNull AcknowledgePurchaseParams params, @NonNull final AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : heldPurchases) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                purchase.setAcknowledged();
                code = BillingResponseCode.OK;
            }
        }
        final BillingResult result = new BillingResult(code);
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        @NonNull
        public Builder setListener(@NonNull PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        @NonNull
        public Builder enablePendingPurchases() {
            // Does nothing here, whereas the real builder turns on support for pending purchases.
            return this;
        }

        @NonNull
        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }
}
