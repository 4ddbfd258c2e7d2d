package com.fenvitix;

import android.content.Intent;
import android.util.SparseArray;

import com.fenvitix.core.interfaces.IActivityEventHandler;

/**
 * Activity-result queue of the GooglePGS plug-in: the game's activity forwards its results and its
 * destruction here, and each queued handler gets them. The Line and VK queues hand on the same way.
 */
public class GooglePGSLifeCycleObserver {
    public static final SparseArray<IActivityEventHandler> mActivityMessageQueue = new SparseArray<>();

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(mActivityMessageQueue, requestCode, resultCode, data);
    }

    public static void onDestroy() {
        onDestroy(mActivityMessageQueue);
    }

    static void onActivityResult(SparseArray<IActivityEventHandler> queue, int requestCode, int resultCode, Intent data) {
        for (IActivityEventHandler handler : handlers(queue)) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    static void onDestroy(SparseArray<IActivityEventHandler> queue) {
        for (IActivityEventHandler handler : handlers(queue)) {
            handler.onDestroy();
        }
    }

    // A copy, since handlers remove themselves while they run.
    private static IActivityEventHandler[] handlers(SparseArray<IActivityEventHandler> queue) {
        IActivityEventHandler[] handlers = new IActivityEventHandler[queue.size()];
        for (int i = 0; i < handlers.length; i++) {
            handlers[i] = queue.valueAt(i);
        }
        return handlers;
    }
}
