package com.torbenor.petitbac.utility;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Wraps contexts in the language HWMLanguageManager applies. The language is kept for the device,
 * since activities attach their context before any user is known.
 */
public class HWMLocaleManager {

    private static final String PREFERENCES = "HWMLocale";
    private static final String LANGUAGE_KEY = "language";

    public static Context setLocale(Context context) {
        String lang = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(LANGUAGE_KEY, null);
        return lang == null ? context : updateResources(context, lang);
    }

    public static Context setNewLocale(Context context, String lang) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(LANGUAGE_KEY, lang).apply();
        return updateResources(context, lang);
    }

    private static Context updateResources(Context context, String lang) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(lang));
        return context.createConfigurationContext(configuration);
    }
}
