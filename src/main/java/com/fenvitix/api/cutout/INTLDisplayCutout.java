package com.fenvitix.api.cutout;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;

import java.util.ArrayList;

/**
 * Reads the display cutout of the current activity's window and hands it to the observer.
 */
public class INTLDisplayCutout {
    private static final int METHOD_ID_DISPLAY_CUTOUT = 603;
    private static volatile INTLCutoutObserver sObserver;

    public static void setCutoutObserver(INTLCutoutObserver observer) {
        sObserver = observer;
    }

    public static void loadDisplayCutoutData() {
        INTLCutoutObserver observer = sObserver;
        if (observer == null) {
            INTLLog.w("loadDisplayCutoutData: no cutout observer");
            return;
        }
        Activity activity = INTLSDK.getActivityCur();
        if (activity == null) {
            INTLLog.e("loadDisplayCutoutData: no activity");
            observer.onCutoutNotify(new INTLCutoutResult(METHOD_ID_DISPLAY_CUTOUT, 1000));
            return;
        }
        INTLCutoutResult result = new INTLCutoutResult();
        result.method_id_ = METHOD_ID_DISPLAY_CUTOUT;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        result.screenWidth_ = metrics.widthPixels;
        result.screenHeight_ = metrics.heightPixels;
        int statusBarId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarId > 0) {
            result.statusBarHeight_ = activity.getResources().getDimensionPixelSize(statusBarId);
        }
        result.safeArea_ = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View decor = activity.getWindow().getDecorView();
            WindowInsets insets = decor.getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null && !cutout.getBoundingRects().isEmpty()) {
                result.hasCutout_ = true;
                result.cutoutRects_ = new ArrayList<>(cutout.getBoundingRects());
                result.safeArea_ = new Rect(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                        metrics.widthPixels - cutout.getSafeInsetRight(),
                        metrics.heightPixels - cutout.getSafeInsetBottom());
            }
            result.isCutoutHidden_ = activity.getWindow().getAttributes().layoutInDisplayCutoutMode
                    == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        }
        INTLLog.i("loadDisplayCutoutData : " + result);
        observer.onCutoutNotify(result);
    }
}
