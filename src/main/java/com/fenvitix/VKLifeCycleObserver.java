package com.fenvitix;

import android.content.Intent;
import android.util.SparseArray;

import com.fenvitix.core.interfaces.IActivityEventHandler;

/**
 * Activity-result queue of the VK plug-in: the game's activity forwards its results and its
 * destruction here, and each queued handler gets them.
 */
public class VKLifeCycleObserver {
    public static final SparseArray<IActivityEventHandler> mActivityMessageQueue = new SparseArray<>();

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        GooglePGSLifeCycleObserver.onActivityResult(mActivityMessageQueue, requestCode, resultCode, data);
    }

    public static void onDestroy() {
        GooglePGSLifeCycleObserver.onDestroy(mActivityMessageQueue);
    }
}
