package com.melvatia.sdk;

/**
 * Outcome of the game's start-speed call: the hook can only be placed on a real port.
 */
public abstract class StartSpeedRet {
    public static boolean isCanHook(int port) {
        return port > 0 && port <= 65535;
    }
}
