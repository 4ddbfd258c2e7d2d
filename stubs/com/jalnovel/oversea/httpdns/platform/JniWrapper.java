// Stand-in for the engine's native message bridge (bound by the game's native library on device).
package com.jalnovel.oversea.httpdns.platform;

public class JniWrapper {
    public static void notify(long bridgePtr, String msg) {
    }
}
