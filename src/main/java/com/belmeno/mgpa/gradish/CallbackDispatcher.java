package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.model.DataRecorder;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands vendor messages to the game's callbacks, and takes the game's data for the vendor: cached
 * until the vendor bridge is connected, then sent through VendorSyncHelper.
 */
public class CallbackDispatcher {
    public interface Callback {
        void onCallback(CallbackMessage message);
    }

    private static final CallbackDispatcher INSTANCE = new CallbackDispatcher();

    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();

    public static CallbackDispatcher getInstance() {
        return INSTANCE;
    }

    public void addCallback(Callback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    public void dispatch(CallbackMessage message) {
        for (Callback callback : callbacks) {
            callback.onCallback(message);
        }
    }

    public synchronized void updateData(String key, String value) {
        if (!VendorSyncHelper.isConnectFinished()) {
            cache(key, value);
            return;
        }
        ResendHelper.record(key, value);
        try {
            VendorSyncHelper.sendGameInfo(Integer.parseInt(key), value);
        } catch (NumberFormatException e) {
            LogUtil.debug("game data key: %s is not a number.", key);
        }
    }

    /**
     * Keys may be Numbers or Strings; they are sent as Strings.
     */
    public synchronized void updateDataMap(Map<?, ?> map) {
        if (!VendorSyncHelper.isConnectFinished()) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                cache(entry.getKey(), entry.getValue());
            }
            return;
        }
        HashMap<String, Object> data = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = String.valueOf(entry.getKey());
            data.put(key, entry.getValue());
            ResendHelper.record(key, entry.getValue());
        }
        VendorSyncHelper.updateGameInfo(data);
    }

    private void cache(Object key, Object value) {
        if (DataRecorder.mGameDataCacheMap == null) {
            DataRecorder.mGameDataCacheMap = new HashMap<>();
        }
        DataRecorder.mGameDataCacheMap.put(key, value);
    }
}
