/*
 * Routes messages from this library to whichever game engine is packaged with the app. A static
 * initializer probes once for engine classes, in the order Cocos, Unity, Unreal. It keeps the
 * first matching subclass, or a plain Platform when none is found. install must supply a message
 * channel config before get hands that instance out. Each sendMessage(Message) resolves its target
 * by reflection and logs failures instead of throwing, except for a null message. The static
 * sendMessage(String) passes JSON straight to native code through the pointer set by
 * setMsgBridgePtr.
 */
package com.jalnovel.oversea.httpdns.platform;

import android.app.Activity;
import android.content.Context;

import com.jalnovel.oversea.httpdns.base.log.DnsLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Platform {
    public static final int TYPE_NONE = 0;

    private static Platform sPlatform;
    private static IMessageChannelConfig sMessageChannelConfig;
    /**
     * Native handle used by the static sendMessage. It stays 0 until setMsgBridgePtr is called.
     */
    private static long sObserverMsgBridgePtr = 0;

    static {
        // Runs when the class first loads, so the engine choice is fixed before install or get can
        // run and never changes afterwards.
        sPlatform = findPlatform();
    }

    public Activity getActivity() {
        return null;
    }

    /**
     * Default route: finds a public static method named msg.methodName that takes one String on
     * the configured JNI class, and invokes it with msg.content on the calling thread.
     */
    public void sendMessage(Message msg) {
        if (msg == null) {
            throw new IllegalArgumentException("msg can not be null");
        }

        try {
            Method method = sMessageChannelConfig.getJniClass().getMethod(msg.methodName, String.class);
            method.invoke(null, msg.content);
        } catch (Exception e) {
            DnsLog.w(e,"Send message failed");
        }
    }

    /**
     * A null json throws. Any failure in the native call is caught as a Throwable and only logged.
     */
    public static void sendMessage(String json) {
        if (json == null) {
            throw new IllegalArgumentException("msg can not be null");
        }
        try{
            DnsLog.d("SendToEngine: " + json);
            JniWrapper.notify(sObserverMsgBridgePtr, json);
        } catch(Throwable e) {
            DnsLog.e("sendToEngine failed");
        }
    }

    private Platform() {
    }

    // Cocos -> Unity -> Unreal -> None
    private static Platform findPlatform() {
        Platform platform = CocosPlatform.tryCreate();
        if (platform != null) {
            return platform;
        }

        if ((platform = UnityPlatform.tryCreate()) != null) {
            return platform;
        }

        if ((platform = UnrealPlatform.tryCreate()) != null) {
            return platform;
        }

        return new Platform();
    }

    /**
     * Throws until install has run, even though the platform itself was chosen at class load.
     */
    public static Platform get() {
        if (sMessageChannelConfig == null) {
            throw new IllegalStateException("MessageChannelConfig has not installed yet");
        }

        return sPlatform;
    }

    /**
     * Calling this again replaces the earlier config for all later sends.
     */
    public static void install(IMessageChannelConfig messageChannelConfig) {
        if (messageChannelConfig == null) {
            throw new IllegalArgumentException("messageChannelConfig can not be null");
        }

        sMessageChannelConfig = messageChannelConfig;
    }

    public static void setMsgBridgePtr(long ptr) {
        sObserverMsgBridgePtr = ptr;
    }

    private static class CocosPlatform extends Platform {
        private Activity activity = null;
        private static Class cocosActivityClass;
        private static Method runOnGLThreadMethod;

        static {
            // A missing class just means that engine is absent. tryCreate then returns null and
            // findPlatform moves on to the next engine.
            try {
                cocosActivityClass = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            } catch (ClassNotFoundException e) {
                cocosActivityClass = null;
            }
        }

        private CocosPlatform() {
            super();
        }

        static Platform tryCreate() {
            if (cocosActivityClass == null) {
                return null;
            }

            return new CocosPlatform();
        }

        /**
         * Looked up lazily and kept. If the lookup fails, the field stays null and the next send
         * tries again.
         */
        private static Method getRunOnGLThreadMethod() {
            if (runOnGLThreadMethod != null) {
                return runOnGLThreadMethod;
            }

            try {
                runOnGLThreadMethod = cocosActivityClass.getMethod("runOnGLThread", Runnable.class);
            } catch (Exception e) {
                DnsLog.w(e,"Get runOnGLThread Method failed");
            }

            return runOnGLThreadMethod;
        }

        /**
         * Keeps the Activity only once the engine's static getContext returns one. A non-Activity
         * or a failed lookup gives null, and the next call retries.
         */
        @Override
        public Activity getActivity() {
            if (activity != null) {
                return activity;
            }

            try {
                Method method = cocosActivityClass.getMethod("getContext");
                Context context = (Context) method.invoke(null);
                if (context instanceof Activity) {
                    activity = (Activity) context;
                }
            } catch (Exception e) {
                DnsLog.w(e,"Get Activity failed");
            }
            return activity;
        }

        @Override
        public void sendMessage(final Message msg) {
            if (msg == null) {
                throw new IllegalArgumentException("msg can not be null");
            }

            try {
                // The Activity is checked first. Without one nothing is sent, not even messages
                // that would run on the caller's thread.
                final Activity activity = getActivity();
                if (activity == null) {
                    DnsLog.w("Send message to Cocos failed, since get Activity failed");
                    return;
                }

                final Method jniMethod = sMessageChannelConfig.getJniClass().getMethod(msg.methodName, String.class);
                // Messages not flagged for the engine thread are invoked directly on the caller's
                // thread.
                if (!msg.runOnPlatformSpecificThread) {
                    jniMethod.invoke(null, msg.content);
                    return;
                }

                Method runOnGLThreadMethod = getRunOnGLThreadMethod();
                if (runOnGLThreadMethod == null) {
                    DnsLog.w("Send message to Cocos failed, since get runOnGLThread Method failed");
                    return;
                }

                // The Runnable runs later on the GL thread, so errors inside it are caught and
                // logged there. The outer catch only sees failures in scheduling it.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            jniMethod.invoke(null, msg.content);
                        } catch (Exception e) {
                            DnsLog.w(e,"Send message to Cocos failed");
                        }
                    }
                };

                // runOnGLThread is an instance method, so it is invoked on the Activity with the
                // Runnable to queue.
                runOnGLThreadMethod.invoke(activity, r);

            } catch (Exception e) {
                DnsLog.w(e,"Send message to Cocos failed");
            }
        }
    }

    private static class UnityPlatform extends Platform {
        private static Class unityPlayerClass;
        private static Method unitySendMessageMethod;

        static {
            try {
                unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            } catch (ClassNotFoundException e) {
                unityPlayerClass = null;
            }
        }

        private UnityPlatform() {
            super();
        }

        static Platform tryCreate() {
            if (unityPlayerClass == null) {
                return null;
            }

            return new UnityPlatform();
        }

        /**
         * Looked up lazily with three String parameters and kept. A failed lookup leaves it null,
         * so sendMessage logs and skips the send.
         */
        private static Method getUnitySendMessageMethod() {
            if (unitySendMessageMethod != null) {
                return unitySendMessageMethod;
            }

            try {
                unitySendMessageMethod = unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
            } catch (Exception e) {
                DnsLog.w(e,"Get UnitySendMessage Method failed");
            }

            return unitySendMessageMethod;
        }

        @Override
        public Activity getActivity() {
            // Reads the static currentActivity field on every call, with no caching. A failure or
            // a wrong type gives null.
            try {
                Field activityField = unityPlayerClass.getField("currentActivity");
                Activity activity = (Activity) activityField.get(null);
                return activity;
            } catch (Exception e) {
                DnsLog.w(e,"Get Activity failed");
            }

            return null;
        }

        // Unity: UnityPlayer.UnitySendMessage(gameObjectName, method, content);
        @Override
        public void sendMessage(Message msg) {
            if (msg == null) {
                throw new IllegalArgumentException("msg can not be null");
            }

            try {
                Method unitySendMessageMethod = getUnitySendMessageMethod();
                if (unitySendMessageMethod == null) {
                    DnsLog.w("Send message to Unity failed, since get UnitySendMessage Method failed");
                    return;
                }

                // The game object name comes from the config. Here msg.methodName names the
                // receiving method on that object, not a JNI method.
                unitySendMessageMethod.invoke(
                        null, sMessageChannelConfig.getUnityGameObjectName(), msg.methodName, msg.content);
            } catch (Exception e) {
                DnsLog.w(e,"Send message to Unity failed");
            }
        }
    }

    private static class UnrealPlatform extends Platform {
        private static Class gameActivityClass;

        static {
            try {
                gameActivityClass = Class.forName("com.evrivel.ue4.GameActivity");
            } catch (ClassNotFoundException e) {
                gameActivityClass = null;
            }
        }

        private UnrealPlatform() {
            super();
        }

        static Platform tryCreate() {
            if (gameActivityClass == null) {
                return null;
            }

            return new UnrealPlatform();
        }

        @Override
        public Activity getActivity() {
            try {
                // Calls the engine activity class's static Get on every call; no Activity is kept.
                Method getMethod = gameActivityClass.getMethod("Get");
                return (Activity) getMethod.invoke(null);
            } catch (Exception e) {
                DnsLog.w(e,"Get Activity failed");
            }

            return null;
        }

        @Override
        public void sendMessage(Message msg) {
            if (msg == null) {
                throw new IllegalArgumentException("msg can not be null");
            }

            try {
                // Same reflective JNI call as the base class, differing only in the log text.
                Method method = sMessageChannelConfig.getJniClass().getMethod(msg.methodName, String.class);
                method.invoke(null, msg.content);
            } catch (Exception e) {
                DnsLog.w(e,"Send message to Unreal failed");
            }
        }
    }
}
