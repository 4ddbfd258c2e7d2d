/*
 * Keeps the state of one H5 payment page. getUrl returns whatever setPayUrl last stored.
 * handleMJsAlert watches page messages for a response whose status is success, and from then on
 * getRetCode reports 0 instead of 9. The result reflects only the messages seen so far, so it
 * stays 9 until a success arrives.
 */
package com.vallera.oversea.business.h5.url;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import logging.Logger;

public class H5Pay extends IH5 {
    public static final String TAG = "H5Pay";
    private String params = "";
    private String country = "";
    private Integer retCode;
    private boolean retSuccess = false;
    private String mEnv = "";
    private String mPayUrl = "";

    @Override
    public String getHost() {
        return "";
    }

    @Override
    public String getUrl(Context context) {

        return mPayUrl;
    }

    @Override
    public int getRetCode() {
        if (retSuccess) {
            return 0;
        } else {
            return 9;
        }
    }

    @Override
    public String getRetMsg() {
        return "";
    }

    @Override
    public void setJsResource(String resource) {
        if (TextUtils.isEmpty(resource)) {
            return;
        }
    }

    @Override
    public void setPayUrl(String payUrl) {
        mPayUrl = payUrl;
    }

    @Override
    public void handleMJsAlert(Map<String, String> messages) {
        // A null map is only logged and changes nothing.
        if (messages != null) {
            String action = messages.get("action");
            String status = messages.get("status");
            Logger.info(TAG, "handleMJsAlert action: " + action + ", status: " + status + ", messages: " + messages);
            // 当支付完成时，设置 retSuccess 为 true
            if ("response".equals(action)) {
                boolean isSuccess = "success".equals(status);
                // The flag latches: once it is true, later response messages with any other status
                // leave it true, and messages with any other action are only logged.
                if (!retSuccess && isSuccess) {
                    retSuccess = true;
                    Logger.info(TAG, "handleMJsAlert received success, retSuccess set to true");
                }
            }
        } else {
            Logger.warn(TAG, "handleMJsAlert messages is null");
        }
    }

}
