package com.oplus.network;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in for the OPPO firmware's OLK service: keeps each request, answers the bundle a test
 * sets (no instance when absent is set).
 */
public class OlkManager {
    public static final List<Bundle> requests = new ArrayList<>();
    public static Bundle reply;
    public static boolean absent;

    public static OlkManager getInstance(Context context) {
        return absent ? null : new OlkManager();
    }

    public Bundle request(Bundle params) {
        requests.add(params);
        return reply;
    }
}
