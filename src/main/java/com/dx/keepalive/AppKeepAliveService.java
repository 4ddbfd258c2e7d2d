/*
 * Runs a short foreground service with an ongoing notification while a payment is in progress, and
 * is switched on and off through the static SetEnabled. SetEnabled sets the shared
 * keepAliveEnabled flag before starting the service, and onStartCommand reads it to decide whether
 * to stay in the foreground or leave it at once. The keep-alive ends through the system
 * short-service timeout, a 170-second handler fallback, or SetEnabled(false); each path removes
 * the timer and the foreground state.
 */
package com.dx.keepalive;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

public class AppKeepAliveService extends Service {
    private static final String TAG = "AppKeepAliveService";
    private static final String CHANNEL_ID = "app_keep_alive_payment";
    private static final int NOTIFICATION_ID = 1002;
    /**
     * 170_000 ms is 170 seconds, counted from the moment the service enters the foreground.
     */
    private static final long COMPATIBILITY_TIMEOUT_MS = 170_000L;

    /**
     * Volatile because SetEnabled writes it on the caller's thread while the service reads and
     * clears it in its main-thread callbacks.
     */
    private static volatile boolean keepAliveEnabled = false;

    private Handler handler;
    private Runnable timeoutRunnable;
    /**
     * True only between a successful startForeground and the next cancelKeepAlive. It keeps
     * stopForeground from running twice and keeps a repeated start from posting the timeout again.
     */
    private boolean foregroundStarted = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        // Fallback timeout for platforms without the system short-service timeout
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Compatibility timeout reached");
                stopKeepAlive();
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start that arrives after disabling, or with no pending enable, enters foreground
        // briefly as startForegroundService requires and then stops at once.
        if (!keepAliveEnabled) {
            if (!foregroundStarted) {
                createNotificationChannel();
                if (startForegroundMode(buildForegroundNotification())) {
                    foregroundStarted = true;
                }
            }
            cancelKeepAlive();
            stopSelf();
            return START_NOT_STICKY;
        }

        // A repeated start while already in the foreground changes nothing, so only one timeout is
        // ever pending.
        if (foregroundStarted) {
            return START_NOT_STICKY;
        }

        createNotificationChannel();
        if (!startForegroundMode(buildForegroundNotification())) {
            return START_NOT_STICKY;
        }

        foregroundStarted = true;
        handler.postDelayed(timeoutRunnable, COMPATIBILITY_TIMEOUT_MS);

        Log.i(TAG, "Payment keep-alive started");
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        cancelKeepAlive();
        // Clearing the flag here means a later SetEnabled(true) can start the service again, even
        // after the system stopped it.
        keepAliveEnabled = false;
        super.onDestroy();
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        Log.i(TAG, "System short-service timeout reached, type=" + fgsType);
        stopKeepAlive();
    }

    @Override
    public void onTimeout(int startId) {
        Log.i(TAG, "System short-service timeout reached");
        stopKeepAlive();
    }

    /**
     * Disabling clears the flag first, so any start command still pending sees false and stops at
     * once. Enabling does nothing if the flag is already set. Otherwise the flag is set before
     * startForegroundService so that onStartCommand sees true. If that call throws, the flag is
     * reset so a later call can retry.
     */
    public static synchronized void SetEnabled(Context context, boolean enabled) {
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, AppKeepAliveService.class);
        if (!enabled) {
            keepAliveEnabled = false;
            appContext.stopService(intent);
            return;
        }

        if (keepAliveEnabled) {
            return;
        }

        keepAliveEnabled = true;
        try {
            appContext.startForegroundService(intent);
        } catch (Exception e) {
            keepAliveEnabled = false;
            Log.e(TAG, "Unable to start app keep-alive service", e);
        }
    }

    private void stopKeepAlive() {
        cancelKeepAlive();
        keepAliveEnabled = false;
        stopSelf();
    }

    /**
     * Can be called more than once: removing an unposted callback does nothing, and the
     * foregroundStarted check limits stopForeground to one call per foreground start.
     */
    private void cancelKeepAlive() {
        if (handler != null && timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
        }

        if (foregroundStarted) {
            try {
                stopForeground(STOP_FOREGROUND_REMOVE);
            } catch (Exception e) {
                Log.e(TAG, "Unable to remove foreground state", e);
            }
            // Cleared even when stopForeground threw, so later calls do not try it again.
            foregroundStarted = false;
        }
    }

    private Notification buildForegroundNotification() {
        try {
            int iconResId = getApplicationInfo().icon;
            // A notification needs a small icon, so a system icon is used when the app declares
            // none.
            if (iconResId == 0) {
                iconResId = android.R.drawable.stat_sys_download_done;
            }

            Notification.Builder builder;
            builder = new Notification.Builder(this, CHANNEL_ID);
            builder.setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                   .setContentText("Payment is in progress")
                   .setSmallIcon(iconResId)
                   .setOngoing(true)
                   .setOnlyAlertOnce(true)
                   .setCategory(Notification.CATEGORY_SERVICE);

            PendingIntent launchIntent = createLaunchIntent();
            if (launchIntent != null) {
                builder.setContentIntent(launchIntent);
            }

            return builder.build();
        } catch (Exception e) {
            Log.e(TAG, "Unable to build foreground notification", e);
            return null;
        }
    }

    private PendingIntent createLaunchIntent() {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // An app without a launch activity gets a notification that does nothing when tapped.
        if (launchIntent == null) {
            return null;
        }

        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(this, 0, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Runs before each foreground attempt. Creating a channel with an existing ID updates it
     * instead of adding a second one.
     */
    private void createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                "Payment Status",
                NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("Shows payment processing status");

        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    private boolean startForegroundMode(Notification notification) {
        if (notification == null) {
            Log.e(TAG, "Unable to create foreground notification");
            keepAliveEnabled = false;
            stopSelf();
            return false;
        }

        try {
            // From API 34 the short-service type lets the system call onTimeout. Older versions
            // rely only on the handler fallback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Unable to enter foreground state", e);
            keepAliveEnabled = false;
            stopSelf();
            return false;
        }
    }
}
