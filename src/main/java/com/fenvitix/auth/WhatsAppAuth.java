/*
 * Runs a two-step WhatsApp login, chosen by the type field of the extra JSON. With type
 * SendWhatsAppCodeType, login opens a wa.me link carrying the caller's message to the number
 * configured as WHATSAPP_SERVICE_ID. It stores the code, sequence ID and method ID in static
 * fields and sets WhatsAppLifeCycleObserver.isDeepLinkSent. WhatsAppDeeplinkActivity later reads
 * those statics and reports the deeplink answer through the short notifyLoginParams overload. With
 * type WhatsAppLogin, login forwards the extra JSON as plugin data with code 106; failures go out
 * as INTLAuthResult with code 101.
 */
package com.fenvitix.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fenvitix.WhatsAppLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief WhatsApp登录类
 */
public class WhatsAppAuth implements AuthInterface {

    private static final int WhatsAppChannelID = 42;
    private static final String WhatsAppChannelName = "WhatsApp";
    private static final int WhatsAppChannelSendCodeThirdCode = 42;
    //type string
    //type == SendWhatsAppCodeType
    //type == WhatsAppLogin
    private static final String RunType = "type";

    //send code
    //extra json :  whatsapp_msg whatsapp_code
    private static final String WhatsApp_Intent = "https://wa.me/%s/?text=%s";
    /**
     * Config key holding the phone number placed in the wa.me link; an empty value stops the send
     * step with 38 and third code 11.
     */
    private static final String SendNum = "WHATSAPP_SERVICE_ID";
    private static final String TextData = "whatsapp_msg";
    private static final String TextCode = "whatsapp_code";
    private static final String SendWhatsAppCodeType = "SendWhatsAppCodeType";
    private static final String WhatsAppLoginType = "WhatsAppLogin";

    /**
     * Shared with WhatsAppDeeplinkActivity: written by the send step and read when the deeplink
     * returns, so only the most recent send step gets answered. They start as 0 and empty strings.
     */
    public static int sendcodeMethodID = 0;
    public static String sendcodeSeqID = "";
    public static String whatsAppCode = "";
    public static final String WhatsAppCode = "code";
    public static final String WhatsAppGetDeeplinkInfo = "info";
    /**
     * Short form used by WhatsAppDeeplinkActivity; it fills in the method and sequence IDs stored
     * by the last send step.
     */
    public static void notifyLoginParams(int intRetCode, int third_code_, String plugin_data_) {
        notifyLoginParams(sendcodeMethodID, intRetCode, third_code_, plugin_data_, sendcodeSeqID);
    }

    /**
     * Every result from here goes out with code 101 and an empty message; plugin_data_ travels in
     * extra_json_, and third_code_ is set again after the constructor.
     */
    public static void notifyLoginParams(int methodID, int intRetCode, int third_code_, String plugin_data_, String seqID) {
        INTLAuthResult result = new INTLAuthResult(methodID, intRetCode, third_code_, "");
        result.third_code_ = third_code_;
        result.extra_json_ = plugin_data_;
        IT.onPluginRetCallback(101, result, seqID);
    }

    public WhatsAppAuth(String seqID) {
        INTLLog.i("[ " + seqID + "] whatsapp Login initialize start");
    }

    @Override
    public int getAuthOverTime() {
        INTLLog.i("getAuthOverTime from channel whatsapp");
        // Passes the literal string WHATSAPP_PACKAGE_NAME and the value 300 to INTLAuth.
        return INTLAuth.getPluginAuthOverTime("WHATSAPP_PACKAGE_NAME", 300);
    }

    /**
     * Sends extraJson unchanged as plugin data with ret code 0 and callback code 106.
     */
    private void notifyLoginSuccessParams(final String seqID, final int methodID, String extraJson, String code) {
        INTLAuthPluginResult result = new INTLAuthPluginResult(methodID);
        result.channel_ = WhatsAppChannelName;
        result.channelid_ = WhatsAppChannelID;
        result.ret_code_ = 0;
        result.plugin_data_ = extraJson;
        INTLLog.i("[ " + seqID + " ] methodID : " + methodID + ", pluginResult : " + result.toString());
        IT.onPluginRetCallback(106, result, seqID);
    }

    @Override
    public void login(final INTLBaseParams params, final String permissions) {
        INTLLog.i("[ " + params.seq_id_ + " ] methodID : " + params.method_id_ + ", login with permissions : " + permissions + ", extra : " + params.extra_json_);
        String sendNum = INTLConfig.getConfig(SendNum, "");
        String textData = "";
        String textCode = "";
        String runType = "";
        String deeplink_info = "";
        // A malformed extra JSON is only printed; all four fields then stay empty, so neither type
        // branch runs and no callback is sent.
        try {
            //extra： type  whatsapp_msg  whatsapp_code type info
            JSONObject extraJsonData = new JSONObject(params.extra_json_);
            textData = extraJsonData.optString(TextData, "");
            textCode = extraJsonData.optString(TextCode, "");
            runType = extraJsonData.optString(RunType, "");
            deeplink_info = extraJsonData.optString(WhatsAppGetDeeplinkInfo, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (runType.equals(SendWhatsAppCodeType)) {
            INTLLog.i("[ " + params.seq_id_ + " ] methodID : " + params.method_id_ + "run in " + SendWhatsAppCodeType);
            // Both the message and the configured number are required; missing either one reports
            // 38 with third code 11.
            if (textData.isEmpty() || sendNum.isEmpty()) {
                INTLLog.i("[ " + params.seq_id_ + " ] textData or sendNum null");
                notifyLoginParams(params.method_id_, 38, 11, "", params.seq_id_);
                return;
            }
            String url = "";
            try {
                url = String.format(WhatsApp_Intent, URLEncoder.encode(sendNum, "UTF-8"), URLEncoder.encode(textData, "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (url.isEmpty()) {
                notifyLoginParams(params.method_id_, 38, 11, "", params.seq_id_);
                return;
            }
            INTLLog.i("try open whatsapp link : " + url);
            Activity activity = INTLSDK.getActivity();
            // With no current activity nothing is opened, no state is stored and no callback is
            // sent.
            if (activity != null) {
                INTLLog.w("open whatsapp link : " + url);

                // marks that a code message was sent and a deeplink answer is expected
                WhatsAppLifeCycleObserver.isDeepLinkSent = true;
                // Stored before the link opens so the deeplink activity can attach the code and
                // report against this request's IDs.
                whatsAppCode = textCode;
                sendcodeSeqID = params.seq_id_;
                sendcodeMethodID = params.method_id_;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            }
        }
        // The extra JSON is forwarded as it is, including its type field, with the code stored by
        // the last send step; an empty string reports 39 with third code 11.
        if (runType.equals(WhatsAppLoginType)) {
            //用于特定类型结果处理
            if (params.extra_json_.isEmpty()) {
                notifyLoginParams(params.method_id_, 39, 11, "", params.seq_id_);
                return;
            }
            notifyLoginSuccessParams(params.seq_id_, params.method_id_, params.extra_json_, whatsAppCode);
        }
    }

    @Override
    public void logout(final INTLBaseParams params) {
        INTLLog.i("whatsapp logout");
        // Stored send-step state is left as it is; success is reported with the fixed method ID
        // 107.
        IT.onPluginRetCallback(
                105,
                new INTLResult(
                        107,
                        0
                ),
                params.seq_id_
        );
    }
}
