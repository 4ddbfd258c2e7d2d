package com.fenvitix.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
    private static final String PREFERENCES_NAME = "intl_preferences";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    static String getString(Context context, String key) {
        return preferences(context).getString(key, null);
    }

    static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }
}
