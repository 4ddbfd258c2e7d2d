package com.fenvitix;

import android.content.Intent;

import com.fenvitix.core.interfaces.IActivityEventHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Activity-result queue of the WhatsApp plug-ins, and the state of a WhatsApp code login: a code
 * message was sent (isDeepLinkSent) and the answer link came back (isDeepLinkReturned).
 */
public class WhatsAppLifeCycleObserver {
    public static final List<IActivityEventHandler> mActivityMessageQueue = new CopyOnWriteArrayList<>();
    public static volatile boolean isDeepLinkSent = false;
    public static volatile boolean isDeepLinkReturned = false;

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityEventHandler handler : new ArrayList<>(mActivityMessageQueue)) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onDestroy() {
        for (IActivityEventHandler handler : new ArrayList<>(mActivityMessageQueue)) {
            handler.onDestroy();
        }
    }
}
