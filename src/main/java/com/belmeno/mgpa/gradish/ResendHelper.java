package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.constant.KogKey;
import com.belmeno.mgpa.toolkit.constant.SceneID;

import java.util.HashMap;

/**
 * Keeps the last value of each game data key sent to the vendor and sends them again once a
 * (re)connected bridge has had its START scene, so the vendor gets the game's current state back.
 */
public class ResendHelper {
    private static final HashMap<String, Object> sLastData = new HashMap<>();

    static synchronized void record(String key, Object value) {
        // The START scene is sent by every connect itself; the game's own scene is kept.
        if (KogKey.SCENE.getKeyStr().equals(key) && SceneID.START.getSceneID().equals(value)) {
            return;
        }
        sLastData.put(key, value);
    }

    public static synchronized void resend() {
        if (!sLastData.isEmpty()) {
            VendorSyncHelper.updateGameInfo(new HashMap<>(sLastData));
        }
    }
}
