package app.diag;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * All values live in the private "MNA_CONFIG_SP" preferences. A null context logs and returns the
 * default, or writes nothing. Exceptions are logged, never thrown.
 */
public abstract class ConfigStore {
    public static int readInt(Context context, String key, int defaultValue) {
        int value = defaultValue;
        if (context == null) {
            Logger.error("readIntConfig error for context null");
            return value;
        }

        // A key stored with another type makes getInt throw. That is caught, and the default is
        // returned.
        try {
            value = getPrefs(context).getInt(key, defaultValue);
            return value;
        } catch (Exception e) {
            Logger.error("readIntConfig exception:" + e);
        }
        return value;
    }

    public static long readLong(Context context, String key,
                                long defaultValue) {
        long value = defaultValue;
        if (context == null) {
            Logger.error("readLongConfig error for context null");
            return value;
        }

        try {
            value = getPrefs(context).getLong(key, defaultValue);
            return value;
        } catch (Exception e) {
            Logger.error("readLongConfig exception:" + e);
        }

        return value;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("MNA_CONFIG_SP",
                Context.MODE_PRIVATE);
    }

    public static String readString(Context context, String key,
                                    String defaultValue) {
        String value = defaultValue;
        if (context == null) {
            Logger.error("readStringConfig error for context null");
            return value;
        }
        try {
            value = getPrefs(context).getString(key, defaultValue);
        } catch (Throwable e) {
            Logger.error("readStringConfig exception:" + e);
        }
        return value;
    }

    /**
     * Returns one field of a stored delimited string. split is a regex, so characters like '|'
     * need escaping. The fallback is the same index of defaultValueNew. With default "a,b,c",
     * stored "x,,z" and index 1, the stored field is empty, so "b" is returned. An index out of
     * range in both gives "".
     */
    public static String readSplitString(Context context, String key,
                                    String defaultValueNew, int index, String split) {
        // Runs before the context check, so a null context still returns the per-index default.
        String[] newValues = defaultValueNew.split(split);
        String defaultValue = "";
        if (index >= 0 && index < newValues.length) {
            defaultValue = newValues[index];
        }
        String value = defaultValue;
        if (context == null) {
            Logger.error("readStringConfig error for context null");
            return value;
        }
        try {
            // A missing key falls back to the whole defaultValueNew.
            String values = getPrefs(context).getString(key, defaultValueNew);
            if (!TextUtils.isEmpty(values)) {
                String[] fileds = values.split(split);
                if (index >= 0 && index < fileds.length) {
                    if (!TextUtils.isEmpty(fileds[index])) {
                        value = fileds[index];
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error("readStringConfigWithSplit exception:" + e);
        }
        return value;
    }

    public static void removeKey(Context context, String key) {
        if (context == null) {
            Logger.error("removeConfig error for context null");
            return;
        }
        try {
            // apply() updates the in-memory value at once and writes to disk in the background.
            getPrefs(context).edit().remove(key).apply();
        } catch (Exception e) {
            Logger.error("removeConfig exception:" + e);
        }
    }

    public static void writeInt(Context context, String key, int value) {
        if (context == null) {
            Logger.error("writeIntConfig error for context null");
            return;
        }
        try {
            getPrefs(context).edit().putInt(key, value).apply();
        } catch (Exception e) {
            Logger.error("writeIntConfig exception:" + e);
        }
    }

    public static void writeLong(Context context, String key, long value) {
        if (context == null) {
            Logger.error("writeLongConfig error for context null");
            return;
        }
        try {
            getPrefs(context).edit().putLong(key, value).apply();
        } catch (Exception e) {
            Logger.error("writeIntConfig exception:" + e);
        }
    }

    public static void writeString(Context context, String key, String value) {
        if (context == null) {
            Logger.error("writeStringConfig error for context null");
            return;
        }
        try {
            getPrefs(context).edit().putString(key, value).apply();
        } catch (Throwable e) {
            Logger.error("writeStringConfig exception:" + e);
        }
    }

    /**
     * A null or empty value leaves the stored value in place rather than clearing it.
     */
    public static void writeStringIfNotEmpty(Context context, String key, String value) {
        if (TextUtils.isEmpty(value)) {
            // ignore
        } else {
            writeString(context,key, value);
        }
    }

}
