/*
 * Sets up the Facebook SDK once INTLSDK has an activity, and reports the plugin through
 * IT.reportPlugin. initialize reads the app id from config and hands it to FacebookSdkHelper
 * before initializing the SDK with the application context. getSDKVersion only reads the SDK's
 * version and logs it.
 */
package com.fenvitix.common;

import facebook.FacebookSdkHelper;
import facebook.SwitchConfig;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

/**
 * Facebook插件通用工具
 */
public class FacebookUtil {
    //Facebook插件名称
    public static final String FACEBOOK_PLUGIN = "INTLFacebook";
    //Facebook sdk 的app id标记
    public static final String FACEBOOK_APP_ID = "FACEBOOK_APP_ID";
    //Facebook渠道号
    public static final int FACEBOOK_CHANNELID = 4;
    //Facebook渠道名称
    public static final String FACEBOOK_CHANNEL = "Facebook";
    //Facebook包名
    public static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";

    /**
     * 初始化Facebook
     * @param sender 插件入口
     */
    public static void initialize(String sender) {
        if(INTLSDK.getActivity() != null) {
            if(!FacebookSdkHelper.isInitialized()) {
                // A missing FACEBOOK_APP_ID entry falls back to an empty string, and that value is
                // still logged and passed on.
                String facebookAppId = INTLConfig.getConfig(FACEBOOK_APP_ID,"");
                INTLLog.i("[ " + sender + " ] facebook app id : "+facebookAppId);
                // The app id is set before initialize, so the SDK starts up with it already in
                // place.
                FacebookSdkHelper.setAppId(facebookAppId);
                FacebookSdkHelper.initialize(INTLSDK.getActivity().getApplicationContext());
            } else {
                INTLLog.w("[ " + sender + " ] Facebook has init, not need to init again");
            }
            // Only the app-id and initialize steps are guarded against a repeat. Debug mode, the
            // app-events switch and the plugin report run on every call that has an activity.
            FacebookSdkHelper.setDebugMode(IT.getDebugMode(FACEBOOK_CHANNEL, false));
            FacebookSdkHelper.setSwitch(SwitchConfig.APP_EVENTS);
            IT.reportPlugin(FACEBOOK_PLUGIN, "1.31.01.750", FACEBOOK_CHANNEL, FacebookSdkHelper.getSdkVersion(), sender);
        } else {
            INTLLog.w("[ " + sender + "] must execute INTLSDK.initialize() first !!!");
        }
    }

    /**
     * 获取Facebook SDK的版本号
     * @param sender 插件入口
     * @return String
     */
    public static String getSDKVersion(String sender) {
        String sdkVersion = FacebookSdkHelper.getSdkVersion();
        INTLLog.e("[ " + sender + " ] sdkVersion : "+sdkVersion);
        return sdkVersion;
    }

}
