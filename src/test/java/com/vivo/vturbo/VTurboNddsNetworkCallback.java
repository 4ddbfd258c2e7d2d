package com.vivo.vturbo;

/**
 * Test stand-in for the Vivo firmware's dual-cellular event callback.
 */
public interface VTurboNddsNetworkCallback {
    void onNddsIfaceChanged(String iface, int action);
}
