package netstate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import logging.Logger;

public final class NetworkUtils {
    public static void checkNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null) {
            Logger.warn("NetworkUtils", "checkNetwork: no active network");
            return;
        }
        Logger.info("NetworkUtils", "checkNetwork: type=" + info.getTypeName() + "|subtype=" + info.getSubtypeName()
                + "|connected=" + info.isConnected() + "|extra=" + info.getExtraInfo());
    }
}
