package com.jalnovel.oversea.httpdns;

import android.text.TextUtils;

import com.jalnovel.oversea.httpdns.base.log.DnsLog;

public final class ResponseDecoder {

    public static String decode(String raw, String key, String type) {
        return decode(raw, type);
    }

    /**
     * The payload is used as sent unless the config's type names an encoding; no encoding is known
     * here, so such a payload gives "".
     */
    public static String decode(String raw, String type) {
        if (raw == null) {
            return "";
        }
        if (TextUtils.isEmpty(type) || "none".equals(type)) {
            return raw.trim();
        }
        DnsLog.w("Unknown response encoding: %s", type);
        return "";
    }
}
