/*
 * Sends acquisition events and purchase transactions to Tenjin. initialize obtains the Tenjin
 * instance for the token, connects it and sets isInitialized; both tracking methods throw a
 * RuntimeException until that has happened.
 */
package com.torbenor.petitbac.voodoo.io.voodoo.analytics;

import android.content.Context;

import com.tenjin.android.TenjinSDK;

public class AcquisitionAnalyticsService {
    private Boolean isInitialized = false;
    private TenjinSDK tenjin;

    public void initialize(String token, Context context) {
        tenjin = TenjinSDK.getInstance(context, token);
        tenjin.connect();
        isInitialized = true;
    }

    public void trackEvents(AcquisitionAnalyticsEvent event) {
        if (!isInitialized) {
            throw new RuntimeException("Attempting to call an acquisition analytics operation without initializing service!");
        }

        // Only the event's name is sent; a null event fails here with a NullPointerException.
        tenjin.eventWithName(event.getName());
    }

    public void trackTransaction(AcquisitionAnalyticsTransaction transaction) {
        if (!isInitialized) {
            throw new RuntimeException("Attempting to call an acquisition analytics operation without initializing service!");
        }

        // Passes the transaction's four fields in the order product name, currency code, quantity,
        // unit price.
        tenjin.transaction(transaction.getProductName(), transaction.getCurrencyCode(), transaction.getQuantity(), transaction.getUnitPrice());
    }

}
