package com.belmeno.mgpa.toolkit.model;

import java.util.Map;

/**
 * Feature switches of the game data sent to the vendor, and the game data cached until the
 * vendor bridge is connected.
 */
public class DataRecorder {
    public static boolean sceneFuncOpen;
    public static boolean threadFuncOpen;
    public static boolean lightThreadFuncOpen;
    public static boolean userCountFuncOpen;
    public static boolean netLatencyFuncOpen;
    public static boolean cpuApplyFuncOpen;
    public static boolean gpuApplyFuncOpen;
    public static boolean sceneTransformOpen = false;

    public static volatile String currentTransformSceneID;

    // Keys are Numbers or Strings; null once the cache has been replayed.
    public static Map<Object, Object> mGameDataCacheMap;

    public static boolean isSceneFuncOpen() {
        return sceneFuncOpen;
    }

    public static boolean isThreadFuncOpen() {
        return threadFuncOpen;
    }

    public static boolean isLightThreadFuncOpen() {
        return lightThreadFuncOpen;
    }

    public static boolean isUserCountFuncOpen() {
        return userCountFuncOpen;
    }

    public static boolean isNetLatencyFuncOpen() {
        return netLatencyFuncOpen;
    }

    public static boolean isCpuApplyFuncOpen() {
        return cpuApplyFuncOpen;
    }

    public static boolean isGpuApplyFuncOpen() {
        return gpuApplyFuncOpen;
    }

    public static boolean isSceneTransformOpen() {
        return sceneTransformOpen;
    }

    public static void setCurrentTransformSceneID(String sceneID) {
        currentTransformSceneID = sceneID;
    }

    public static class FeatureStatus {
        public static boolean localWifiOptimize = false;
        public static boolean wifiUpLinkOptimize = false;
        public static boolean netSmartSelect = false;
    }
}
