package com.fenvitix.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.tool.INTLTools;
import com.fenvitix.core.INTLErrorCode;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The plug-ins' link to the SDK core: results go out through onPluginRetCallback to the one
 * observer the game registers; reports go to the log.
 */
public class IT {

    /**
     * Receives every plug-in result with the id of the observer it is meant for and the
     * sequence id of the call it answers.
     */
    public interface PluginRetObserver {
        void onPluginRetCallback(int observerId, INTLResult result, String seqId);
    }

    private static final String KEY_UUID = "INTL_UUID";
    private static final Object sLock = new Object();
    private static PluginRetObserver sObserver;

    public static void setPluginRetObserver(PluginRetObserver observer) {
        synchronized (sLock) {
            sObserver = observer;
        }
    }

    /**
     * Safe from any thread: the observer gets one result at a time, on the calling thread.
     */
    public static void onPluginRetCallback(int observerId, INTLResult result, String seqId) {
        INTLLog.i("[ " + seqId + " ] onPluginRetCallback observer " + observerId + " : " + result);
        synchronized (sLock) {
            if (result instanceof INTLAuthPluginResult && result.ret_code_ == 0) {
                INTLAuth.setAuthResult((INTLAuthPluginResult) result);
            }
            if (sObserver == null) {
                INTLLog.w("[ " + seqId + " ] no plugin observer, result of " + observerId + " dropped");
                return;
            }
            sObserver.onPluginRetCallback(observerId, result, seqId);
        }
    }

    public static void reportPlugin(String plugin, String version, String channel, String sdkVersion, String seqId) {
        INTLLog.i("[ " + seqId + " ] reportPlugin plugin=" + plugin + ", version=" + version
                + ", channel=" + channel + ", sdkVersion=" + sdkVersion);
    }

    public static void reportLog(String type, String seqId) {
        INTLLog.i("[ " + seqId + " ] reportLog type=" + type);
    }

    public static String getRetMsg(int retCode) {
        return INTLErrorCode.get(retCode);
    }

    /**
     * Read from the config key "<CHANNEL>_DEBUG", for example ADJUST_DEBUG.
     */
    public static boolean getDebugMode(String channel, boolean defaultValue) {
        return INTLConfig.getConfig(channel.toUpperCase(Locale.ROOT) + "_DEBUG", defaultValue);
    }

    public static String createSequenceId() {
        return UUID.randomUUID().toString();
    }

    public static String getAdjustTrackerToken() {
        return INTLConfig.getConfig("ADJUST_DEFAULT_TRACKER_ANDROID", "");
    }

    /**
     * False for null or malformed JSON and for a missing key.
     */
    public static boolean getJsonBoolean(String json, String key) {
        if (EmptyUtils.isEmpty(json)) {
            return false;
        }
        try {
            return new JSONObject(json).optBoolean(key, false);
        } catch (JSONException e) {
            INTLLog.w("getJsonBoolean " + key + " failed : " + e.getMessage());
            return false;
        }
    }

    /**
     * A random id made once and kept in the app's preferences, so it stays the same until the
     * app is reinstalled. Empty without an activity.
     */
    public static synchronized String getUUId() {
        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            INTLLog.w("getUUId: no activity");
            return "";
        }
        String uuid = PreferencesUtils.getString(activity, KEY_UUID);
        if (EmptyUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            PreferencesUtils.putString(activity, KEY_UUID, uuid);
        }
        return uuid;
    }

    public static boolean isAppInstalledNative(String packageName) {
        return INTLTools.isAppInstalled(INTLSDK.getActivity(), packageName);
    }

    /**
     * Loads the bitmap at a local path or an http(s) URL. Exactly one answer: onNotify with a map
     * from the path to the bitmap, or onResult with ret code 11 when nothing could be loaded.
     * URLs are fetched on a worker thread.
     */
    public static void queryBitmap(final INTLInnerCallback<HashMap<String, Bitmap>> callback, final String path) {
        if (EmptyUtils.isEmpty(path)) {
            callback.onResult(new INTLResult(0, 11, -1, "empty bitmap path"));
            return;
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    try (InputStream in = new URL(path).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        INTLLog.w("queryBitmap download " + path + " failed : " + e.getMessage());
                    }
                    deliverBitmap(callback, path, bitmap);
                }
            }, "INTLQueryBitmap").start();
        } else {
            deliverBitmap(callback, path, BitmapFactory.decodeFile(path));
        }
    }

    private static void deliverBitmap(INTLInnerCallback<HashMap<String, Bitmap>> callback, String path, Bitmap bitmap) {
        if (bitmap == null) {
            callback.onResult(new INTLResult(0, 11, -1, "can not load bitmap " + path));
            return;
        }
        HashMap<String, Bitmap> result = new HashMap<>();
        result.put(path, bitmap);
        callback.onNotify(result);
    }

    /**
     * The directory dirName under the app's files directory, created when missing.
     */
    public static File getStoragePath(Context context, String dirName) {
        if (context == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), dirName);
        if (!dir.exists() && !dir.mkdirs()) {
            INTLLog.e("getStoragePath: can not create " + dir);
            return null;
        }
        return dir;
    }

    /**
     * Writes the bitmap as JPEG to dirName/prefix<ms>.jpg; null on failure.
     */
    public static File saveBitmapToLocal(Context context, Bitmap bitmap, String dirName, String prefix, int quality) {
        File dir = getStoragePath(context, dirName);
        if (dir == null || bitmap == null) {
            return null;
        }
        File file = new File(dir, prefix + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                return file;
            }
        } catch (IOException e) {
            INTLLog.e("saveBitmapToLocal " + file + " failed : " + e.getMessage());
        }
        return null;
    }
}
