package com.fenvitix.api;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.fenvitix.foundation.INTLLog;

/**
 * Holds the activity the game hands over at start (getActivity) and the activity in front now
 * (getActivityCur), which may be another one of the app's activities.
 */
public class INTLSDK {
    private static volatile Activity sActivity;
    private static volatile Activity sActivityCur;
    private static Application sTrackedApp;

    public static synchronized void initialize(Activity activity) {
        INTLLog.i("INTLSDK initialize with " + activity);
        sActivity = activity;
        sActivityCur = activity;
        Application app = activity.getApplication();
        if (app != null && app != sTrackedApp) {
            sTrackedApp = app;
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity a) {
                    sActivityCur = a;
                }

                @Override
                public void onActivityDestroyed(Activity a) {
                    if (sActivityCur == a) {
                        sActivityCur = sActivity == a ? null : sActivity;
                    }
                }

                @Override
                public void onActivityCreated(Activity a, Bundle b) {
                }

                @Override
                public void onActivityStarted(Activity a) {
                }

                @Override
                public void onActivityPaused(Activity a) {
                }

                @Override
                public void onActivityStopped(Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle b) {
                }
            });
        }
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static Activity getActivityCur() {
        return sActivityCur;
    }
}
