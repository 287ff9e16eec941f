package com.torbenor.petitbac.managers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The guest account's credentials, kept for the device in the app's private preferences. They are
 * read before anyone is logged in, so unlike HWMUserPreferences the keys carry no user id. The
 * getters return null before init or when nothing was saved.
 */
public class HWMSecureUserPreferences {

    private static final String GUEST_USERNAME = "GUEST_USERNAME";
    private static final String GUEST_PASSWORD = "GUEST_PASSWORD";

    private static HWMSecureUserPreferences instance = null;
    private SharedPreferences sharedPreferences;

    public static HWMSecureUserPreferences getInstance() {
        if (instance == null) {
            instance = new HWMSecureUserPreferences();
        }
        return instance;
    }

    public void init(Context context) {
        sharedPreferences = context.getSharedPreferences("HWMSecureUserPreferences", Context.MODE_PRIVATE);
    }

    public String getGuestUsername() {
        return sharedPreferences == null ? null : sharedPreferences.getString(GUEST_USERNAME, null);
    }

    public String getGuestPassword() {
        return sharedPreferences == null ? null : sharedPreferences.getString(GUEST_PASSWORD, null);
    }

    public void saveGuestUsername(String username) {
        sharedPreferences.edit().putString(GUEST_USERNAME, username).apply();
    }

    public void saveGuestPassword(String password) {
        sharedPreferences.edit().putString(GUEST_PASSWORD, password).apply();
    }
}
