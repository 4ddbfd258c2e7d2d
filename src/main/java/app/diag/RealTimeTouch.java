/*
 * Sends per-frame timing reports as JSON through a GameValueUploader, and all work on the uploader
 * happens inside tasks passed to TaskExecutors.runTouchUpload. init must run first: it stores the
 * port and builds the uploader once. upload and release do nothing while the port is 0. Each
 * report carries the delay returned by the previous upload, starting from -10000.
 */
package app.diag;

import com.melvatia.sdk.base.jni.MnaJniWrapper;
import com.melvatia.sdk.base.utils.AppInfoUtils;

import org.json.JSONObject;

public abstract class RealTimeTouch {

    private static String devId = "";
    private static GameValueUploader uploader;
    private static volatile int uploadPort;
    private static int lastDelay = -10000;

    public static void init(final String ip, final int port) {
        // The port is set before the task runs, so uploads made right after init are queued rather
        // than dropped; a second init keeps the existing uploader and only updates the port.
        uploadPort = port;

        TaskExecutors.runTouchUpload(new Runnable() {
            @Override
            public void run() {

                if (uploader == null) {
                    uploader = new GameValueUploader(MnaJniWrapper.getFd(300), ip, port);
                    lastDelay = -10000;
                    devId = String.valueOf(AppInfoUtils.getDeviceId(AppContext.getContext(), true));
                    Logger.d("RealTimeTouchUpload init with ip:" + ip + ", port:" + port);
                }
            }
        });

    }

    public static void upload(final String FirstFrameID, final String FrameTimes) {

        if (uploadPort == 0) {
            Logger.d("RealTimeTouchUpload upload failed for port 0");
            return;
        }

        TaskExecutors.runTouchUpload(new Runnable() {
            @Override
            public void run() {

                if (uploader != null) {

                    try {

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("lastdelay", lastDelay)
                                .put("stime", String.valueOf(System.currentTimeMillis()))
                                .put("appid", QosState.lastResult)
                                .put("pvpid", QosState.cachedServerIp)
                                .put("devid", devId)
                                .put("FirstFrameID", String.valueOf(FirstFrameID))
                                .put("FrameTimes", String.valueOf(FrameTimes))
                                .put("openid", QosState.pendingRequest);

                        String json = jsonObject.toString();
                        // The returned delay becomes the next report's lastdelay; an exception
                        // skips both the update and the log.
                        int delay = uploader.uploadValue(500, json);
                        lastDelay = delay;

                        Logger.d("RealTimeTouchUpload upload delay:" + delay + ", len:" + json.length() + ", json:" + json);

                    } catch (Exception e) {

                    }

                }

            }
        });
    }

    public static void release() {

        if (uploadPort == 0) {
            Logger.d("RealTimeTouchUpload release failed for port 0");
            return;
        }

        TaskExecutors.runTouchUpload(new Runnable() {
            @Override
            public void run() {

                if (uploader != null) {
                    uploader.close();
                    uploader = null;
                    // With the port back at 0, later upload and release calls return early until
                    // init runs again.
                    uploadPort = 0;
                    Logger.d("RealTimeTouchUpload release");
                }
            }
        });
    }
}
