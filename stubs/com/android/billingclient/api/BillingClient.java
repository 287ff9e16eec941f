/*
 * Answers every billing call from static in-memory maps and posts each callback to the main
 * looper, so results arrive only after the test runs that looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Play Billing client. It answers unpaid: the connection succeeds and products
 * are priced from the catalogue below, but a purchase flow ends in USER_CANCELED and nothing is
 * owned, unless a test's own call to setTestPurchase has made a purchase of that SKU, which then
 * goes through onPurchasesUpdated and consumeAsync as a real one would.
 */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final Map<String, String> CATALOGUE = new HashMap<>();
    private static final Map<String, Purchase> purchases = new HashMap<>();

    static {
        String[][] prices = {{"flspecialoffer", "$4.99"}, {"flspecialoffer2", "$4.99"}, {"flspecialoffer3", "$4.99"},
                {"flpremium", "$2.99"}, {"fc100", "$0.99"}, {"fc550", "$4.99"}, {"fc1200", "$9.99"},
                {"fc3200", "$24.99"}, {"fc13000", "$99.99"}};
        for (String[] price : prices) CATALOGUE.put(price[0], price[1]);
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: makes the next flow for this SKU end in a purchase. Null clears all. */
    public static void setTestPurchase(String sku) {
        if (sku == null) purchases.clear();
        else purchases.put(sku, new Purchase(sku, Purchase.PurchaseState.PURCHASED, UUID.randomUUID().toString()));
    }

    /**
     * The context is ignored here.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub, unlike the real builder, which records that pending purchases
         * are supported.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            String price = CATALOGUE.get(sku.substring(sku.lastIndexOf('.') + 1));
            if (price != null) details.add(new SkuDetails(sku, price));
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase = purchases.get(params.skuDetails.getSku());
        BillingResult result = new BillingResult(purchase == null ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK);
        List<Purchase> list = purchase == null ? null : new ArrayList<>(List.of(purchase));
        handler.post(() -> listener.onPurchasesUpdated(result, list));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        // The SKU type is ignored: every test purchase is returned, whatever its type.
        List<Purchase> owned = new ArrayList<>(purchases.values());
        handler.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean owned = purchases.values().removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        handler.post(() -> responseListener.onConsumeResponse(
                new BillingResult(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken));
    }
}
