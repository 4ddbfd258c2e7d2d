package com.melvatia.sdk.base.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * The ethernet gateway, from the route of the ethernet network.
 */
public abstract class GatewayUtils {
    public static String getGatewayIp(Context context) {
        String gateway = NetworkInfoUtils.getDtTypeInfo(context).ethInfo.gatewayIp;
        return TextUtils.isEmpty(gateway) ? "0.0.0.0" : gateway;
    }
}
