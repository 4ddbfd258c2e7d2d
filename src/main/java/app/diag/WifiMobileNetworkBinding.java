package app.diag;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.melvatia.sdk.base.utils.NetworkInfoUtils;
import com.melvatia.sdk.base.utils.TelephonyUtils;

/**
 * The cellular network as second channel while the main one is Wi-Fi (bind type 3).
 */
class WifiMobileNetworkBinding extends BaseNetworkBinder {
    @Override
    public int getTimeout() {
        return 3;
    }

    @Override
    public String getLabel() {
        return "TYPE_WIFI_MOBILE";
    }

    @Override
    public boolean isSupported(int netType) {
        return NetworkInfoUtils.isWifiType(netType);
    }

    @Override
    public boolean isAuxSupported(Context context) {
        return TelephonyUtils.isSimCardReady(context);
    }

    @Override
    public boolean isAuxEnabled(Context context) {
        return TelephonyUtils.getMobileDataSwitchState(context) != TelephonyUtils.MobileDataState.STATE_OFF;
    }

    @Override
    public boolean isAuxConnected(Context context) {
        return TelephonyUtils.getMobileSubType(context) != 0;
    }

    @Override
    public String getDtIpForAux(Context context) {
        return NetworkInfoUtils.getDtTypeInfo(context).mobileInfo.ip;
    }

    @Override
    public boolean requestCallback(Context context, ConnectivityManager.NetworkCallback callback) {
        return requestNetwork2(NetworkCapabilities.TRANSPORT_CELLULAR, context, callback);
    }

    @Override
    public boolean checkAuxNetwork(Context context, Network network) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(network);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    @Override
    public boolean unregisterCallback(Context context, ConnectivityManager.NetworkCallback callback) {
        return unregisterNetworkCallback(context, callback);
    }
}
