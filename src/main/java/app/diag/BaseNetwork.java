package app.diag;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

/**
 * BaseNetworkBinder under the names of the networks that delegate to a vendor manager.
 */
abstract class BaseNetwork extends BaseNetworkBinder {
    public abstract String getAuxLocalIp(Context ctx);

    public abstract int getType();

    public abstract String getName();

    public abstract boolean registerNetworkCallback(Context ctx, ConnectivityManager.NetworkCallback networkCallback);

    public abstract boolean bindNetwork(Context ctx, Network network);

    public abstract boolean isAvailable(Context ctx);

    public abstract boolean isConnected(Context ctx);

    public abstract boolean isEnabled(Context ctx);

    public abstract boolean isReady(Context ctx);

    @Override
    public String getDtIpForAux(Context context) {
        return getAuxLocalIp(context);
    }

    @Override
    public int getTimeout() {
        return getType();
    }

    @Override
    public String getLabel() {
        return getName();
    }

    @Override
    public boolean requestCallback(Context context, ConnectivityManager.NetworkCallback callback) {
        return registerNetworkCallback(context, callback);
    }

    @Override
    public boolean checkAuxNetwork(Context context, Network network) {
        return bindNetwork(context, network);
    }

    @Override
    public boolean unregisterCallback(Context context, ConnectivityManager.NetworkCallback callback) {
        return unregisterNetworkCallback(context, callback);
    }

    @Override
    public boolean isUserAllowed(Context context) {
        return isAvailable(context);
    }

    @Override
    public boolean isAuxConnected(Context context) {
        return isConnected(context);
    }

    @Override
    public boolean isAuxEnabled(Context context) {
        return isEnabled(context);
    }

    @Override
    public boolean isAuxSupported(Context context) {
        return isReady(context);
    }
}
