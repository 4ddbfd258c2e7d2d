package app.diag;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.melvatia.sdk.base.utils.NetworkInfoUtils;

/**
 * Wi-Fi network reported as type 7. Connection state, callbacks and binding are all delegated to
 * ThirdWifiManager.
 */
class ThirdWifiNetwork extends BaseNetwork {
    public ThirdWifiNetwork() {
        // getName is called from the constructor. It returns a constant, so it needs no
        // initialized fields.
        ThirdWifiManager.getInstance().register(new AuthChecker(NetworkNames.getAppId(), getName()));
    }

    @Override
    public boolean isSupported(int intType) {
        return NetworkInfoUtils.isWifiType(intType);
    }

    @Override
    public String getAuxLocalIp(Context ctx) {
        NetworkInfoUtils.DtTypeInfo info =  NetworkInfoUtils.getDtTypeInfo(ctx);
        // Returns wifiThirdInfo.ifaceFlags as the local IP text, after logging it.
        Logger.info("ThirdWifiNetworkBinding getAuxLocalIp: " + info.wifiThirdInfo.ifaceFlags);
        return info.wifiThirdInfo.ifaceFlags;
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
        return ThirdWifiManager.getInstance().registerNetworkCallback(ctx, networkCallback);
    }

    @Override
    public boolean bindNetwork(Context ctx, Network network) {
        return ThirdWifiManager.getInstance().bindNetwork(ctx, network);
    }

    @Override
    public boolean isAvailable(Context ctx) {
        // Needs retryLimit at 0 or above, and both switch 3 and switch 7 on.
        return QosState.retryLimit >= 0 && QosState.getSwitch(3) && QosState.getSwitch(7);
    }

    @Override
    public boolean isConnected(Context ctx) {
        return ThirdWifiManager.getInstance().isConnected(ctx);
    }

    @Override
    public boolean isEnabled(Context ctx) {
        return ThirdWifiManager.getInstance().isEnabled(ctx);
    }

    @Override
    public boolean isReady(Context ctx) {
        return ThirdWifiManager.getInstance().isReady(ctx);
    }
}
