/*
 * Wraps one private SharedPreferences file with typed save, get and remove calls. Every key gets
 * the current user's object id appended, so different accounts on one device keep separate values.
 * init must run with a Context before any other call, since the preferences object stays null
 * until then. Writes use apply, which updates memory at once and writes to disk in the background.
 */
package com.torbenor.petitbac.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbenor.petitbac.models.HWMUser;

public class HWMUserPreferences {

    private SharedPreferences sharedPreferences;

    private static HWMUserPreferences instance = null;

    /**
     * Lazily created, with one shared instance for the whole app.
     */
    public static HWMUserPreferences getInstance() {
        if (instance == null) {
            instance = new HWMUserPreferences();
        }
        return instance;
    }

    public void init(Context context) {
        sharedPreferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    }

    // String

    public void saveString(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(getKeyForCurrentUser(key), value);
        editor.apply();
    }

    // Long

    public void saveLong(String key, long value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(getKeyForCurrentUser(key), value);
        editor.apply();
    }

    // Int

    public void saveInt(String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(getKeyForCurrentUser(key), value);
        editor.apply();
    }

    // Boolean

    public void saveBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(getKeyForCurrentUser(key), value);
        editor.apply();
    }

    // Get

    public String getString(String key) {
        // Returns null when the key was never written for this user.
        return sharedPreferences.getString(getKeyForCurrentUser(key), null);
    }

    public long getLong(String key) {
        // Returns -1 when missing, so -1 cannot be told apart from a stored -1.
        return sharedPreferences.getLong(getKeyForCurrentUser(key), -1);
    }

    public int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(getKeyForCurrentUser(key), defaultValue);
    }

    public boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(getKeyForCurrentUser(key), false);
    }

    public boolean getBoolean(String key, Boolean defaultValue) {
        return sharedPreferences.getBoolean(getKeyForCurrentUser(key), defaultValue);
    }

    // Remove

    public void remove(String key) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(getKeyForCurrentUser(key));
        editor.apply();
    }

    // Utils

    private String getKeyForCurrentUser(String key) {
        HWMUser user = HWMUser.getParseCurrentUser();
        // For key "CURRENT_OPPONENTS" and user id "abc" this gives "CURRENT_OPPONENTSabc". With no
        // user the bare key is used, so values written while signed out are not seen after
        // sign-in.
        return key + (user != null ? user.getObjectId() : "");
    }
}
