package com.belmeno.mgpa.gradish;

import android.content.Context;

import com.belmeno.mgpa.toolkit.util.AppUtil;

/**
 * Keeps the unique id the vendor reported, across runs.
 */
public class UniqueIdStore {
    static final String PREFS = "mgpa_vendor";
    static final String KEY_UNIQUE_ID = "unique_id";

    public static void saveUniqueId(String uniqueId) {
        Context context = AppUtil.getAppContext();
        if (context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_UNIQUE_ID, uniqueId).apply();
        }
    }
}
