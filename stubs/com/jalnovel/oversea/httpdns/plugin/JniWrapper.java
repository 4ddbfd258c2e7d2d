// Stand-in for the native config-token decoder: the token's part after its second '-' is the config JSON.
package com.jalnovel.oversea.httpdns.plugin;

public class JniWrapper {
    public static String decodeRecursiveConfig(String token) {
        if (token == null) {
            return "";
        }
        int first = token.indexOf('-');
        int second = first < 0 ? -1 : token.indexOf('-', first + 1);
        return second < 0 ? "" : token.substring(second + 1);
    }

    public static String getRecursiveConfig() {
        return "";
    }
}
