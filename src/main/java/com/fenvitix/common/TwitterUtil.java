/*
 * Reports the Twitter plugin once INTLSDK has an activity. getSDKVersion reads the version name of
 * the host app's own package.
 */
package com.fenvitix.common;

import android.content.pm.PackageManager;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

/**
 * TW 插件通用工具
 */
public class TwitterUtil {
//TW插件名称
    public static final String TWITTER_Pugin = "INTLTwitter";
    //TW渠道
    public static final String TWITTER_CHANNEL = "INTLTwitter";
    //TW包名
    public static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
/**
     * 初始化TW
     * @param sender 插件入口
     */
    public static void initialize(String sender) {
        if(INTLSDK.getActivity() != null) {
            // The channel and SDK version are passed as empty strings, and no Twitter SDK is
            // initialized here.
            IT.reportPlugin(TWITTER_Pugin, "1.31.01.750", "", "", sender);
        } else {
            INTLLog.w("[ " + sender + "] must execute INTLSDK.initialize() first !!!");
        }
    }

    /**
     * 获取当前应用的版本号
     * @param sender 插件入口
     * @return String
     */
    public static String getSDKVersion(String sender) {
        String sdkVersion = "";
        try {
            // Reads the host app's versionName, not a Twitter SDK version. If the package lookup
            // fails, the empty default is returned.
            sdkVersion = (INTLSDK.getActivity().getPackageManager().getPackageInfo(INTLSDK.getActivity().getPackageName(), PackageManager.GET_SIGNATURES)).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        INTLLog.e("[ " + sender + " ] sdkVersion : sdkVersion"+sdkVersion);
        return sdkVersion;
    }

}
