/*
 * Each language keeps a fixed number that is stored as a preference.
 */
package com.torbenor.petitbac.enums;

/**
 * Languages the game offers. The value is saved as the PREFERRED_LANGUAGE preference, where -1 means none.
 */
public enum HWMLanguageIdentifier {
    HWMLanguageFrench(0),
    HWMLanguageEnglish(1),
    HWMLanguageBritishEnglish(2),
    HWMLanguageAmericanEnglish(3),
    HWMLanguageDeutsch(4),
    HWMLanguageItalian(5),
    HWMLanguageSpanish(6),
    HWMLanguageEuropeanSpanish(7),
    HWMLanguageAmericanSpanish(8),
    HWMLanguagePortuguese(9),
    HWMLanguageRussian(10),
    HWMLanguageBelgian(11),
    HWMLanguageSwiss(12),
    HWMLanguageFrenchCanadian(13),
    HWMLanguageEnglishCanadian(14),
    HWMLanguageAustralian(15),
    HWMLanguageSingaporean(16),
    HWMLanguageNewZealand(17),
    HWMLanguageSrpski(18),
    HWMLanguageNorsk(19);

    /**
     * Equals the ordinal for every constant, 0 to 19; saved preferences hold these numbers, so
     * renumbering would change what stored values mean.
     */
    public int value;

    HWMLanguageIdentifier(int value) {
        this.value = value;
    }
}
