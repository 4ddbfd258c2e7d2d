/*
 * Connects the game to a vendor-side bridge and passes data both ways through static state.
 * initVendorBridge gives VendorBridgeManager the configured file paths and logging and device
 * adapters, then starts a connection check against the bridge types named in config. Listener
 * callbacks record the connected type, mark the connection finished, send scene-start data and
 * flush cached game data. They also turn vendor updates (thermal levels, frame interpolation,
 * super resolution, the pre-download switch, free-form keys) into JSON messages for
 * CallbackDispatcher. Outgoing game-data methods do nothing until onConnectSuccess sets
 * vendorBridgeType to something other than NONE; after that they filter keys with isDataAllowed
 * and rewrite scene values with transformScene.
 */
package com.belmeno.mgpa.gradish;

import android.text.TextUtils;

import com.belmeno.mgpa.toolkit.constant.CallbackKey;
import com.belmeno.mgpa.toolkit.constant.KogKey;
import com.belmeno.mgpa.toolkit.constant.SceneID;
import com.belmeno.mgpa.toolkit.model.DataRecorder;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.vendor.IVendorBridge;
import com.belmeno.mgpa.vendor.ServerConnectionListener;
import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.joor.Reflect;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class VendorSyncHelper {
    /**
     * Starts at -1, so the first parsed level (any value other than -1) counts as a change. The
     * one field is shared by all three thermal keys, so a frequency value equal to the last
     * temperature level is treated as unchanged.
     */
    private static int lastThermalLevel = -1;
    /**
     * Zero lets the first update pass the interval check, because the current epoch time in
     * milliseconds is far larger than any interval.
     */
    private static long lastThermalUpdateTime = 0;
    /**
     * Minimum gap in milliseconds between forwarded thermal updates. initVendorBridge overwrites
     * it whenever a vendor config exists.
     */
    private static int thermalIntervalMillis = 5000;
    /**
     * Changed only in onConnectSuccess. While it is NONE, every outgoing send method returns
     * without sending.
     */
    private static VendorBridgeType vendorBridgeType = VendorBridgeType.NONE;
    /**
     * Volatile, so a value set from the connection listener is seen by any thread that calls
     * isConnectFinished.
     */
    private static volatile boolean connectFinished = false;

    // Game keys are forwarded to the vendor unchanged.
    private static int passThrough(int key) {
        return key;
    }

    /**
     * Maps any level onto 0..2: 3 and above give 2, 1 and 2 give 1, and anything lower gives 0.
     * For example, 2 gives 1, 7 gives 2 and -1 gives 0. getFrequencyLevel uses it for bridge types
     * it does not list.
     */
    private static int clampLevel(int level) {
        if (level >= 3) {
            return 2;
        } else if (level >= 1) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Needs AppConfigHolder's config to be loaded, and getVendorBridgeTypes reads its
     * vendorBridgeConfig without a null check. The config paths and the adapters are handed over
     * before checkAvailableVendorBridge is called.
     */
    public static void initVendorBridge() {
        VendorConfig vendorConfig = AppConfigHolder.getInstance().config.vendorConfig;
        // With no vendor config, no paths are passed and the thermal interval keeps its 5000 ms
        // default.
        if (vendorConfig != null) {
            String uniqueIdFilePath = vendorConfig.getUniqueIdFilePath();
            // TextUtils.isEmpty is true for both null and "", so neither kind of path reaches the
            // manager.
            if (!TextUtils.isEmpty(uniqueIdFilePath)) {
                VendorBridgeManager.setConfigData(1, uniqueIdFilePath);
            }
            String djWhiteListFilePath = vendorConfig.getDjWhiteListFilePath();
            if (!TextUtils.isEmpty(djWhiteListFilePath)) {
                VendorBridgeManager.setConfigData(2, djWhiteListFilePath);
            }
            // A value of 0 here removes the time limit: now minus the last time is never below 0
            // unless the clock moves back, so only the level-change check is left.
            thermalIntervalMillis = vendorConfig.thermalIntervalMillis;
        }

        // Routes the bridge's logging to LogUtil and its brand and manufacturer queries to
        // DeviceUtil.
        VendorBridgeManager.setProxyUtils(new IVendorBridge.LogTool() {
            @Override
            public void debug(String str) {
                LogUtil.debug(str);
            }

            @Override
            public boolean isDebugMode() {
                return LogUtil.isDebugLogOpen();
            }

            @Override
            public void error(String str) {
                LogUtil.error(str);
            }

            @Override
            public void print(String str) {
                LogUtil.print(str);
            }
        }, new IVendorBridge.OSTool() {
            @Override
            public String getBrand() {
                return DeviceUtil.getProductBrand();
            }

            @Override
            public String getManufacturer() {
                return DeviceUtil.getProductManufacture();
            }
        });

        // getVendorBridgeTypes returns null when config lists no types, and that null is passed on
        // as is.
        VendorBridgeManager.checkAvailableVendorBridge(AppUtil.getAppContext(),
                getVendorBridgeTypes(), new ServerConnectionListener() {
                    @Override
                    public void onConnectFinished() {
                        // Set before onBridgeReady and flushCacheData run, so isConnectFinished
                        // already returns true while they send.
                        connectFinished = true;
                        // Scene-start data reaches CallbackDispatcher before the flushed cache
                        // data.
                        onBridgeReady();
                        flushCacheData();
                    }

                    @Override
                    public void onConnectionBroken() {
                    }

                    @Override
                    public void onConnectFail() {
                    }

                    @Override
                    public void onConnectSuccess(VendorBridgeType type) {
                        // The only place vendorBridgeType changes. Game data sent before this
                        // point is dropped, not queued.
                        vendorBridgeType = type;
                    }

                    @Override
                    public void onUpdatePhoneInfo(VendorKey key, String value) {
                        // String.valueOf makes a null value log as "null" instead of failing the
                        // format.
                        LogUtil.debug("phone info update key: %d , value: %s", key.getKey(), String.valueOf(value));
                        switch (key) {
                            case UNIQUE_ID:
                                // Null or empty ids are not stored, so an earlier saved id is
                                // kept.
                                if (!TextUtils.isEmpty(value)) {
                                    UniqueIdStore.saveUniqueId(value);
                                }
                                break;
                            case TEMPERATURE_LEVEL:
                            case FREQUENCY_SIGNAL:
                            case FREQUENCY_LEVEL: {
                                // shouldSendThermal records the level and time before the JSON is
                                // built, so a value that is later rejected still counts as the
                                // last one sent.
                                if (!shouldSendThermal(vendorBridgeType, key, value)) {
                                    LogUtil.debug("thermal state update frequency is limited!.");
                                    return;
                                }

                                String sendStr = buildThermalJson(vendorBridgeType, key, value);
                                if (sendStr == null) {
                                    LogUtil.error("wrapper vendor thermal data exception.");
                                    return;
                                }

                                // An object with no fields serializes to "{}", which is two
                                // characters. This happens when FREQUENCY_SIGNAL carries level 2,
                                // because buildThermalJson then puts nothing.
                                if (sendStr.length() <= 2) {
                                    LogUtil.error("wrapper vendor thermal data is empty, no need to send to app!");
                                    return;
                                }

                                CallbackDispatcher.getInstance().dispatch(new CallbackMessage(CallbackKey.VENDOR, sendStr));
                                break;
                            }

                            // Wraps the value under its numeric key as a string, for example {"N":
                            // value} where N is key.getKey(). The same string is queued,
                            // dispatched, and then passed with the raw key and value to the
                            // observer that joor finds by class name through its INSTANCE field.
                            case FrameInterpolation: {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put(String.valueOf(key.getKey()), value);
                                    String sendData = jsonObject.toString();
                                    DataQueues.frameInterpolationQueue.offer(sendData);
                                    CallbackDispatcher.getInstance().dispatch(new CallbackMessage(CallbackKey.VENDOR, sendData));
                                    Reflect.onClass("com.belmeno.mgpa.superframe.VendorDataObserver").field("INSTANCE").call("offer", key, value);
                                } catch (JSONException jsonException) {
                                    jsonException.printStackTrace();
                                }
                                break;
                            }

                            // Same path as frame interpolation, but the string goes to
                            // superResolutionQueue.
                            case SuperResolution: {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put(String.valueOf(key.getKey()), value);
                                    String sendData = jsonObject.toString();
                                    DataQueues.superResolutionQueue.offer(sendData);
                                    CallbackDispatcher.getInstance().dispatch(new CallbackMessage(CallbackKey.VENDOR, sendData));
                                    Reflect.onClass("com.belmeno.mgpa.superframe.VendorDataObserver").field("INSTANCE").call("offer", key, value);
                                } catch (JSONException jsonException) {
                                    jsonException.printStackTrace();
                                }
                                break;
                            }

                            // If put throws, an empty "{}" is still dispatched under
                            // PRE_DOWNLOAD_SERVICE.
                            case CTRL_PRE_DOWNLOAD_SERVICE_SWITCH: {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("PreDownloadServiceSwitch", value);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                CallbackDispatcher.getInstance().dispatch(new CallbackMessage(CallbackKey.PRE_DOWNLOAD_SERVICE, jsonObject.toString()));
                                break;
                            }
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onUpdatePhoneInfo(String keyStr, String value) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put(keyStr, value);
                            String sendData = jsonObject.toString();
                            CallbackDispatcher.getInstance().dispatch(new CallbackMessage(CallbackKey.VENDOR, sendData.toString()));
                        } catch (Exception e) {
                        }
                    }
                });
    }

    public static boolean isConnectFinished() {
        return connectFinished;
    }

    /**
     * Called from onConnectFinished after connectFinished is set.
     */
    static void onBridgeReady() {
        sendSceneStartInfo();
    }

    // Forwards only a changed level, and at most once per interval.
    private static boolean shouldSendThermal(VendorBridgeType vendorBridgeType, VendorKey vendorKey, String value) {
        int level;
        try {
            level = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // Let buildThermalJson report the bad value.
            return true;
        }
        // Example with a 5000 ms interval: level 1 at t=0 is sent, level 2 at t=3000 is dropped,
        // and level 2 at t=6000 is sent. A dropped change is not recorded, so the next differing
        // update tries again.
        if (level == lastThermalLevel) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (now - lastThermalUpdateTime < thermalIntervalMillis) {
            return false;
        }
        // State moves forward only when an update will be forwarded.
        lastThermalLevel = level;
        lastThermalUpdateTime = now;
        return true;
    }

    /**
     * Expects String keys that parse as ints and String values. An entry that fails the cast or
     * the parse is logged and skipped, and an entry refused by isDataAllowed is skipped. The rest
     * go out in one batch, and the batch is sent even if it is empty.
     */
    public static void updateGameInfo(HashMap map) {
        if (VendorSyncHelper.vendorBridgeType != VendorBridgeType.NONE) {
            HashMap<Integer, String> parseData = new HashMap<>();
            for (Object entry1 : map.entrySet()) {
                java.util.Map.Entry entry = (java.util.Map.Entry) entry1;
                Object key = entry.getKey();
                try {
                    int keyInt = Integer.parseInt((String) key);
                    String value = (String) entry.getValue();
                    if (isDataAllowed(keyInt, value)) {
                        // The filter sees the untransformed value, and the scene transform runs
                        // only on allowed entries.
                        value = transformSceneValue(keyInt, value);
                        keyInt = passThrough(keyInt);
                        parseData.put(keyInt, value);
                    } else {
                        LogUtil.debug("game data in map key: %d & value: %s is forbidden to send to vendor.", keyInt, value);
                    }
                } catch (Exception e) {
                    LogUtil.debug("game data for vendor transform exception. key: %s", key);
                }
            }
            VendorBridgeManager.updateGameInfo(parseData);
        }
    }

    /**
     * 将游戏数据发送给组件
     */
    public static void sendGameInfo(int key, String value) {
        // Single-pair form of updateGameInfo with the same gate, filter and transform order.
        if (vendorBridgeType != VendorBridgeType.NONE) {
            if (isDataAllowed(key, value)) {
                value = transformSceneValue(key, value);
                key = passThrough(key);
                VendorBridgeManager.updateGameInfo(key, value);
            } else {
                LogUtil.debug("game data key: %d & value: %s is forbidden to send to vendor.", key, value);
            }
        }
    }

    /**
     * Only the scene key is rewritten. As a side effect, the rewritten scene is recorded in
     * DataRecorder. The bridge type comes from VendorBridgeManager, not the stored
     * vendorBridgeType field.
     */
    private static String transformSceneValue(int key, String value) {
        if (key == KogKey.SCENE.getKey()) {
            String realScene = VendorSyncHelper.transformScene(value, VendorBridgeManager.getAvailableVendorBridgeType());
            LogUtil.debug("Game data scene need transform, last: %s , new: %s", value, realScene);
            DataRecorder.setCurrentTransformSceneID(realScene);
            return realScene;
        } else {
            return value;
        }
    }

    /**
     * Example for a type in getFrequencyLevel's second group. TEMPERATURE_LEVEL "4" gives
     * temperature "4", signal "2" and frequency "2". FREQUENCY_LEVEL "1" gives signal "2" and
     * frequency "1". FREQUENCY_SIGNAL "3" gives only the signal, with the raw string. A
     * non-numeric value fails parseInt, so null is returned and the caller logs an error.
     */
    private static String buildThermalJson(VendorBridgeType vendorType, VendorKey key, String value) {
        String sendStr = null;
        try {
            int level = Integer.parseInt(value);
            JSONObject jsonObject = new JSONObject();
            if (key == VendorKey.TEMPERATURE_LEVEL) {
                jsonObject.put(VendorKey.TEMPERATURE_LEVEL.getKeyStr(), String.valueOf(level));
                jsonObject.put(VendorKey.FREQUENCY_SIGNAL.getKeyStr(), "2");
                jsonObject.put(VendorKey.FREQUENCY_LEVEL.getKeyStr(), String.valueOf(getFrequencyLevel(vendorType, level)));
            } else if (key == VendorKey.FREQUENCY_LEVEL) {
                jsonObject.put(VendorKey.FREQUENCY_SIGNAL.getKeyStr(), "2");
                jsonObject.put(VendorKey.FREQUENCY_LEVEL.getKeyStr(), String.valueOf(getFrequencyLevel(vendorType, level)));
            } else if (key == VendorKey.FREQUENCY_SIGNAL && level != 2) {
                jsonObject.put(VendorKey.FREQUENCY_SIGNAL.getKeyStr(), value);
            }
            sendStr = jsonObject.toString();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return sendStr;
    }

    /**
     * Returns "-1" when the bridge call throws, which differs from defaultValue.
     */
    public static String getPreDownloadSwitch(String defaultValue) {
        try {
            return VendorBridgeManager.getSystemData(VendorKey.CTRL_PRE_DOWNLOAD_SERVICE_SWITCH, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return "-1";
        }
    }

    /**
     * Returns "" when the bridge call throws, instead of defaultValue.
     */
    public static String getSystemData(VendorKey vendorKey, String defaultValue) {
        try {
            return VendorBridgeManager.getSystemData(vendorKey, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Only source and value go through isDataAllowed. If they are refused, nothing is sent, map
     * included. Map entries are only parsed and scene-transformed, and a map entry with the same
     * key as source replaces it, because it is put later.
     */
    public static void sendSspInfo(int source, String value, HashMap map) {
        if (VendorSyncHelper.vendorBridgeType != VendorBridgeType.NONE && isDataAllowed(source, value)) {
            if (map == null) {
                VendorBridgeManager.updateGameInfoToSSP(source, value);
            } else {
                HashMap<Integer, String> parseData = new HashMap<>();
                parseData.put(source, value);
                for (Object entry1 : map.entrySet()) {
                    java.util.Map.Entry entry = (java.util.Map.Entry) entry1;
                    try {
                        int keyInt = Integer.parseInt((String) entry.getKey());
                        String tempValue = (String) entry.getValue();
                        keyInt = passThrough(keyInt);
                        tempValue = transformSceneValue(keyInt, tempValue);
                        parseData.put(keyInt, tempValue);
                    } catch (Exception e) {
                        LogUtil.debug("ssp key data shouldn't be a string, ple check!");
                    }
                }
                VendorBridgeManager.updateGameInfoToSSP(parseData);
            }
        }
    }

    /**
     * map must not be null, because its entrySet is read directly. Entries from map are filtered.
     * Entries from map2 are not filtered, and they overwrite map entries with the same key,
     * because they are added afterwards. All of them go out in one SSP batch.
     */
    public static void sendGameAndSspInfo(HashMap map, HashMap map2) {
        if (VendorSyncHelper.vendorBridgeType != VendorBridgeType.NONE) {
            HashMap<Integer, String> fullData = new HashMap<>();

            for (Object entry1 : map.entrySet()) {
                java.util.Map.Entry entry = (java.util.Map.Entry) entry1;
                try {
                    int keyInt = Integer.parseInt((String) entry.getKey());
                    String value = (String) entry.getValue();
                    if (isDataAllowed(keyInt, value)) {
                        keyInt = passThrough(keyInt);
                        value = transformSceneValue(keyInt, value);
                        fullData.put(keyInt, value);
                    }
                } catch (Exception e) {
                    LogUtil.debug("game key data shouldn't be a string, ple check! key: %s", entry.getKey());
                }
            }

            if (map2 != null) {
                for (Object entry2 : map2.entrySet()) {
                    java.util.Map.Entry entry = (java.util.Map.Entry) entry2;
                    try {
                        int keyInt = Integer.parseInt((String) entry.getKey());
                        String value = (String) entry.getValue();
                        keyInt = passThrough(keyInt);
                        value = transformSceneValue(keyInt, value);
                        fullData.put(keyInt, value);
                    } catch (Exception e) {
                        LogUtil.debug("ssp key data shouldn't be a string, ple check! key: %s", entry.getKey());
                    }
                }
            }

            VendorBridgeManager.updateGameInfoToSSP(fullData);
        }
    }

    /**
     * RESET_THREAD_TID and OPEN_ID are always refused. The other listed keys are refused when
     * their DataRecorder switch is off. Anything still allowed is checked against the cloud
     * filter, and the pair passes when no filter is configured. Only the filter looks at the
     * value.
     */
    private static boolean isDataAllowed(int source, String value) {
        if (source == KogKey.SCENE.getKey() && !DataRecorder.isSceneFuncOpen()) {
            return false;
        }

        if (source == KogKey.THREAD_TID.getKey() && !DataRecorder.isThreadFuncOpen()) {
            return false;
        }

        if (source == KogKey.LIGHT_THREAD_TID.getKey() && !DataRecorder.isLightThreadFuncOpen()) {
            return false;
        }

        if (source == KogKey.RESET_THREAD_TID.getKey()) {
            return false;
        }

        if (source == KogKey.USERS_COUNT.getKey() && !DataRecorder.isUserCountFuncOpen()) {
            return false;
        }

        if (source == KogKey.NET_LATENCY.getKey() && !DataRecorder.isNetLatencyFuncOpen()) {
            return false;
        }

        if (source == KogKey.CPU_LEVEL.getKey() && !DataRecorder.isCpuApplyFuncOpen()) {
            return false;
        }

        if (source == KogKey.GPU_LEVEL.getKey() && !DataRecorder.isGpuApplyFuncOpen()) {
            return false;
        }

        if (source == KogKey.OPEN_ID.getKey()) {
            return false;
        }

        // Cloud-configured filter may forbid further key/value pairs.
        if (AppConfigHolder.getInstance().config.vendorDataFilter != null) {
            return !AppConfigHolder.getInstance().config.vendorDataFilter.isForbidden(String.valueOf(source), value);
        }

        return true;
    }

    /**
     * Returns msg unchanged when the transform switch is off, when no transform config exists, or
     * when the config's transform returns null.
     */
    public static String transformScene(String msg, VendorBridgeType vendorBridgeType) {
        if (DataRecorder.isSceneTransformOpen()) {
            if (AppConfigHolder.getInstance().config.sceneTransformConfig == null) {
                LogUtil.debug("can't get transform scene config from cloud, ple check it.");
            } else {
                String convertData = AppConfigHolder.getInstance().config.sceneTransformConfig.transform(msg);
                if (convertData != null) {
                    return convertData;
                }
            }
        } else {
            LogUtil.debug("do not need transform scene for vendor/game/channel.");
        }

        return msg;
    }

    /**
     * Example for level 2: the first group gives 2, the second group gives 1, and other types fall
     * through to clampLevel, which gives 1. Level 3 gives 2 on every path.
     */
    private static int getFrequencyLevel(VendorBridgeType type, int value) {
        switch (type) {
            case SOCKET:
            case KOGSOCKET:
            case VIVO_KOG_BINDER:
            case OPPO:
            case XIAOMI:
            case OPPO_COSA:
            case SAMSUNG_INTERNATIONAL: {
                if (value >= 2) {
                    return 2;
                } else if (value == 1) {
                    return 1;
                } else {
                    return 0;
                }
            }

            case VIVO_SOCKET:
            case VIVO_BINDER: {
                if (value >= 3) {
                    return 2;
                } else if (value >= 1) {
                    return 1;
                } else {
                    return 0;
                }
            }

            default:
                break;
        }

        return clampLevel(value);
    }

    /**
     * Config strings that map to NONE are dropped, and the order of the rest is kept. A null
     * config list gives null, while a list of only unknown names gives an empty list.
     */
    private static ArrayList<VendorBridgeType> getVendorBridgeTypes() {
        ArrayList<VendorBridgeType> vendorBridgeTypes = new ArrayList<>();
        ArrayList<String> impls = AppConfigHolder.getInstance().config.vendorBridgeConfig.getBridgeTypes();
        if (impls == null) {
            return null;
        }
        for (String tag : impls) {
            VendorBridgeType type = VendorBridgeType.getTypeByStr(tag);
            if (type != VendorBridgeType.NONE) {
                vendorBridgeTypes.add(type);
            }
        }

        return vendorBridgeTypes;
    }

    public static String getSspHardwareData() {
        return VendorBridgeManager.getSSPHardwareData();
    }

    /**
     * Uses the string-key lookup, with "" as the default.
     */
    public static String getUniqueId() {
        return VendorBridgeManager.getSystemData(VendorKey.UNIQUE_ID.getKeyStr(), "");
    }

    public static VendorBridgeType getVendorBridgeType() {
        return vendorBridgeType;
    }

    public static boolean isSspAvailable() {
        return VendorBridgeManager.isSSPAvailable();
    }

    /**
     * Cached entries with Number keys are sent as one map. Entries with String keys are sent one
     * at a time through updateData. Keys of any other type are logged and dropped. The cache is
     * then set to null, so a later call finds nothing to resend. ResendHelper.resend runs on both
     * branches.
     */
    public static void flushCacheData() {
        if (DataRecorder.mGameDataCacheMap != null && DataRecorder.mGameDataCacheMap.size() > 0) {
            HashMap<Object, String> allData = new HashMap<>();
            for (Map.Entry entry : DataRecorder.mGameDataCacheMap.entrySet()) {
                if (entry.getKey() instanceof Number) {
                    allData.put(entry.getKey(), String.valueOf(entry.getValue()));
                } else if (entry.getKey() instanceof String) {
                    CallbackDispatcher.getInstance().updateData(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                } else {
                    LogUtil.error("cache data format is not matched.");
                }
            }
            // Called even when every key was a String, in which case the map is empty.
            CallbackDispatcher.getInstance().updateDataMap(allData);
            DataRecorder.mGameDataCacheMap = null;
        } else {
            LogUtil.debug("no cache data need to resend.");
        }
        ResendHelper.resend();
    }

    /**
     * Always carries the START scene. The net-latency scene is added only when configured and
     * non-empty, and each enabled feature flag adds its key with the value "1". It goes to
     * CallbackDispatcher, not straight to the bridge.
     */
    private static void sendSceneStartInfo() {
        HashMap<String, String> fullData = new HashMap<>();
        fullData.put(KogKey.SCENE.getKeyStr(), SceneID.START.getSceneID());
        if (!TextUtils.isEmpty(AppConfigHolder.getInstance().config.netLatencyOptScene)) {
            fullData.put(KogKey.NET_LATENCY_OPT_SCENE.getKeyStr(), AppConfigHolder.getInstance().config.netLatencyOptScene);
        }
        if (DataRecorder.FeatureStatus.localWifiOptimize) {
            fullData.put(KogKey.LOCAL_WIFI_OPTIMIZE.getKeyStr(), "1");
        }
        if (DataRecorder.FeatureStatus.wifiUpLinkOptimize) {
            fullData.put(KogKey.WIFI_UPLINK_OPTIMIZE.getKeyStr(), "1");
        }
        if (DataRecorder.FeatureStatus.netSmartSelect) {
            fullData.put(KogKey.NET_SMART_SELECTION.getKeyStr(), "1");
        }

        CallbackDispatcher.getInstance().updateDataMap(fullData);
    }
}
