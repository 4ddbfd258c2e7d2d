package com.jalnovel.oversea.httpdns;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

/**
 * Binds to the cellular network (netType 0 and unknown types).
 */
class DefaultNetworkBinding extends AbstractNetworkBinding {
    private final int transportType;
    private final String tag;

    DefaultNetworkBinding() {
        this(NetworkCapabilities.TRANSPORT_CELLULAR, "CellularBinding");
    }

    DefaultNetworkBinding(int transportType, String tag) {
        this.transportType = transportType;
        this.tag = tag;
    }

    @Override
    public String getTag() {
        return tag;
    }

    // Network.bindSocket(FileDescriptor) needs API 23.
    @Override
    public boolean checkFeatureB(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @Override
    public boolean checkFeatureQ(Context context) {
        return granted(context, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @Override
    public boolean checkFeatureO(Context context) {
        return granted(context, Manifest.permission.CHANGE_NETWORK_STATE);
    }

    @Override
    public boolean checkFeatureM(Context context) {
        return granted(context, Manifest.permission.INTERNET);
    }

    private static boolean granted(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean checkAuxNetwork(Context context, Network network) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(network);
        return caps != null && caps.hasTransport(transportType);
    }

    @Override
    public boolean requestNetworkCallback(Context context, ConnectivityManager.NetworkCallback networkCallback) {
        return requestTransportNetwork(transportType, context, networkCallback);
    }
}
