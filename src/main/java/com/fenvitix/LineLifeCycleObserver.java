package com.fenvitix;

import android.content.Intent;
import android.util.SparseArray;

import com.fenvitix.core.interfaces.IActivityEventHandler;

/**
 * Activity-result queue of the Line plug-in: the game's activity forwards its results and its
 * destruction here, and each queued handler gets them.
 */
public class LineLifeCycleObserver {
    public static final SparseArray<IActivityEventHandler> mActivityMessageQueue = new SparseArray<>();

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityEventHandler handler : handlers()) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onDestroy() {
        for (IActivityEventHandler handler : handlers()) {
            handler.onDestroy();
        }
    }

    // A copy, since handlers remove themselves while they run.
    private static IActivityEventHandler[] handlers() {
        IActivityEventHandler[] handlers = new IActivityEventHandler[mActivityMessageQueue.size()];
        for (int i = 0; i < handlers.length; i++) {
            handlers[i] = mActivityMessageQueue.valueAt(i);
        }
        return handlers;
    }
}
