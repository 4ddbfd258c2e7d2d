/*
 * Builds, for a stored Context, a map of the shared request fields: SDK version, app and user ids
 * from ConfigManager, network type and bundle id.
 */
package com.jalnovel.oversea.httpdns;

import android.content.Context;

import com.jalnovel.oversea.httpdns.core.config.ConfigManager;

import java.util.HashMap;
import java.util.Map;

public final class CommonRequestParams {
    private Context context;

    public CommonRequestParams(Context context) {
        this.context = context;
    }

    public Map<String, String> getCommonParams() {
        // A new map on every call, so callers may change it freely; a capacity of 6 fits the five
        // entries.
        Map<String, String> params = new HashMap<String, String>(6);
        params.put("sdk_Version", "2.1.01.187");
        params.put("appID", ConfigManager.getAppId());
        params.put("userID", ConfigManager.getOpenId());
        params.put("netType", NetworkUtils.a(context));
        params.put("bundle_id", AppUtils.a(context));
        return params;

    }


}
