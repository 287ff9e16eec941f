package com.parse;

import java.util.Locale;
import java.util.UUID;

/** Stand-in for the Parse SDK installation: this device's row, with its locale filled in. */
public class ParseInstallation extends ParseObject {
    static ParseInstallation current;

    ParseInstallation() {
        super("_Installation");
    }

    public static ParseInstallation getCurrentInstallation() {
        if (current == null) {
            current = new ParseInstallation();
            Locale locale = Locale.getDefault();
            // New id per process here; the SDK keeps one stored on the device.
            current.put("installationId", UUID.randomUUID().toString());
            current.put("deviceType", "android");
            current.put("localeIdentifier", locale.getLanguage() + (locale.getCountry().isEmpty() ? "" : "-" + locale.getCountry()));
        }
        return current;
    }
}
