package com.belmeno.mgpa.gradish;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds the mgpa cloud config. Fields left null mean the cloud gave no such part.
 */
public class AppConfigHolder {
    private static final AppConfigHolder INSTANCE = new AppConfigHolder();

    public volatile Config config = new Config();

    public static AppConfigHolder getInstance() {
        return INSTANCE;
    }

    public static class Config {
        public VendorConfig vendorConfig;
        public VendorDataFilter vendorDataFilter;
        public SceneTransformConfig sceneTransformConfig;
        public VendorBridgeConfig vendorBridgeConfig = new VendorBridgeConfig();
        public String netLatencyOptScene;
        public byte[] mfrcLicense;
    }

    /**
     * Game data the vendor must not get: a key listed with no values is forbidden whole.
     */
    public static class VendorDataFilter {
        public final Map<String, Set<String>> forbidden = new HashMap<>();

        public boolean isForbidden(String key, String value) {
            Set<String> values = forbidden.get(key);
            return values != null && (values.isEmpty() || values.contains(value));
        }
    }

    /**
     * Game scene id to the scene id the vendor knows; null when not listed.
     */
    public static class SceneTransformConfig {
        public final Map<String, String> scenes = new HashMap<>();

        public String transform(String scene) {
            return scenes.get(scene);
        }
    }

    public static class VendorBridgeConfig {
        public ArrayList<String> bridgeTypes;

        public ArrayList<String> getBridgeTypes() {
            return bridgeTypes;
        }
    }
}
