package com.belmeno.mgpa.gradish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belmeno.mgpa.superframe.VendorAbilityType;
import com.belmeno.mgpa.superframe.VendorDataObserver;
import com.belmeno.mgpa.toolkit.constant.CallbackKey;
import com.belmeno.mgpa.toolkit.constant.KogKey;
import com.belmeno.mgpa.toolkit.model.DataRecorder;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.vendor.ServerConnectionListener;
import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorKey;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class VendorSyncHelperTest {
    private final List<CallbackMessage> messages = new ArrayList<>();
    private AppConfigHolder.Config config;

    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Before
    public void setUp() throws Exception {
        setStatic(VendorSyncHelper.class, "vendorBridgeType", VendorBridgeType.NONE);
        setStatic(VendorSyncHelper.class, "connectFinished", false);
        setStatic(VendorSyncHelper.class, "lastThermalLevel", -1);
        setStatic(VendorSyncHelper.class, "lastThermalUpdateTime", 0L);
        setStatic(VendorSyncHelper.class, "thermalIntervalMillis", 0);
        setStatic(AppUtil.class, "sAppContext", null);
        ((Map<?, ?>) getStatic(ResendHelper.class, "sLastData")).clear();
        Field callbacks = CallbackDispatcher.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        callbacks.set(CallbackDispatcher.getInstance(), new CopyOnWriteArrayList<>());
        CallbackDispatcher.getInstance().addCallback(messages::add);
        config = new AppConfigHolder.Config();
        config.vendorBridgeConfig.bridgeTypes = new ArrayList<>(Arrays.asList("oppo", "bogus"));
        AppConfigHolder.getInstance().config = config;
        DataRecorder.mGameDataCacheMap = null;
        DataRecorder.sceneFuncOpen = DataRecorder.threadFuncOpen = DataRecorder.netLatencyFuncOpen = true;
        DataRecorder.cpuApplyFuncOpen = DataRecorder.gpuApplyFuncOpen = true;
        DataRecorder.sceneTransformOpen = false;
        VendorBridgeManager.gameInfo.clear();
        VendorBridgeManager.sspInfo.clear();
        VendorBridgeManager.configData.clear();
        DataQueues.frameInterpolationQueue.clear();
        VendorDataObserver.INSTANCE.clear();
    }

    private static Object getStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private ServerConnectionListener connect(VendorBridgeType type) {
        VendorSyncHelper.initVendorBridge();
        ServerConnectionListener listener = VendorBridgeManager.listener;
        listener.onConnectSuccess(type);
        return listener;
    }

    private void assertMessage(int index, CallbackKey key, String json) throws Exception {
        assertEquals(key, messages.get(index).getKey());
        assertEquals(new JSONObject(json).toString(), new JSONObject(messages.get(index).getData()).toString());
    }

    private static String unique() {
        return AppUtil.getAppContext().getSharedPreferences(UniqueIdStore.PREFS, Context.MODE_PRIVATE)
                .getString(UniqueIdStore.KEY_UNIQUE_ID, null);
    }

    @Test
    public void initVendorBridgeRoutesPhoneInfoToGame() throws Exception {
        VendorConfig vendorConfig = new VendorConfig();
        vendorConfig.uniqueIdFilePath = "/u";
        vendorConfig.djWhiteListFilePath = "/d";
        vendorConfig.thermalIntervalMillis = 0;
        config.vendorConfig = vendorConfig;
        ServerConnectionListener listener = connect(VendorBridgeType.OPPO);
        assertEquals("/u", VendorBridgeManager.configData.get(1));
        assertEquals("/d", VendorBridgeManager.configData.get(2));
        assertEquals(Arrays.asList(VendorBridgeType.OPPO), VendorBridgeManager.bridgeTypes);

        String frc = "{\"isSupport\":\"true\"}";
        listener.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, "2");
        listener.onUpdatePhoneInfo(VendorKey.UNIQUE_ID, "u-1");
        listener.onUpdatePhoneInfo(VendorKey.FrameInterpolation, frc);
        listener.onUpdatePhoneInfo(VendorKey.CTRL_PRE_DOWNLOAD_SERVICE_SWITCH, "1");
        listener.onUpdatePhoneInfo("vendor_x", "v");

        assertEquals(4, messages.size());
        assertMessage(0, CallbackKey.VENDOR, "{\"102\":\"2\",\"103\":\"2\",\"104\":\"2\"}");
        String frcJson = new JSONObject().put("105", frc).toString();
        assertMessage(1, CallbackKey.VENDOR, frcJson);
        assertMessage(2, CallbackKey.PRE_DOWNLOAD_SERVICE, "{\"PreDownloadServiceSwitch\":\"1\"}");
        assertMessage(3, CallbackKey.VENDOR, "{\"vendor_x\":\"v\"}");
        assertEquals("u-1", unique());
        assertEquals(frcJson, DataQueues.frameInterpolationQueue.poll());
        assertEquals(frc, VendorDataObserver.INSTANCE.pollFirst(VendorKey.FrameInterpolation, 0));
        assertTrue(VendorDataObserver.INSTANCE.isSupported(VendorAbilityType.VendorFrameInterpolation));
    }

    @Test
    public void connectFinishedSendsStartSceneThenCachedAndLastGameData() {
        config.netLatencyOptScene = "9";
        VendorSyncHelper.initVendorBridge();
        assertFalse(VendorSyncHelper.isConnectFinished());
        CallbackDispatcher.getInstance().updateData(KogKey.SCENE.getKeyStr(), "5");
        HashMap<Object, String> numberKeys = new HashMap<>();
        numberKeys.put(KogKey.CPU_LEVEL.getKey(), "3");
        CallbackDispatcher.getInstance().updateDataMap(numberKeys);
        assertTrue(VendorBridgeManager.gameInfo.isEmpty());

        ServerConnectionListener listener = VendorBridgeManager.listener;
        listener.onConnectSuccess(VendorBridgeType.OPPO);
        listener.onConnectFinished();
        assertTrue(VendorSyncHelper.isConnectFinished());
        assertEquals("9", VendorBridgeManager.gameInfo.get(KogKey.NET_LATENCY_OPT_SCENE.getKey()));
        assertEquals("5", VendorBridgeManager.gameInfo.get(KogKey.SCENE.getKey()));
        assertEquals("3", VendorBridgeManager.gameInfo.get(KogKey.CPU_LEVEL.getKey()));
        assertNull(DataRecorder.mGameDataCacheMap);

        // A reconnect sends the START scene, then the game's last data again.
        VendorBridgeManager.gameInfo.clear();
        listener.onConnectFinished();
        assertEquals("5", VendorBridgeManager.gameInfo.get(KogKey.SCENE.getKey()));
        assertEquals("3", VendorBridgeManager.gameInfo.get(KogKey.CPU_LEVEL.getKey()));
    }

    @Test
    public void sendGameInfoForwardsFilteredAndTransformedData() {
        connect(VendorBridgeType.OPPO);
        DataRecorder.sceneTransformOpen = true;
        config.sceneTransformConfig = new AppConfigHolder.SceneTransformConfig();
        config.sceneTransformConfig.scenes.put("5", "50");
        VendorSyncHelper.sendGameInfo(KogKey.SCENE.getKey(), "5");
        assertEquals("50", VendorBridgeManager.gameInfo.get(KogKey.SCENE.getKey()));
        assertEquals("50", DataRecorder.currentTransformSceneID);

        HashMap<String, String> game = new HashMap<>();
        game.put(KogKey.CPU_LEVEL.getKeyStr(), "2");
        game.put(KogKey.OPEN_ID.getKeyStr(), "x");
        game.put(KogKey.RESET_THREAD_TID.getKeyStr(), "1");
        VendorSyncHelper.updateGameInfo(game);
        assertEquals("2", VendorBridgeManager.gameInfo.get(KogKey.CPU_LEVEL.getKey()));
        assertFalse(VendorBridgeManager.gameInfo.containsKey(KogKey.OPEN_ID.getKey()));
        assertFalse(VendorBridgeManager.gameInfo.containsKey(KogKey.RESET_THREAD_TID.getKey()));

        HashMap<String, String> ssp = new HashMap<>();
        ssp.put(KogKey.GPU_LEVEL.getKeyStr(), "1");
        VendorSyncHelper.sendSspInfo(KogKey.CPU_LEVEL.getKey(), "2", ssp);
        HashMap<String, String> game2 = new HashMap<>();
        game2.put(KogKey.THREAD_TID.getKeyStr(), "100");
        HashMap<String, String> ssp2 = new HashMap<>();
        ssp2.put(KogKey.SCENE.getKeyStr(), "5");
        VendorSyncHelper.sendGameAndSspInfo(game2, ssp2);
        assertEquals("2", VendorBridgeManager.sspInfo.get(KogKey.CPU_LEVEL.getKey()));
        assertEquals("1", VendorBridgeManager.sspInfo.get(KogKey.GPU_LEVEL.getKey()));
        assertEquals("100", VendorBridgeManager.sspInfo.get(KogKey.THREAD_TID.getKey()));
        assertEquals("50", VendorBridgeManager.sspInfo.get(KogKey.SCENE.getKey()));
    }

    @Test
    public void gameDataDroppedBySwitchesFiltersAndBadEntries() {
        VendorSyncHelper.sendGameInfo(KogKey.CPU_LEVEL.getKey(), "1");
        assertTrue(VendorBridgeManager.gameInfo.isEmpty());

        connect(VendorBridgeType.OPPO);
        DataRecorder.threadFuncOpen = false;
        VendorSyncHelper.sendGameInfo(KogKey.THREAD_TID.getKey(), "100");
        config.vendorDataFilter = new AppConfigHolder.VendorDataFilter();
        config.vendorDataFilter.forbidden.put(KogKey.NET_LATENCY.getKeyStr(), new HashSet<>(Arrays.asList("999")));
        VendorSyncHelper.sendGameInfo(KogKey.NET_LATENCY.getKey(), "999");
        assertTrue(VendorBridgeManager.gameInfo.isEmpty());
        VendorSyncHelper.sendGameInfo(KogKey.NET_LATENCY.getKey(), "20");
        assertEquals("20", VendorBridgeManager.gameInfo.get(KogKey.NET_LATENCY.getKey()));

        HashMap<Object, String> bad = new HashMap<>();
        bad.put("abc", "1");
        bad.put(KogKey.CPU_LEVEL.getKey(), "1");
        bad.put(KogKey.GPU_LEVEL.getKeyStr(), "2");
        VendorSyncHelper.updateGameInfo(bad);
        assertFalse(VendorBridgeManager.gameInfo.containsKey(KogKey.CPU_LEVEL.getKey()));
        assertEquals("2", VendorBridgeManager.gameInfo.get(KogKey.GPU_LEVEL.getKey()));
    }

    @Test
    public void phoneInfoRateLimitsAndBadValues() throws Exception {
        ServerConnectionListener listener = connect(VendorBridgeType.VIVO_BINDER);
        listener.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, "abc");
        listener.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, "2");
        listener.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, "2");
        listener.onUpdatePhoneInfo(VendorKey.FREQUENCY_SIGNAL, "1");
        listener.onUpdatePhoneInfo(VendorKey.FREQUENCY_SIGNAL, "2");
        setStatic(VendorSyncHelper.class, "thermalIntervalMillis", 60000);
        listener.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, "3");
        listener.onUpdatePhoneInfo(VendorKey.UNIQUE_ID, "");
        listener.onUpdatePhoneInfo((String) null, "v");

        assertEquals(2, messages.size());
        assertMessage(0, CallbackKey.VENDOR, "{\"102\":\"2\",\"103\":\"2\",\"104\":\"1\"}");
        assertMessage(1, CallbackKey.VENDOR, "{\"103\":\"1\"}");
        assertNull(unique());
    }

    @Test
    public void vendorQueriesAnswerThroughBridge() {
        assertEquals(VendorBridgeType.NONE, VendorSyncHelper.getVendorBridgeType());
        assertEquals("0", VendorSyncHelper.getPreDownloadSwitch("0"));
        assertEquals("d", VendorSyncHelper.getSystemData(VendorKey.TEMPERATURE_LEVEL, "d"));
        assertEquals("", VendorSyncHelper.getUniqueId());
        assertEquals("", VendorSyncHelper.getSspHardwareData());
        assertFalse(VendorSyncHelper.isSspAvailable());
        connect(VendorBridgeType.XIAOMI).onConnectFinished();
        assertEquals(VendorBridgeType.XIAOMI, VendorSyncHelper.getVendorBridgeType());
        assertTrue(VendorSyncHelper.isConnectFinished());
    }
}
