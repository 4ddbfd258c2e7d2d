package com.belmeno.mgpa.toolkit.util;

import android.app.ActivityThread;
import android.content.Context;

public class AppUtil {
    private static Context sAppContext;

    public static Context getAppContext() {
        if (sAppContext == null) {
            sAppContext = ActivityThread.currentApplication();
        }
        return sAppContext;
    }
}
