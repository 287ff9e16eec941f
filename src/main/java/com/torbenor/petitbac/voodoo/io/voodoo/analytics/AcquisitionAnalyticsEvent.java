/*
 * Holds only an event name, which AcquisitionAnalyticsService.trackEvents forwards to Tenjin.
 */
package com.torbenor.petitbac.voodoo.io.voodoo.analytics;

public class AcquisitionAnalyticsEvent {
    private String name;

    public AcquisitionAnalyticsEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
