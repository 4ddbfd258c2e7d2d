// Stand-in for the LINE SDK (com.linecorp.linesdk, not on Maven Central): the API client of one channel; keeps whether it was logged out.
package com.linecorp.linesdk.api;

public class LineApiClient {
    public final String channelId;
    public volatile boolean loggedOut;

    LineApiClient(String channelId) {
        this.channelId = channelId;
    }

    public void logout() {
        loggedOut = true;
    }
}
