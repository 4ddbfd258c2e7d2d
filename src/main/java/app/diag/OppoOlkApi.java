/*
 * Talks to a system network service in two ways: authorize calls a content provider with a
 * Messenger callback, and the remaining methods load the OlkManager class by reflection and pass
 * it a Bundle that names a function. Two static volatile fields form the shared state: the
 * callback sets authorized, and every request method returns -4 (or "-4_NotInitYet") until it is
 * true, so authorization has to succeed first. Request methods return the service's "result"
 * integer, -1 for a null result Bundle and -3 for any thrown error. getQoeL2Param reports the same
 * outcomes as "code_text" strings. Each request repeats the reflective lookup of class, instance
 * and method.
 */
package app.diag;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;

import app.vendor.VendorManager;
import com.melvatia.sdk.base.utils.DeviceInfo;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class OppoOlkApi {

    /**
     * Starts at -100. authorize stores -101 or -102 when a brand check fails, -103 for an SDK
     * below JELLY_BEAN_MR2, 10 when the AB flag is set and -104 on any exception. Otherwise it
     * holds the callback's code, with 1001 mapped to 0 and 0 mapped to -100.
     */
    private static volatile int authResultCode = -100;
    /**
     * Written only by the callback on code 1001 and never cleared here; volatile so that the write
     * made on the main-looper thread is seen by callers on other threads.
     */
    private static volatile boolean authorized = false;

    // 向 OLK 服务鉴权，最多等待 1 秒回调结果
    public static int authorize(Context context, String appid, boolean isABTestPositive) {
        // Checks run in a fixed order and each early exit stores its own code; only when all pass
        // is the provider called.
        try {
            // Returns 0 without touching authResultCode, which keeps the value from the successful
            // callback.
            if (authorized) {
                Logger.error("OppoOlkApi:::auth already done, return");
                return 0;
            }
            String tag = "OppoOlkApi:::";
            if (VendorManager.getVendorBrand() != VendorManager.Brand.OPPO) {
                Logger.info(tag + "auth failed for not oppo : " + DeviceInfo.brand);
                authResultCode = -101;
                return -101;
            }
            // The AuthChecker is registered before the second brand check, so registration happens
            // even when that check then returns -102.
            AppSingleton.getInstance().register(new AuthChecker(appid, tag));
            if (AppSingleton.getInstance().getVendorBrand() != VendorManager.Brand.OPPO) {
                Logger.info(tag + "auth failed for not allow vendor:" + DeviceInfo.brand + ";" + DeviceInfo.model);
                authResultCode = -102;
                return -102;
            }
            Logger.info(tag + "auth begin");
            if (DeviceInfo.VersionInfo.sdkInt < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Logger.error(tag + "auth failed for sdk int");
                authResultCode = -103;
                return -103;
            }
            // A positive AB flag refuses with 10 before any cross-process call is made.
            if (isABTestPositive) {
                Logger.error(tag + "auth failed for AB test not allow");
                authResultCode = 10;
                return 10;
            }


            final Bundle result = new Bundle();
            final CountDownLatch latch = new CountDownLatch(1);
            // Bound to the main looper, so handleMessage runs on the main thread whatever thread
            // called authorize.
            final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        // 处理鉴权结果
                        super.handleMessage(msg);
                        // A missing key gives -2, which is stored unchanged. For example, 1001
                        // becomes authResultCode 0 with authorized true, 0 becomes -100, and any
                        // other code such as 5 is stored as is with authorized unchanged.
                        int resultCode = msg.getData().getInt("result_code", -2);
                        authResultCode = resultCode;
                        Logger.info(tag + "authMessenger result_code:" + resultCode);
                        if (resultCode == 1001) {
                            authResultCode = 0;
                            authorized = true;
                        } else if (resultCode == 0) {
                            authResultCode = -100;
                        }
                        Logger.info(tag + "authMessenger result_code:" + resultCode + ", isSuccess:" + authorized);
                    } catch (Throwable t) {
                    }
                    // Sits outside the try, so the waiting caller is released even when handling
                    // the message threw.
                    latch.countDown();
                }
            });

            // 监听此 Messenger 的 Binder。
            result.putBinder("callback", messenger.getBinder());
            Uri uri = Uri.parse("content://com.oplus.ocs.out.OpenCapabilityThirdProvider/oplus");
            // Calls provider method "auth" with argument "OLK_CLIENT"; the Bundle carries the
            // callback binder under "callback".
            context.getContentResolver().call(uri, "auth", "OLK_CLIENT", result);
            // Waits at most 1000 ms and ignores whether the latch reached zero, so a timeout still
            // falls through to return 0. A callback that arrives later can still update both
            // fields.
            latch.await(1000, TimeUnit.MILLISECONDS);
            Logger.info(tag + "auth call end");
        } catch (Throwable t) {
            Logger.error("OppoOlkApi:::auth error, urlStr:content://com.oplus.ocs.out.OpenCapabilityThirdProvider/oplus, " + t);
            authResultCode = -104;
            return -104;
        }
        // 0 here only means the request was sent; the actual outcome is in getAuthResultCode and
        // the authorized flag.
        return 0;
    }

    /**
     * Returns null when the class cannot be loaded on this device.
     */
    private static Class getOlkManagerClass() {
        try {
            return Class.forName("com.oplus.network.OlkManager");
        } catch (Throwable t) {
            Logger.error("OppoOlkApi:::getOlkManagerClass exception:" + t.getMessage());
            return null;
        }
    }

    /**
     * Calls the static getInstance(Context) with a null receiver; any failure, including a null
     * clazz, is logged and yields null.
     */
    private static Object getOlkManagerInstance(Context context, Class clazz) {
        try {
            final Method method = clazz.getMethod("getInstance", Context.class);
            method.setAccessible(true);
            return method.invoke(null, context);
        } catch (Throwable t) {
            Logger.error("OppoOlkApi:::getOlkManagerInstance exception:" + t.getMessage());
        }
        return null;
    }

    /**
     * Looks up the public request(Bundle) method; returns null on any failure, including a null
     * clazz.
     */
    private static Method getOlkManagerRequestMethod(final Class clazz) {
        try {
            final Method method = clazz.getMethod("request", Bundle.class);
            method.setAccessible(true);
            return method;
        } catch (Throwable t) {
            Logger.error("OppoOlkApi:::getOlkManagerRequestMethod exception:" + t.getMessage());
            return null;
        }
    }

    // 为目标 IP 和端口设置 socket 优先级
    public static int setSocketPriority(Context context, String destIp, int destPort, int proto, boolean isABTestPositive) {
        // Refuses in this order: not authorized gives -4, an invalid IP or port 0 gives -7, and a
        // positive AB flag gives 10. Only after that is the service contacted.
        try {
            if (!authorized) {
                Logger.error("OppoOlkApi:::setSocketPriority failed not auth yet");
                return -4;
            }
            if (!IpUtils.isValidIp(destIp) || destPort == 0) {
                Logger.error("OppoOlkApi:::setSocketPriority failed ip or port invalid");
                return -7;
            }
            if (isABTestPositive) {
                Logger.error("OppoOlkApi:::setSocketPriority failed for AB test not allow");
                return 10;
            }
            // If a helper returned null, the invoke below throws and the catch turns it into -3.
            final Class clazz = getOlkManagerClass();
            final Object obj = getOlkManagerInstance(context, clazz);
            final Method method = getOlkManagerRequestMethod(clazz);
            final Bundle params = new Bundle();
            params.putString("function", "setSocketPriority");
            params.putString("dstip", destIp);
            params.putInt("dstport", destPort);
            params.putInt("protocol", proto);
            final Bundle result = (Bundle) method.invoke(obj, params);
            if (result != null) {
                // Bundle.getInt returns 0 when "result" is absent, so a reply without that key
                // reads as 0.
                final int res = result.getInt("result");
                Logger.info("OppoOlkApi:::setSocketPriority dstIp:" + destIp + ":" + destPort + ", proto:" + proto + ", result: " + res);
                return res;
            } else {
                Logger.info("OppoOlkApi:::result is null");
                return -1;
            }
        } catch (Throwable t) {
            Logger.error("OppoOlkApi:::setSocketPriority exception:" + t.getMessage());
            return -3;
        }
    }

    // 清除目标 IP 和端口的 socket 优先级
    public static int clearSocketPriority(Context context, String destIp, int destPort, int proto) {
        // The only precondition checked is authorization; the request carries the same keys as
        // setSocketPriority but with function "clearSocketPriority".
        try {
            if (!authorized) {
                Logger.error("OppoOlkApi:::clearSocketPriority not auth yet");
                return -4;
            }
            final Class clazz = getOlkManagerClass();
            final Object obj = getOlkManagerInstance(context, clazz);
            final Method method = getOlkManagerRequestMethod(clazz);
            final Bundle params = new Bundle();
            params.putString("function", "clearSocketPriority");
            params.putString("dstip", destIp);
            params.putInt("dstport", destPort);
            params.putInt("protocol", proto);
            final Bundle result = (Bundle) method.invoke(obj, params);
            if (result != null) {
                // A missing "result" key reads as 0 here as well.
                final int res = result.getInt("result");
                Logger.info("OppoOlkApi:::clearSocketPriority dstIp:" + destIp + ":" + destPort + ", proto:" + proto + ", result:" + res);
                return res;
            } else {
                Logger.info("OppoOlkApi:::clearSocketPriority result is null");
                return -1;
            }
        } catch (Throwable t) {
            Logger.error("OppoOlkApi:::clearSocketPriority exception:" + t.getMessage());
        }
        // Reached only through the catch block.
        return -3;
    }

    // 开启或关闭 QoE 监测
    public static int updateQoeMonitorEnable(Context context, boolean enable) {
        // Sends a single "function" key chosen by the flag; the reply is read with a default of -2
        // rather than 0.
        try {
            if (!authorized) {
                Logger.error("OppoOlkApi:::updateQOEMonitorEnable not auth yet");
                return -4;
            }
            final Class clazz = getOlkManagerClass();
            final Object obj = getOlkManagerInstance(context, clazz);
            final Method method = getOlkManagerRequestMethod(clazz);
            final Bundle params = new Bundle();
            final String function = enable ? "enableQoEMonitor" : "disableQoEMonitor";
            params.putString("function", function);
            final Bundle result = (Bundle) method.invoke(obj, params);
            if (result != null) {
                return result.getInt("result", -2);
            }
            Logger.info("OppoOlkApi:::" + function + " result is null");
            return -1;
        } catch (Throwable t) {
            Logger.error("OppoOlkApi:::updateQOEMonitorEnable exception:" + t.getMessage());
        }
        return -3;
    }

    // 获取qoe二层参数
    public static String getQoeL2Param(Context context, int netId) {
        // Every outcome is encoded as "code_text": -4 not authorized, -5 for netId 0, -1 null
        // reply, -3 exception, -6 null params; otherwise the service's code is used.
        try {
            if (!authorized) {
                Logger.error("OppoOlkApi:::getQOEL2Param not auth yet");
                return "-4_NotInitYet";
            }
            // netId 0 is refused before any reflective lookup.
            if (netId == 0) {
                return "-5_NetIdEquals0";
            }
            final Class clazz = getOlkManagerClass();
            final Object obj = getOlkManagerInstance(context, clazz);
            final Method method = getOlkManagerRequestMethod(clazz);
            final Bundle params = new Bundle();
            params.putString("function", "getL2Param");
            params.putInt("netid", netId);
            final Bundle result = (Bundle) method.invoke(obj, params);
            if (result != null) {
                // A missing key reads as -2, and any nonzero code such as 3 returns "3_Error".
                int resultCode = result.getInt("result", -2);
                if (resultCode != 0) {
                    Logger.info("OppoOlkApi:::getL2Param failed, netId:" + netId + ", result:" + resultCode);
                    return String.valueOf(resultCode) + "_Error";
                }
                // On code 0 the "params" Parcelable is required; a present value returns "0_"
                // followed by its toString passed through NetUtils.truncateTo256.
                Parcelable params1 = result.getParcelable("params");
                Logger.info("OppoOlkApi:::getL2Param success netId:" + netId + ", result:" + resultCode + ", params:" + params1);
                if (params1 == null)
                    return "-6_NullParams";
                return String.valueOf(resultCode) + "_" + NetUtils.truncateTo256(params1.toString());
            } else {
                Logger.info("OppoOlkApi:::getL2Param result is null");
                return "-1_NullResult";
            }
        } catch (Throwable t) {
            Logger.error("OppoOlkApi:::getL2Param exception:" + t.getMessage());
        }
        // Reached only after an exception.
        return "-3_Exception";
    }

    /**
     * Returns whatever authorize or its callback last stored, or -100 if authorize has never run.
     */
    public static int getAuthResultCode() {
        return authResultCode;
    }
}
