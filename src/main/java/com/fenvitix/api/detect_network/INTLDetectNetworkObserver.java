package com.fenvitix.api.detect_network;

/**
 * Receives network detection results from the native core.
 */
public interface INTLDetectNetworkObserver {
}
