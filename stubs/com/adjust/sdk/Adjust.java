// Stand-in for the Adjust attribution SDK (not on Maven Central): keeps what it is given; a test reads and sets the public state.
package com.adjust.sdk;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {
    public static volatile AdjustConfig config;
    public static final List<AdjustEvent> trackedEvents = new CopyOnWriteArrayList<>();
    public static final List<AdjustDeeplink> processedDeeplinks = new CopyOnWriteArrayList<>();
    public static volatile String pushToken;
    public static volatile String adid;
    public static volatile String sdkVersion = "android5.0.0-stand-in";

    public static void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
    }

    public static void processDeeplink(AdjustDeeplink deeplink, Context context) {
        processedDeeplinks.add(deeplink);
    }

    public static void setPushToken(String token, Context context) {
        pushToken = token;
    }

    public static void getAdid(OnAdidReadListener listener) {
        listener.onAdidRead(adid);
    }

    public static void getSdkVersion(OnSdkVersionReadListener listener) {
        listener.onSdkVersionRead(sdkVersion);
    }
}
