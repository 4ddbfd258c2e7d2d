/*
 * Fits the third Wi-Fi path into the BaseNetwork contract; it registers an AuthChecker when
 * constructed and decides availability from QosState flags rather than from SharedNetwork.
 */
package app.diag;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.melvatia.sdk.base.utils.NetworkInfoUtils;

/**
 * Wi-Fi network reported as type 7. Connection state, callbacks and binding are all delegated to
 * SharedNetwork.
 */
class ThirdWifiNetwork extends BaseNetwork {
    public ThirdWifiNetwork() {
        // Every construction builds a new AuthChecker from the app id and this network's name, and
        // calls register again on the shared instance.
        SharedNetwork.getInstance().register(new AuthChecker(NetworkNames.getAppId(), getName()));
    }

    @Override
    public boolean isSupported(int intType) {
        // Accepts any type that NetworkInfoUtils treats as Wi-Fi, not only type 7.
        return NetworkInfoUtils.isWifiType(intType);
    }

    @Override
    public String getAuxLocalIp(Context ctx) {
        // If getDtTypeInfo returns null or wifiThirdInfo is null, the dereferences below throw
        // NullPointerException.
        NetworkInfoUtils.DtTypeInfo info =  NetworkInfoUtils.getDtTypeInfo(ctx);
        // Returns wifiThirdInfo.ip as the local IP text, after logging it.
        Logger.info("ThirdWifiNetworkBinding getAuxLocalIp: " + info.wifiThirdInfo.ip);
        return info.wifiThirdInfo.ip;
    }

    @Override
    public int getType() {
        return 7;
    }

    @Override
    public String getName() {
        return "TYPE_THIRD_WIFI";
    }

    @Override
    public boolean registerNetworkCallback(Context ctx, ConnectivityManager.NetworkCallback networkCallback) {
        return SharedNetwork.getInstance().registerNetworkCallback(ctx, networkCallback);
    }

    @Override
    public boolean bindNetwork(Context ctx, Network network) {
        return SharedNetwork.getInstance().bindNetwork(ctx, network);
    }

    @Override
    public boolean isAvailable(Context ctx) {
        // Availability needs QosState.retryLimit to be zero or more and both switches 3 and 7 to
        // be on. For example, retryLimit -1 gives false whatever the switches are set to.
        return QosState.retryLimit >= 0 && QosState.getSwitch(3) && QosState.getSwitch(7);
    }

    @Override
    public boolean isConnected(Context ctx) {
        return SharedNetwork.getInstance().isConnected(ctx);
    }

    @Override
    public boolean isEnabled(Context ctx) {
        return SharedNetwork.getInstance().isEnabled(ctx);
    }

    @Override
    public boolean isReady(Context ctx) {
        return SharedNetwork.getInstance().isReady(ctx);
    }
}
