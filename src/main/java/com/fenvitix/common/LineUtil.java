/*
 * Builds and holds the Line API client and answers version and config queries for the Line plugin.
 * initialize needs INTLSDK's activity. It builds the static lineApiClient only while that field is
 * null and a LINE_CHANNEL_ID is configured, so a later call made after the config is filled can
 * still build it. Every initialize that has an activity reports the plugin with the fixed Line SDK
 * version, whether or not a client was built.
 */
package com.fenvitix.common;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;

/**
 * Line插件通用工具
 */
public class LineUtil {
    //Line插件名称
    public static final String INTL_LINE_PLUGIN = "INTLLine";
    //Line渠道号
    public static final int INTL_LINE_CHANNELID = 14;
    //Line渠道名称
    public static final String INTL_LINE_CHANNEL = "Line";
    //Line包名
    public static final String LINE_PACKAGE_NAME = "jp.naver.line.android";
    //Line应用id
    public static final String LINE_CHANNEL_APPID = "LINE_CHANNEL_ID";
    //Line安装SDK是否验证版本
    public static final String LINE_CHECK_SDK_VERSION_ENABLE = "LINE_CHECK_SDK_VERSION_ENABLE";
    //Line LineApiClient
    public static LineApiClient lineApiClient;

    /**
     * 初始化Line
     * @param sender 插件入口
     */
    public static void initialize(String sender) {
        if(INTLSDK.getActivity() != null) {
            if(null == lineApiClient){
                // The channel id is read from config again each time it is used. An empty value
                // only logs a message and leaves lineApiClient null.
                if(EmptyUtils.isEmpty(getLineChannelID())){
                    INTLLog.i("[ "+sender+" ] config LINE_CHANNEL_ID is empty !");
                }else{
                    INTLLog.i("[ "+sender+" ] LINE_CHANNEL_ID is "+getLineChannelID());
                    lineApiClient = new LineApiClientBuilder(INTLSDK.getActivity(), getLineChannelID()).build();
                }
            }
            IT.reportPlugin(INTL_LINE_PLUGIN, "1.31.01.750", INTL_LINE_CHANNEL, getLineSDKVersion(sender), sender);
        } else {
            INTLLog.e("[ " + sender + " ]must execute INTLSDK.initialize() first !!!");
        }
    }

    /**
     * 获取Line SDK的版本号
     * @param sender 插件入口
     * @return String
     */
    public static String getSDKVersion(String sender) {
        String sdkVersion = getLineSDKVersion(sender);
        INTLLog.e("[ " + sender + " ] sdkVersion : "+sdkVersion);
        return sdkVersion;
    }

    /**
     * 获取LineSDK 版本，直接写死
     * @param sender 插件入口
     * @return String
     */
    public static String getLineSDKVersion(String sender) {
        // The version is a fixed string and is not read from the SDK, so it must be changed by
        // hand if the Line SDK in use changes.
        String sdkVersion = "5.10.1";
        return sdkVersion;
    }

    /**
     * 从配置读取LINE_CHANNEL_ID 参数
     * @return String
     */
    public static String getLineChannelID() {
        String channelID = INTLConfig.getConfig(LINE_CHANNEL_APPID,"");
        return channelID;
    }

    /**
     * 配置项 LINE_CHECK_SDK_VERSION_ENABLE
     * @return boolean
     */
    public static boolean checkSDKVersionIsEnable() {
        // Defaults to true when LINE_CHECK_SDK_VERSION_ENABLE is not configured.
        boolean enable = INTLConfig.getConfig(LINE_CHECK_SDK_VERSION_ENABLE,true);
        return enable;
    }

}
