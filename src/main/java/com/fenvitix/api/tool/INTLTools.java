/*
 * Static helpers that the SDK exposes to game code: native network, DNS and bind-reward calls,
 * reading a channel ID from the installed APK, display-cutout and block-store passthroughs, a
 * one-time reinstall auto-login flag, deep links, reflective method calls, the in-app review
 * prompt and filtering of analytics event parameters. Most Java helpers take the current Activity
 * from INTLSDK.getActivity() and fall back to a default value or a log line when it is null. The
 * review prompt goes through ReviewProxy, whose requestReviewFlow has to run before the other task
 * calls so that they resolve the matching listener classes.
 */
package com.fenvitix.api.tool;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.cutout.INTLCutoutObserver;
import com.fenvitix.api.cutout.INTLDisplayCutout;
import com.fenvitix.api.detect_network.INTLDetectNetworkObserver;
import com.fenvitix.api.dns.INTLDNSObserver;
import com.fenvitix.api.reward.INTLBindRewardObserver;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.PreferencesUtils;
import com.fenvitix.tools.apkchannel.v1.ApkExternalInfoTool;
import com.fenvitix.tools.apkchannel.v2.ApkChannelTool;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class INTLTools {

    /**
     * These methods have no Java body, so calling any of them before the library that defines them
     * is loaded throws UnsatisfiedLinkError.
     */
    public static native void detectNetwork(String host);
    public static native void setDetectNetworkObserver(INTLDetectNetworkObserver observer);
    public static native String getIpByHost(String host);
    public static native void queryIpByHost(String host);
    public static native void removeHostCache(String host);
    public static native void setDNSRegion(String region);
    public static native void setDNSObserver(INTLDNSObserver observer);
    public static native void queryBindRewardStatus(String listId);
    public static native void QueryBindRewardListStatus(String listId, String extra);
    public static native String getChannelVersion(String channel);
    public static native void SetBindRewardObserver(INTLBindRewardObserver observer);
    public static native void sendBindReward(String userToken, String serverId);

    /**
     * Reads the channel ID embedded in the running APK, using the file at getPackageCodePath(),
     * and returns "00000000" when there is no Activity, the read throws IOException, or the result
     * is null or empty; tag only prefixes the log lines.
     */
    public static String getConfigChannelID(String tag){
        String str = null;
        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            INTLLog.e("[ " + tag + " INTLSDK.getActivity() is null, so return 00000000");
            return "00000000";
        }
        String sourcePath = activity.getPackageCodePath();
        try {
            // The flag defaults to true, so the v2 reader is used unless the config turns it off;
            // the v1 reader takes a File rather than a path.
            if(INTLConfig.getConfig("INTL_V2_SIGN_ENABLE", true)){
                INTLLog.d("[ " + tag +" V2SigningEnabled:true");
                str = ApkChannelTool.readChannel(sourcePath);
            }else{
                INTLLog.d("[ " + tag +" V2SigningEnabled:false");
                str = ApkExternalInfoTool.readChannelId(new File(sourcePath));
            }

            INTLLog.d("[ " + tag +" Comment: " + str);
        } catch (IOException e) {
            e.printStackTrace();
            INTLLog.d("[ " + tag + " Read apk file for channelId Error");
            str = null;
        }

        if(!EmptyUtils.isNonEmpty(str)){
            INTLLog.d("[ " + tag +" nothing read from apk, so return 00000000");
            return "00000000";
        }

        return str;
    }

    public static void setCutoutObserver(INTLCutoutObserver observer) {
        INTLDisplayCutout.setCutoutObserver(observer);
    }

    public static void loadDisplayCutoutData() {
        INTLDisplayCutout.loadDisplayCutoutData();
    }

    public static void readAuthDataFromBlockStore(String name) {
        INTLAuthDataBlockStore.instanceForRead().readAuthDataFromBlockStore(name);
    }

    /**
     * The store object is built per call: instanceForSave receives the bytes up front, while the
     * read path passes only the name.
     */
    public static void saveAuthDataToBlockStore(byte[] data) {
        INTLAuthDataBlockStore.instanceForSave(data).saveAuthDataToBlockStore();
    }

    /**
     * Returns false on the first call and stores true, so every later call returns true; with no
     * Activity it returns false and stores nothing, so that call does not use up the first-time
     * result.
     */
    public static boolean hasTriedAutoLoginAfterReInstall(){
        Activity activity = INTLSDK.getActivity();
        if (activity == null)
            return false;

        boolean hasTriedAutoLogin = PreferencesUtils.getBoolean(activity, "INTL_TRIED_AUTO_LOGIN_REINSTALL", false);
        if(!hasTriedAutoLogin) {
            PreferencesUtils.putBoolean(activity, "INTL_TRIED_AUTO_LOGIN_REINSTALL", true);
        }

        return hasTriedAutoLogin;
    }

    /**
     * Opens the link with ACTION_VIEW; when no app can handle the URI, the
     * ActivityNotFoundException is logged instead of being thrown.
     */
    public static void openDeepLink(final String deepLink) {
        Activity activity = INTLSDK.getActivity();
        if (activity != null) {
            INTLLog.d("openDeepLink : " + deepLink);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(deepLink));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                INTLLog.e("openDeepLink no activity found : " + e.getMessage());
            }
        } else {
            INTLLog.e("INTLSDK.getActivity() is null");
        }
    }

    /**
     * Loads the class by name, finds a declared method that takes exactly one Intent, and calls it
     * on a fresh instance; any failure, such as a missing class, method or constructor, is printed
     * and swallowed.
     */
    public static void invokeMethod(final String targetClassName, final String targetMethodName, final Intent data) {
        try {
            Class<?> targetClass = Class.forName(targetClassName);
            Method targetMethod = targetClass.getDeclaredMethod(targetMethodName, Intent.class);
            if (!targetMethod.isAccessible()) {
                targetMethod.setAccessible(true);
            }
            // The target class needs a no-argument constructor, and a new instance is created on
            // every call, so no state carries over between calls.
            Constructor<?> targetConstructor = targetClass.getDeclaredConstructor();
            if (!targetConstructor.isAccessible()) {
                targetConstructor.setAccessible(true);
            }
            targetMethod.invoke(targetConstructor.newInstance(), data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The review manager is created from getActivity(), but the flow is launched on
     * getActivityCur(), so the prompt attaches to whatever Activity is current once the request
     * completes.
     */
    public static boolean showRatingAlert(){
        final Object reviewManager = ReviewProxy.getReviewManager(INTLSDK.getActivity());
        // This call also records which task library the manager returns, which the listener and
        // result calls below depend on.
        Object request = ReviewProxy.requestReviewFlow(reviewManager);
        ReviewProxy.addOnCompleteListener(request, new ReviewProxy.OnCompleteListener() {
            @Override
            public void onComplete(Object request) {
                INTLLog.d("Review request complete ");
                if (ReviewProxy.isSuccessful(request)) {
                    final Object reviewInfo = ReviewProxy.getResult(request);
                    Object flow = ReviewProxy.launchReviewFlow(reviewManager, INTLSDK.getActivityCur(), reviewInfo);
                    ReviewProxy.addOnFailureListener(flow, new ReviewProxy.OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            INTLLog.d("Review OnFailure: " + e.getMessage());
                        }
                    });
                    ReviewProxy.addOnSuccessListener(flow, new ReviewProxy.OnSuccessListener() {
                        @Override
                        public void onSuccess(Object ret) {
                            INTLLog.d("Review OnSuccess: " + ret);
                        }
                    });
                    ReviewProxy.addOnCompleteListener(flow, new ReviewProxy.OnCompleteListener() {
                        @Override
                        public void onComplete(Object ret) {
                            INTLLog.d("Review onComplete: " + ReviewProxy.isSuccessful(ret));
                        }
                    });
                } else {
                    Exception ex = ReviewProxy.getException(request);
                    if (ex != null) {
                        INTLLog.d("Review ex:" + ex.getMessage());
                    } else {
                        INTLLog.d("Review ex but exception is null obj");
                    }
                }
            }

        });
        // Returns true as soon as the listener is registered, before the request completes, so the
        // value says nothing about whether the prompt appeared.
        return true;
    }

    public static void removeBlockKeysFromEventParams(final Bundle eventParams, final String json, final String provider){
        if(eventParams == null){
            return;
        }

        // Bundle.remove does nothing for a key that is absent, so listing keys that the event
        // lacks does no harm.
        List<String> blockKeys = parseAnalyticsBlockKeysFromExtraJson(json, provider);
        for (String key : blockKeys){
            eventParams.remove(key);
        }
        INTLLog.d("Analytics removeBlockKeysFromEventParams channel: " + provider + ", blockKeys: " + blockKeys + ", eventParams: " +eventParams );
    }

    /**
     * Example: json {"block_event_keys":{"firebase":["uid","email"]}} with provider "firebase"
     * yields ["uid","email"]; a null argument, a missing object or array, or a provider without an
     * entry yields an empty list.
     */
    public static List<String> parseAnalyticsBlockKeysFromExtraJson(final String json, final String provider){
        List<String> blockKeys = new ArrayList<>();
        if(json == null || provider == null){
            return blockKeys;
        }
        try {
            JSONObject obj = new JSONObject(json);
            JSONObject blockEventKeysObj = obj.getJSONObject("block_event_keys");
            JSONArray freeTopicsJsonArray = blockEventKeysObj.getJSONArray(provider);
            for (int i=0;i< freeTopicsJsonArray.length();i++){
                blockKeys.add(freeTopicsJsonArray.getString(i));
            }
        } catch (JSONException e) {
            INTLLog.e("parseAnalyticsBlockKeysFromExtraJson error " + e.getMessage());
        }

        return blockKeys;
    }

    /**
     * Looks the package up with flags 0; NameNotFoundException means it is not installed and gives
     * false, as does a null context or package name.
     */
    public static boolean isAppInstalled(final Context context, final String packageName) {
        if (context == null || packageName == null)
            return false;

        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            INTLLog.d("catch NameNotFoundException : " + e.getMessage());
        }
        return pInfo != null;
    }

    public static String getSDKVersion(){
        return "1.31.01.755";
    }
}
