package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

/** Stand-in for the Play Billing purchase: one SKU, a state and a token. */
public class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String sku;
    private final int state;
    private final String token;

    Purchase(String sku, int state, String token) {
        this.sku = sku;
        this.state = state;
        this.token = token;
    }

    public int getPurchaseState() {
        return state;
    }

    public String getPurchaseToken() {
        return token;
    }

    /**
     * Always exactly one SKU here, while a Play Billing purchase can hold several.
     */
    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(sku));
    }
}
