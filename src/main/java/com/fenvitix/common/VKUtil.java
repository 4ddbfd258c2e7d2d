/*
 * Initializes the VK SDK with the application context and reports the plugin. A static flag guards
 * this, so only the first call that has an activity does either.
 */
package com.fenvitix.common;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import vk.VKApiHelper;

/**
 * VK插件通用工具
 */
public class VKUtil {
    //VK插件名称
    public static final String VK_PLUGIN = "INTLVK";
    //VK sdk 的app id标记
    public static final String VK_APP_ID = "VK_APP_ID";
    //VK渠道号
    public static final int VK_CHANNELID = 19;
    //VK渠道名称
    public static final String VK_CHANNEL = "VK";
    //VK包名
    public static final String VK_PACKAGE_NAME = "com.vkontakte.android";
    //sdk是否初始化
    private static boolean sdkInitialized = false;

    /**
     * 初始化VK
     * @param sender 插件入口
     */
    public static void initialize(String sender) {
        if(INTLSDK.getActivity() != null) {
            if(!sdkInitialized) {
                VKApiHelper.initialize(INTLSDK.getActivity().getApplicationContext());
                // The flag is set only after VKApiHelper.initialize returns. If that call throws,
                // the flag stays false and a later call retries.
                sdkInitialized = true;
                // The report happens only on the first initialization; repeat calls just log a
                // warning.
                IT.reportPlugin(VK_PLUGIN, "1.31.01.750", VK_CHANNEL, getSDKVersion(), sender);
            } else {
                INTLLog.w("[ " + sender + " ] VK has init, not need to init again");
            }
        } else {
            INTLLog.w("[ " + sender + "] must execute INTLSDK.initialize() first !!!");
        }
    }

    /**
     * 获取VK SDK的版本号
     * @return String
     */
    public static String getSDKVersion() {
        // A fixed string, not a value read from the SDK.
        String sdkVersion = "3.3.0";
        return sdkVersion;
    }

}
