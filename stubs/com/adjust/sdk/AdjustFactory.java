// Stand-in for the Adjust attribution SDK (not on Maven Central): keeps what it is given; a test reads and sets the public state.
package com.adjust.sdk;

public class AdjustFactory {
    public static volatile String baseUrl;
    public static volatile String gdprUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static void setGdprUrl(String url) {
        gdprUrl = url;
    }
}
