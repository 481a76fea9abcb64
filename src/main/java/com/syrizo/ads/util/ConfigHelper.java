/*
 * Wraps one private SharedPreferences file, opened once from the application context, with typed
 * getters and savers. Missing keys read as 0, false or the given default. Each saver commits with
 * apply, so later reads see the value at once while the disk write happens in the background.
 */
package com.syrizo.ads.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad framework's own preferences.
 */
public class ConfigHelper {
    private static final String PREFS_NAME = "syrizo_ads";
    private static ConfigHelper _instance;
    public SharedPreferences mSettings;

    private ConfigHelper(Context ctx) {
        mSettings = ctx.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Being synchronized keeps two threads from creating two instances; only the first caller's
     * context is used.
     */
    public static synchronized ConfigHelper GetInstance(Context ctx) {
        if (_instance == null) {
            _instance = new ConfigHelper(ctx);
        }
        return _instance;
    }

    public String getString(String key, String def) {
        return mSettings.getString(key, def);
    }

    public void saveString(String key, String value) {
        // apply neither blocks nor reports failure, unlike commit.
        mSettings.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        return mSettings.getBoolean(key, def);
    }

    public void saveBoolean(String key, boolean value) {
        mSettings.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return mSettings.getInt(key, 0);
    }

    public void saveInt(String key, int value) {
        mSettings.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return mSettings.getLong(key, 0);
    }

    public void saveLong(String key, long value) {
        mSettings.edit().putLong(key, value).apply();
    }
}
