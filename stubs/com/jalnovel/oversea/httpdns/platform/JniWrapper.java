// Stand-in for the engine's native message bridge (bound by the game's native library on device; logs each message here).
package com.jalnovel.oversea.httpdns.platform;

import android.util.Log;

public class JniWrapper {
    public static void notify(long bridgePtr, String msg) {
        Log.i("JniWrapper", "notify(" + bridgePtr + "): " + msg);
    }
}
