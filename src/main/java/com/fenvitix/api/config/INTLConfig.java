package com.fenvitix.api.config;

import android.app.Activity;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads assets/INTLConfig.ini once: "[SECTION]" lines open a section, "KEY = VALUE" lines fill it,
 * lines starting with ';' or '#' are comments. Keys without a section name go to [INTL].
 */
public class INTLConfig {
    private static final String CONFIG_FILE = "INTLConfig.ini";
    private static final String DEFAULT_SECTION = "INTL";
    private static Map<String, Map<String, String>> sSections;

    private static synchronized Map<String, Map<String, String>> load() {
        if (sSections != null) {
            return sSections;
        }
        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            INTLLog.w("INTLConfig: no activity, " + CONFIG_FILE + " not read yet");
            return new HashMap<>();
        }
        Map<String, Map<String, String>> sections = new HashMap<>();
        String section = DEFAULT_SECTION;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                activity.getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = line.substring(1, line.length() - 1).trim();
                    continue;
                }
                int eq = line.indexOf('=');
                if (eq > 0) {
                    Map<String, String> values = sections.get(section);
                    if (values == null) {
                        values = new HashMap<>();
                        sections.put(section, values);
                    }
                    values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } catch (IOException e) {
            INTLLog.e("INTLConfig: read " + CONFIG_FILE + " failed : " + e.getMessage());
        }
        sSections = sections;
        return sSections;
    }

    public static String getString(String key, String defaultValue, String section) {
        Map<String, String> values = load().get(section);
        String value = values == null ? null : values.get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * "1" and "true" read as true, "0" and "false" as false; anything else gives the default.
     */
    public static boolean getBool(String key, boolean defaultValue, String section) {
        String value = getString(key, null, section);
        if ("1".equals(value) || "true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("0".equals(value) || "false".equalsIgnoreCase(value)) {
            return false;
        }
        return defaultValue;
    }

    public static String getConfig(String key, String defaultValue) {
        return getString(key, defaultValue, DEFAULT_SECTION);
    }

    public static boolean getConfig(String key, boolean defaultValue) {
        return getBool(key, defaultValue, DEFAULT_SECTION);
    }
}
