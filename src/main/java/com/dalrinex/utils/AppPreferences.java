/*
 * Wraps the private SharedPreferences file named FILE. Booleans default to false, strings to null,
 * and getUser parses the "user" string with Gson. Each getInstance call makes a new wrapper over
 * the same file, so wrappers share no state beyond the preferences themselves.
 */
package com.dalrinex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrinex.models.User;
import com.google.gson.Gson;

/**
 * The app's settings, in one SharedPreferences file. The host app keeps the signed-in user there as
 * JSON under "user".
 */
public class AppPreferences {

    /**
     * Public so other code, such as the test, can open the same file directly. Renaming it leaves
     * stored flags behind in the old file.
     */
    public static final String FILE = "niki_preferences";

    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static AppPreferences getInstance(Context context) {
        return new AppPreferences(context);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    /**
     * apply() writes to disk in the background, but later reads of this file, through any wrapper,
     * see the new value at once.
     */
    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    /**
     * Returns null when no user is stored.
     */
    public User getUser() {
        // Malformed JSON makes Gson throw, and the exception reaches the caller.
        return new Gson().fromJson(getString("user"), User.class);
    }
}
