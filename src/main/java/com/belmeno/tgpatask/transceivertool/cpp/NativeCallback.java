package com.belmeno.tgpatask.transceivertool.cpp;

/**
 * Called by the native continuous ping (NativeManager.addPing) with each result line.
 */
public interface NativeCallback {
    void onPingResult(String host, String result);
}
