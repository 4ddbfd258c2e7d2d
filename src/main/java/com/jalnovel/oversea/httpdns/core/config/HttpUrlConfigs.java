package com.jalnovel.oversea.httpdns.core.config;

import android.text.TextUtils;

import com.jalnovel.oversea.httpdns.base.log.DnsLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The servers of one lookup, parsed from a JSON array of {"ip","id","t"[,"type","host"]}, with the
 * report switches and where they came from (1 default, 2 user, 3 cloud).
 */
public final class HttpUrlConfigs {
    public final List<HttpUrlConfig> mConfigs = new ArrayList<HttpUrlConfig>();
    public int mHttpsCloudTimeCost = 0;
    public boolean mMainReportCtl = true;
    public boolean mCacheReportCtl = false;
    public int mFrom;

    public static HttpUrlConfigs fromJson(int from, String hash, String json) {
        return parse(from, json, false);
    }

    public static HttpUrlConfigs fromOverseaJson(int from, String token, String json, int timeCost) {
        HttpUrlConfigs configs = parse(from, json, true);
        if (configs != null) {
            configs.mHttpsCloudTimeCost = timeCost;
        }
        return configs;
    }

    private static HttpUrlConfigs parse(int from, String json, boolean https) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            HttpUrlConfigs configs = new HttpUrlConfigs();
            configs.mFrom = from;
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                HttpUrlConfig config = new HttpUrlConfig(item.optString("ip"), item.optString("id"),
                        item.optString("t"), item.optString("type"), https);
                config.verifyHost = item.optString("host", "pass");
                configs.mConfigs.add(config);
            }
            return configs;
        } catch (Exception e) {
            DnsLog.w(e, "Parse HttpUrlConfigs failed");
            return null;
        }
    }
}
