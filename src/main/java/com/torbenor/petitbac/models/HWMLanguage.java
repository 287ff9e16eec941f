/*
 * Plain holder for a language's display name, code, identifier and availability.
 */
package com.torbenor.petitbac.models;

import com.torbenor.petitbac.enums.HWMLanguageIdentifier;

public class HWMLanguage {
    public String name;
    public String lang;
    public boolean isAvailable;
    public HWMLanguageIdentifier languageIdentifier;

    /**
     * The identifier is the second argument, before lang, which differs from the field order.
     */
    public HWMLanguage(String name, HWMLanguageIdentifier identifier, String lang, boolean isAvailable) {
        this.name = name;
        this.lang = lang;
        this.isAvailable = isAvailable;
        this.languageIdentifier = identifier;
    }
}
