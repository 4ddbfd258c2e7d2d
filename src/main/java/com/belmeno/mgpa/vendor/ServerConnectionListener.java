package com.belmeno.mgpa.vendor;

public interface ServerConnectionListener {
    void onConnectFinished();

    void onConnectionBroken();

    void onConnectFail();

    void onConnectSuccess(VendorBridgeType type);

    void onUpdatePhoneInfo(VendorKey key, String value);

    void onUpdatePhoneInfo(String keyStr, String value);
}
