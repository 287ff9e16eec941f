package com.gameanalytics.sdk;

import android.util.Log;

/** Stand-in for the GameAnalytics SDK: the calls the game makes, logged and sent nowhere. */
public class GameAnalytics {
    private static final String TAG = "GameAnalytics";

    public static void configureUserId(String userId) {
        Log.d(TAG, "user " + userId);
    }

    public static void addDesignEvent(String eventId) {
        Log.d(TAG, "design " + eventId);
    }

    public static void addBusinessEvent(String currency, int amount, String itemType, String itemId, String cartType,
                                        String receipt, String store, String signature) {
        Log.d(TAG, "business " + itemType + " " + amount + " " + currency);
    }
}
