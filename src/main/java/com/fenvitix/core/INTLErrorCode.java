package com.fenvitix.core;

import android.util.SparseArray;

/**
 * Text for the return codes the plug-ins report.
 */
public class INTLErrorCode {
    private static final SparseArray<String> MESSAGES = new SparseArray<>();

    static {
        MESSAGES.put(-1, "UNKNOWN");
        MESSAGES.put(0, "SUCCESS");
        MESSAGES.put(1, "ERROR");
        MESSAGES.put(2, "CANCEL");
        MESSAGES.put(3, "SYSTEM_ERROR");
        MESSAGES.put(7, "NOT_SUPPORT");
        MESSAGES.put(8, "INVALID_IMAGE");
        MESSAGES.put(10, "NEED_LOGIN");
        MESSAGES.put(11, "INVALID_ARGUMENT");
        MESSAGES.put(13, "EMPTY_TOKEN");
        MESSAGES.put(15, "APP_NOT_INSTALLED");
        MESSAGES.put(17, "NEED_CONFIG");
        MESSAGES.put(38, "WHATSAPP_LOGIN_RESULT");
        MESSAGES.put(39, "WHATSAPP_LOGIN_TYPE_ERROR");
        MESSAGES.put(1000, "INNER_ERROR");
        MESSAGES.put(1018, "DECRYPT_ERROR");
        MESSAGES.put(1100, "SHARE_ERROR");
        MESSAGES.put(9999, "THIRD_PARTY_ERROR");
    }

    public static String get(int code) {
        return MESSAGES.get(code, "UNKNOWN_CODE_" + code);
    }
}
