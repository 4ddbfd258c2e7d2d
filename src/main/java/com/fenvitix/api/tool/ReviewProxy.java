/*
 * Runs the Play in-app review calls entirely through reflection, so one code path works whether
 * the review manager returns tasks from the Play Core tasks package or from the Play services
 * tasks package. The review classes are referenced directly, while the Task and listener
 * interfaces are chosen at runtime by the shared static flag mIsPlayCore, which requestReviewFlow
 * sets from the class of the task it receives. Listeners are bridged with dynamic proxies that
 * forward to the small interfaces declared at the bottom. Every reflective failure is logged and
 * turned into null or false instead of being thrown.
 */
package com.fenvitix.api.tool;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.fenvitix.foundation.INTLLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ReviewProxy {
    /**
     * Starts as true, so any task call made before requestReviewFlow succeeds resolves the Play
     * Core classes by name.
     */
    private static boolean mIsPlayCore = true;

    /**
     * The Play Core listener, task and related types are looked up by name, so they need not be on
     * the compile classpath, while the Play services types are referenced directly.
     */
    private static Class getOnCompleteListenerClass() throws ClassNotFoundException {
        if (mIsPlayCore) {
            return Class.forName("com.google.android.play.core.tasks.OnCompleteListener");
        } else {
            return com.google.android.gms.tasks.OnCompleteListener.class;
        }
    }

    private static Class getOnFailureListenerClass() throws ClassNotFoundException {
        if (mIsPlayCore) {
            return Class.forName("com.google.android.play.core.tasks.OnFailureListener");
        } else {
            return com.google.android.gms.tasks.OnFailureListener.class;
        }
    }

    private static Class getOnSuccessListenerClass() throws ClassNotFoundException {
        if (mIsPlayCore) {
            return Class.forName("com.google.android.play.core.tasks.OnSuccessListener");
        } else {
            return com.google.android.gms.tasks.OnSuccessListener.class;
        }
    }

    private static Class getReviewInfoClass() {
        Parcelable.Creator<ReviewInfo> creator = ReviewInfo.CREATOR;
        return ReviewInfo.class;
    }

    private static Class getTaskClass() throws ClassNotFoundException {
        if (mIsPlayCore) {
            return Class.forName("com.google.android.play.core.tasks.Task");
        } else {
            return Task.class;
        }
    }

    private static Class getReviewManagerClass() {
        return ReviewManager.class;
    }

    private static Class getReviewManagerFactoryClass() {
        return ReviewManagerFactory.class;
    }

    /**
     * Wraps the SDK listener in a proxy that implements whichever OnCompleteListener interface
     * matches the current task library, then registers it through Task.addOnCompleteListener; the
     * Task that registration returns is discarded.
     */
    public static void addOnCompleteListener(Object task, final OnCompleteListener listener) {
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object o, Method method, Object[] objects) {
                if ("onComplete".equals(method.getName())) {
                    listener.onComplete(objects[0]);
                } else {
                    INTLLog.e("Unknown method has been invoked: " + method);
                }
                return null;
            }
        };

        try {
            // The proxy uses the listener interface's own class loader, so it implements the same
            // interface type that the task's method expects.
            Object listenerSample = Proxy.newProxyInstance(getOnCompleteListenerClass().getClassLoader(), new Class[]{getOnCompleteListenerClass()}, handler);
            getTaskClass().getMethod("addOnCompleteListener", getOnCompleteListenerClass()).invoke(task, listenerSample);
        } catch (Exception ex) {
            INTLLog.e("addOnCompleteListener failed: " + ex.getClass().getSimpleName() + ": " + ex.getMessage());
        }
    }


    /**
     * Works like addOnCompleteListener, but forwards the failure exception to the listener.
     */
    public static void addOnFailureListener(Object task, final OnFailureListener listener) {
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object o, Method method, Object[] objects) {
                if ("onFailure".equals(method.getName())) {
                    // When the callback arrives without an Exception as its first argument, the
                    // listener still receives a non-null IllegalArgumentException.
                    Exception ex = new IllegalArgumentException("Parameters from handler is missing");
                    if (objects.length > 0 && (objects[0] instanceof Exception)) {
                        ex = (Exception) objects[0];
                    }
                    listener.onFailure(ex);
                } else {
                    INTLLog.e("Unknown method has been invoked: " + method);
                }
                return null;
            }
        };

        try {
            Object listenerSample = Proxy.newProxyInstance(getOnFailureListenerClass().getClassLoader(), new Class[]{getOnFailureListenerClass()}, handler);
            getTaskClass().getMethod("addOnFailureListener", getOnFailureListenerClass()).invoke(task, listenerSample);
        } catch (Exception ex) {
            INTLLog.e("addOnFailureListener failed: " + ex.getClass().getSimpleName() + ": " + ex.getMessage());
        }
    }

    public static void addOnSuccessListener(Object task, final OnSuccessListener listener) {
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object o, Method method, Object[] objects) {
                if ("onSuccess".equals(method.getName())) {
                    listener.onSuccess(objects[0]);
                } else {
                    INTLLog.e("Unknown method has been invoked: " + method);
                }
                return null;
            }
        };

        try {
            Object listenerSample = Proxy.newProxyInstance(getOnSuccessListenerClass().getClassLoader(), new Class[]{getOnSuccessListenerClass()}, handler);
            getTaskClass().getMethod("addOnSuccessListener", getOnSuccessListenerClass()).invoke(task, listenerSample);
        } catch (Exception ex) {
            INTLLog.e("addOnSuccessListener failed: " + ex.getClass().getSimpleName() + ": " + ex.getMessage());
        }
    }

    /**
     * Calls the static factory method create(Context) with the Activity; the result is null if
     * reflection fails, and every later call on that null manager then fails and is logged.
     */
    public static Object getReviewManager(Activity activity) {
        Object reviewManager = null;
        try {
            reviewManager = getReviewManagerFactoryClass().getMethod("create", Context.class).invoke(null, activity);
        } catch (Exception ex) {
            INTLLog.e("getReviewManager failed: " + ex.getClass().getSimpleName() + ": " + ex.getMessage());
        }
        return reviewManager;
    }

    /**
     * A null task or any reflection error gives false, so callers cannot tell "not successful"
     * from "could not ask".
     */
    public static boolean isSuccessful(Object task) {
        boolean isTaskSuccessful = false;
        try {
            isTaskSuccessful = (boolean) getTaskClass().getMethod("isSuccessful").invoke(task);
        } catch (Exception ex) {
            INTLLog.e("isSuccessful failed: " + ex.getClass().getSimpleName() + ": " + ex.getMessage());
        }
        return isTaskSuccessful;
    }

    /**
     * Besides returning the request task, this sets mIsPlayCore from the task's runtime class: a
     * class name starting with "com.google.android.play.core" selects the Play Core listener
     * types, and any other name selects the Play services types. If the call fails, the flag keeps
     * its earlier value.
     */
    public static Object requestReviewFlow(Object reviewManager) {
        Object result = null;
        try {
            result = getReviewManagerClass().getMethod("requestReviewFlow").invoke(reviewManager);
            // 通过result的实现类获取其属于哪个包
            mIsPlayCore = result.getClass().getName().startsWith("com.google.android.play.core");
        } catch (Exception ex) {
            INTLLog.e("requestReviewFlow failed: " + ex.getClass().getSimpleName() + ": " + ex.getMessage());
        }
        return result;
    }

    /**
     * The parameter types passed to getMethod must match launchReviewFlow(Activity, ReviewInfo)
     * exactly, or the lookup fails and null is returned.
     */
    public static Object launchReviewFlow(Object reviewManager, Activity activity, Object reviewInfo) {
        Object result = null;
        try {
            result = getReviewManagerClass().getMethod("launchReviewFlow", Activity.class, getReviewInfoClass()).invoke(reviewManager, activity, reviewInfo);
        } catch (Exception ex) {
            INTLLog.e("launchReviewFlow failed: " + ex.getClass().getSimpleName() + ": " + ex.getMessage());
        }
        return result;
    }

    /**
     * Returns the task's result, which in the review path is the ReviewInfo, or null when
     * reflection fails.
     */
    public static Object getResult(Object task) {
        Object result;
        try {
            result = getTaskClass().getMethod("getResult").invoke(task);
        } catch (Exception ex) {
            INTLLog.e("getResult failed: " + ex.getClass().getSimpleName() + ": " + ex.getMessage());
            return null;
        }
        return result;
    }

    /**
     * Returns null both when the task reports no exception and when the reflective call itself
     * fails.
     */
    public static Exception getException(Object task) {
        Object exception;
        try {
            exception = getTaskClass().getMethod("getException").invoke(task);
        } catch (Exception ex) {
            INTLLog.e("isSuccessful failed: " + ex.getClass().getSimpleName() + ": " + ex.getMessage());
            return null;
        }
        return (Exception) exception;
    }

    /**
     * These callbacks take plain Object values, so callers never depend on which task library is
     * in use.
     */
    interface OnCompleteListener {
        void onComplete(Object task);
    }

    interface OnFailureListener {
        void onFailure(Exception ex);
    }

    interface OnSuccessListener {
        void onSuccess(Object ret);
    }

}
