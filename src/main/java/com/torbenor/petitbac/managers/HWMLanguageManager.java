/*
 * Chooses, stores and applies the app's language from a fixed table of twenty entries, each
 * pairing an identifier with a short code and an availability flag. init must run first, because
 * it keeps the Context that setLanguage later hands to HWMLocaleManager; it then restores the
 * saved choice or derives one from the device locale. Every path that picks a language goes
 * through setPreferredLanguage. That method writes an identifier value under PREFERRED_LANGUAGE in
 * HWMUserPreferences, substitutes a fallback when the pick is unavailable, and can read the value
 * back through getPreferredLanguage to apply it. setLanguage copies the code onto the Parse
 * current user and switches the locale to a base language code.
 */
package com.torbenor.petitbac.managers;

import android.content.Context;
import android.content.res.Resources;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.parse.ParseInstallation;
import com.torbenor.petitbac.enums.HWMLanguageIdentifier;
import com.torbenor.petitbac.models.HWMLanguage;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.utility.HWMLocaleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HWMLanguageManager {

    /**
     * Created on the first getInstance call, with no locking.
     */
    private static HWMLanguageManager instance;
    /**
     * Built once by getAllLanguages and then shared by every lookup; it stays null until the first
     * lookup.
     */
    private List<HWMLanguage> languages;
    /**
     * Set only by init, and passed on by setLanguage, so it is null if init has not run.
     */
    private Context context;

    public static HWMLanguageManager getInstance() {
        if (instance == null) {
            instance = new HWMLanguageManager();
        }
        return instance;
    }

    public void init(Context context) {

        this.context = context;
        initPreferredLanguage();

    }

    public void initPreferredLanguage() {

        getAllLanguages();

        // -1 means nothing has been saved yet. A stored generic Spanish value is also re-derived
        // from the device locale, because that entry is not available and getPreferredLanguage
        // would otherwise turn it into American English.
        int preferredLanguage = HWMUserPreferences.getInstance().getInt("PREFERRED_LANGUAGE", -1);

        if (preferredLanguage == -1 || preferredLanguage == HWMLanguageIdentifier.HWMLanguageSpanish.value) {
            setDefaultLanguage();
        } else {
            // Values that match no available entry also end up here, and getPreferredLanguage
            // resolves them to the American English entry.
            setLanguage(getPreferredLanguage());
        }

    }

    /**
     * The lang field holds a language code for some entries and a country or compound code for
     * regional ones, such as us, be or es_sa. setDefaultLanguage compares country codes against
     * these, and localizedLocale later reduces them to a base language.
     */
    private List<HWMLanguage> getAllLanguages() {

        if (languages == null) {

            languages = new ArrayList<>();

            languages.add(new HWMLanguage("France", HWMLanguageIdentifier.HWMLanguageFrench, "fr", true));
            languages.add(new HWMLanguage("English", HWMLanguageIdentifier.HWMLanguageEnglish, "en", false));
            languages.add(new HWMLanguage("United Kingdom", HWMLanguageIdentifier.HWMLanguageBritishEnglish, "uk", false));
            languages.add(new HWMLanguage("United States", HWMLanguageIdentifier.HWMLanguageAmericanEnglish, "us", true));
            languages.add(new HWMLanguage("Deutschland", HWMLanguageIdentifier.HWMLanguageDeutsch, "de", true));
            languages.add(new HWMLanguage("Italia", HWMLanguageIdentifier.HWMLanguageItalian, "it", true));
            languages.add(new HWMLanguage("España", HWMLanguageIdentifier.HWMLanguageSpanish, "es", false));
            languages.add(new HWMLanguage("España (Europa)", HWMLanguageIdentifier.HWMLanguageEuropeanSpanish, "es_es", true));
            languages.add(new HWMLanguage("España (Sudamérica)", HWMLanguageIdentifier.HWMLanguageAmericanSpanish, "es_sa", true));
            languages.add(new HWMLanguage("Portugal", HWMLanguageIdentifier.HWMLanguagePortuguese, "pt", false));
            languages.add(new HWMLanguage("Россия", HWMLanguageIdentifier.HWMLanguageRussian, "ru", false));
            languages.add(new HWMLanguage("Belgique", HWMLanguageIdentifier.HWMLanguageBelgian, "be", false));
            languages.add(new HWMLanguage("Suisse", HWMLanguageIdentifier.HWMLanguageSwiss, "ch", false));
            languages.add(new HWMLanguage("Canada FR", HWMLanguageIdentifier.HWMLanguageFrenchCanadian, "ca_fr", false));
            languages.add(new HWMLanguage("Canada EN", HWMLanguageIdentifier.HWMLanguageEnglishCanadian, "ca_en", false));
            languages.add(new HWMLanguage("Australia", HWMLanguageIdentifier.HWMLanguageAustralian, "au", false));
            languages.add(new HWMLanguage("Singapore", HWMLanguageIdentifier.HWMLanguageSingaporean, "sg", true));
            languages.add(new HWMLanguage("New Zealand", HWMLanguageIdentifier.HWMLanguageNewZealand, "nz", false));
            languages.add(new HWMLanguage("Srbija", HWMLanguageIdentifier.HWMLanguageSrpski, "sr", false));
            languages.add(new HWMLanguage("Norge", HWMLanguageIdentifier.HWMLanguageNorsk, "no", false));
        }

        return languages;

    }

    /**
     * Returns a new filtered list on each call, in table order. With the current flags it has
     * seven entries: French, United States, German, Italian, both Spanish variants and Singapore.
     */
    public List<HWMLanguage> getAvailableLanguages() {

        List<HWMLanguage> languages = new ArrayList<>();

        for (HWMLanguage language : getAllLanguages()) {
            if (language.isAvailable) {
                languages.add(language);
            }
        }

        return languages;

    }

    /**
     * Searches the full table, unavailable entries included, and returns null when the identifier
     * is absent.
     */
    public String getLangOfLanguage(HWMLanguageIdentifier languageIdentifier) {

        for (HWMLanguage hwmLanguage : getAllLanguages()) {
            if (hwmLanguage.languageIdentifier == languageIdentifier) {
                return hwmLanguage.lang;
            }
        }

        return null;

    }

    private void setDefaultLanguage() {

        // Only the first system locale is used, and both parts are lowercased to match the table
        // codes. Locale.getCountry returns an empty string when no country is set, so such locales
        // reach the country branches below with an empty country rather than null.
        LocaleListCompat localeList = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());

        if (localeList.size() > 0) {
            Locale locale = localeList.get(0);
            if (locale != null) {
                setDefaultLanguage(locale.getLanguage().toLowerCase(), locale.getCountry().toLowerCase());
            }
        }

    }

    /**
     * Identifiers missing from the table count as unavailable, so setPreferredLanguage stores the
     * fallback for them.
     */
    private boolean isLanguageAvailable(HWMLanguageIdentifier languageIdentifier) {

        for (HWMLanguage hwmLanguage : getAllLanguages()) {
            if (hwmLanguage.languageIdentifier == languageIdentifier) {
                return hwmLanguage.isAvailable;
            }
        }

        return false;

    }

    /**
     * Maps a lowercase language and country pair to an identifier and applies it at once. The
     * two-argument setPreferredLanguage falls back to American English, so unavailable picks such
     * as en-au, fr-be or hr are stored as American English. A language with no branch and no
     * available match, such as ja, saves and applies nothing.
     */
    private void setDefaultLanguage(String lang, String country) {

        if (lang != null) {

            if (lang.equals(getLangOfLanguage(HWMLanguageIdentifier.HWMLanguageEnglish))) {

                if (country != null) {

                    // The country is compared with table codes, so en with us gives American
                    // English. ca is tested as a literal because the Canadian entries hold ca_en
                    // and ca_fr.
                    if (country.equals(getLangOfLanguage(HWMLanguageIdentifier.HWMLanguageAmericanEnglish))) {
                        setPreferredLanguage(HWMLanguageIdentifier.HWMLanguageAmericanEnglish, true);
                    } else if (country.equals(getLangOfLanguage(HWMLanguageIdentifier.HWMLanguageBritishEnglish))) {
                        setPreferredLanguage(HWMLanguageIdentifier.HWMLanguageBritishEnglish, true);
                    } else if (country.equals("ca")) {
                        setPreferredLanguage(HWMLanguageIdentifier.HWMLanguageEnglishCanadian, true);
                    } else if (country.equals(getLangOfLanguage(HWMLanguageIdentifier.HWMLanguageAustralian))) {
                        setPreferredLanguage(HWMLanguageIdentifier.HWMLanguageAustralian, true);
                    } else if (country.equals(getLangOfLanguage(HWMLanguageIdentifier.HWMLanguageSingaporean))) {
                        setPreferredLanguage(HWMLanguageIdentifier.HWMLanguageSingaporean, true);
                    }  else if (country.equals(getLangOfLanguage(HWMLanguageIdentifier.HWMLanguageNewZealand))) {
                        setPreferredLanguage(HWMLanguageIdentifier.HWMLanguageNewZealand, true);
                    } else setPreferredLanguage(getDefaultEnglishLanguageIdentifier(), true);

                } else setPreferredLanguage(getDefaultEnglishLanguageIdentifier(), true);

            } else if (lang.equals(getLangOfLanguage(HWMLanguageIdentifier.HWMLanguageFrench))) {

                if (country != null) {

                    if (country.equals(getLangOfLanguage(HWMLanguageIdentifier.HWMLanguageBelgian))) {
                        setPreferredLanguage(HWMLanguageIdentifier.HWMLanguageBelgian, true);
                    } else if (country.equals(getLangOfLanguage(HWMLanguageIdentifier.HWMLanguageSwiss))) {
                        setPreferredLanguage(HWMLanguageIdentifier.HWMLanguageSwiss, true);
                    } else if (country.equals("ca")) {
                        setPreferredLanguage(HWMLanguageIdentifier.HWMLanguageFrenchCanadian, true);
                    } else if (country.equals(getLangOfLanguage(HWMLanguageIdentifier.HWMLanguageAustralian))) {
                        // Picks the same default French identifier as the final else.
                        setPreferredLanguage(getDefaultFrenchLanguageIdentifier(), true);
                    }
                    else setPreferredLanguage(getDefaultFrenchLanguageIdentifier(), true);

                } else setPreferredLanguage(getDefaultFrenchLanguageIdentifier(), true);

            } else if (lang.equals(getLangOfLanguage(HWMLanguageIdentifier.HWMLanguageSpanish))) {

                // A null or es country gives European Spanish. Any other country, including the
                // empty one from a system locale without a country, gives American Spanish; for
                // example, es-mx picks the American variant.
                if ((country != null && country.equals(getLangOfLanguage(HWMLanguageIdentifier.HWMLanguageSpanish))) || country == null) {
                    setPreferredLanguage(HWMLanguageIdentifier.HWMLanguageEuropeanSpanish, true);
                } else {
                    setPreferredLanguage(HWMLanguageIdentifier.HWMLanguageAmericanSpanish, true);
                }

            }
            else if (lang.equals("hr")) {
                setPreferredLanguage(HWMLanguageIdentifier.HWMLanguageSrpski, true);
            }
            else if (lang.equals("nb")) {
                setPreferredLanguage(HWMLanguageIdentifier.HWMLanguageNorsk, true);
            }
            else {
                // Covers the remaining languages by matching lang against available entries only,
                // so de selects German and it selects Italian.
                for (HWMLanguage hwmLanguage : getAllLanguages()) {
                    if (hwmLanguage.isAvailable) {
                        if (hwmLanguage.lang.equals(lang)) {
                            setPreferredLanguage(hwmLanguage.languageIdentifier,true);
                        }
                    }
                }
            }

        }

    }

    /**
     * Reads the Parse installation's localeIdentifier, splits it on hyphens and passes the
     * lowercased parts to setDefaultLanguage. en-GB becomes (en, gb), and a bare fr gives a null
     * country, which takes the default French branch.
     */
    public void setDefaultInstallationLanguage() {

        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        if (installation != null) {
            String localeIdentifier = installation.getString("localeIdentifier");
            if (localeIdentifier != null) {
                String[] splittedLocaleIdentifier = localeIdentifier.split("-");
                if (splittedLocaleIdentifier.length >= 1) {
                    if (splittedLocaleIdentifier[0] != null) {
                        String lang = null;
                        String country = null;
                        lang = splittedLocaleIdentifier[0].toLowerCase();
                        if (splittedLocaleIdentifier.length >= 2) {
                            if (splittedLocaleIdentifier[1] != null) {
                                country = splittedLocaleIdentifier[1].toLowerCase();
                            }
                        }
                        setDefaultLanguage(lang, country);
                    }
                }
            }
        }

    }

    /**
     * Also serves as the fallback for the two-argument setPreferredLanguage.
     */
    public HWMLanguageIdentifier getDefaultEnglishLanguageIdentifier() {
        return HWMLanguageIdentifier.HWMLanguageAmericanEnglish;
    }

    private HWMLanguageIdentifier getDefaultFrenchLanguageIdentifier() {
        return HWMLanguageIdentifier.HWMLanguageFrench;
    }

    public void setPreferredLanguage(HWMLanguageIdentifier language, boolean changeLocale) {
       setPreferredLanguage(language, changeLocale, getDefaultEnglishLanguageIdentifier());
    }

    /**
     * Saves a preferred language.
     *
     * @param language        Identifier for the language selected.
     * @param changeLocale    Set to true to apply the saved language as the current locale, else set to false
     * @param fallbackLanguage Identifier saved instead when the selected language is not available.
     *
     */
    public void setPreferredLanguage(HWMLanguageIdentifier language, boolean changeLocale, HWMLanguageIdentifier fallbackLanguage) {


        // The fallback is stored without its own availability check, so an unavailable fallback is
        // later turned into American English by getPreferredLanguage.
        HWMUserPreferences.getInstance().saveInt("PREFERRED_LANGUAGE", isLanguageAvailable(language) ? language.value : fallbackLanguage.value);

        if (changeLocale) {
            // Reads the saved value back instead of using the argument, so the applied language is
            // the one actually stored, including a substituted fallback.
            setLanguage(getPreferredLanguage());
        }

    }

    /**
     * Searches only available entries, so -1, an unavailable value and an unknown value all give
     * the American English entry from getDefaultLanguage.
     */
    public HWMLanguage getPreferredLanguage() {

        int preferredLanguage = HWMUserPreferences.getInstance().getInt("PREFERRED_LANGUAGE", -1);

        for (HWMLanguage hwmLanguage : getAvailableLanguages()) {
            if (hwmLanguage.languageIdentifier.value == preferredLanguage) {
                return hwmLanguage;
            }
        }

        return getDefaultLanguage();

    }

    private HWMLanguage getDefaultLanguage() {

        for (HWMLanguage hwmLanguage : getAllLanguages()) {
            if (hwmLanguage.languageIdentifier.value == HWMLanguageIdentifier.HWMLanguageAmericanEnglish.value) {
                return hwmLanguage;
            }
        }

        return null;

    }

    public void setLanguage(HWMLanguage language) {

        // The user's language field is written and pinned locally only when it is missing or
        // different. With no current user, only the locale changes.
        HWMUser currentUser = HWMUser.getParseCurrentUser();

        if (currentUser != null) {
            if (!currentUser.has("language") || !currentUser.getString("language").equals(language.lang)) {
                currentUser.put("language", language.lang);
                currentUser.pinInBackground();
            }
        }

        HWMLocaleManager.setNewLocale(context, localizedLocale(language));

    }

    /**
     * Reverses getLangOfLanguage over the full table, unavailable entries included. fr_fr is
     * accepted as an alias for French, and null or unknown codes give American English.
     */
    public HWMLanguageIdentifier getLanguageIdentifierOfLang(String lang) {

        if (lang == null) return HWMLanguageIdentifier.HWMLanguageAmericanEnglish;

        if (lang.equals("fr_fr")) {
            return HWMLanguageIdentifier.HWMLanguageFrench;
        }

        for (HWMLanguage hwmLanguage : getAllLanguages()) {
            if (hwmLanguage.lang.equals(lang)) {
                return hwmLanguage.languageIdentifier;
            }
        }

        return HWMLanguageIdentifier.HWMLanguageAmericanEnglish;

    }

    /**
     * Reduces regional codes to the base language passed to HWMLocaleManager, so es_sa becomes es
     * and us becomes en. Identifiers outside the switch keep their table code, such as de, ru or
     * no.
     */
    private String localizedLocale(HWMLanguage language) {

        String l = language.lang;
        switch (language.languageIdentifier) {
            case HWMLanguageFrench:
            case HWMLanguageBelgian:
            case HWMLanguageSwiss:
            case HWMLanguageFrenchCanadian:
                l = "fr";
                break;
            case HWMLanguageEnglish:
            case HWMLanguageBritishEnglish:
            case HWMLanguageAmericanEnglish:
            case HWMLanguageAustralian:
            case HWMLanguageEnglishCanadian:
            case HWMLanguageSingaporean:
            case HWMLanguageNewZealand:
                l = "en";
                break;
            case HWMLanguageSpanish:
            case HWMLanguageEuropeanSpanish:
            case HWMLanguageAmericanSpanish:
                l = "es";
                break;
        }
        return l;
    }

}
