/*
 * Thin wrapper over one MixpanelAPI instance covering events, super properties, people properties,
 * charges and user identity. initialize must be called first, because every other method uses the
 * mixpanel field, which is null until then.
 */
package com.torbenor.petitbac.voodoo.io.voodoo.analytics;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsService {
    private MixpanelAPI mixpanel;

    public void initialize(String token, Context context) {
        this.mixpanel = MixpanelAPI.getInstance(context, token);
    }

    public void trackEvent(String eventName, JSONObject properties) {
        this.mixpanel.track(eventName, properties);
    }

    /**
     * JSONObject.put throws JSONException for values such as a NaN or infinite number, and that is
     * rethrown unchecked without its cause.
     */
    public void registerSuperProperty(String propertyName, Object value) {
        JSONObject property = new JSONObject();
        try {
            property.put(propertyName, value);
        } catch (JSONException e) {
            throw new RuntimeException("Unable to register super property !");
        }
        this.mixpanel.registerSuperProperties(property);
    }

    public void setUserProperty(String propertyName, Object value) {
        // Null values are skipped instead of sent, so a property cannot be cleared through this
        // method.
        if (value != null) {
            this.mixpanel.getPeople().set(propertyName, value);
        }
    }

    public void incrementUserProperty(String propertyName, double amount) {
        this.mixpanel.getPeople().increment(propertyName, amount);
    }

    public void trackCharge(double netProceeds) {
        // Records the charge with no extra properties.
        this.mixpanel.getPeople().trackCharge(netProceeds, null);
    }

    /**
     * For a new account, userId is aliased to the current distinct id and identify keeps that id;
     * otherwise identify switches straight to userId. isNewAccount must not be null, since it is
     * unboxed.
     */
    public void identityUser(String userId, Boolean isNewAccount) {
        if (isNewAccount) {
            this.mixpanel.alias(userId, this.mixpanel.getDistinctId());
            this.mixpanel.identify(this.mixpanel.getDistinctId());
        } else {
            this.mixpanel.identify(userId);
        }
    }

    public void logOutUser() {
        // Queued data is flushed before reset so it still goes out under the old identity; then a
        // fresh random UUID is identified so later events are not tied to the logged-out user.
        this.mixpanel.flush();
        this.mixpanel.reset();
        this.mixpanel.identify(UUID.randomUUID().toString());
    }

}
