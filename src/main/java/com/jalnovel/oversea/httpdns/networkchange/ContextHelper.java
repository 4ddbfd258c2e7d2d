/*
 * Finds the application Context without one being passed in. It reflectively calls
 * ActivityThread.currentActivityThread() and then getApplication() on the result, and keeps the
 * first answer in a static field.
 */
package com.jalnovel.oversea.httpdns.networkchange;

import android.content.Context;

import com.jalnovel.oversea.httpdns.base.log.DnsLog;

import java.lang.reflect.Method;

public class ContextHelper {
    private static Context sAppContext;

    private static Object getActivityThread() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThread.getMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            return currentActivityThread.invoke(null);
        } catch (Exception e) {
            DnsLog.e(e,"ContextHelper getActivityThread failed");
        }
        return null;
    }

    /**
     * A null result is not kept, so every call repeats the reflection until it succeeds. Once the
     * Context is stored, it is returned with no further lookup.
     */
    public static Context getApplicationContext() {
        if (sAppContext != null) {
            return sAppContext;
        }

        try {
            // If getActivityThread returned null, the getClass call throws. That exception is
            // caught below, logged, and the method returns null.
            Object activityThread = getActivityThread();
            Method getApplication = activityThread.getClass().getMethod("getApplication");
            sAppContext = (Context)getApplication.invoke(activityThread);
        } catch (Exception e) {
            DnsLog.e(e,"ContextHelper getContext failed");
        }

        return sAppContext;
    }
}
