/*
 * Runs a foreground service that keeps a native loop ticking during a download, holding a partial
 * wake lock and a notification under a process-wide limit of three hours of foreground time.
 * Static entry points either send intents that onStartCommand dispatches by action, or act
 * directly on the live service through the static instance. Quota state is kept in static volatile
 * fields so it carries over from one service instance to the next. beginQuotaTracking starts the
 * clock and schedules a self-stop, and pauseQuotaClock adds the elapsed time to the total. When
 * the quota runs out, through that timer or a system onTimeout call, onQuotaExhausted tears
 * everything down, and starts are refused until NotifyAppForegrounded resets the counters.
 */
package com.dx.notice;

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
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

public class DownloadService extends Service {
    // 进程级前台服务配额：已超时标记、已累计时长、当前计时起点
    private static volatile boolean timedOut = false;
    /**
     * Total foreground time in ms from finished sessions; getQuotaUsedMs adds the running session
     * on top of it.
     */
    private static volatile long quotaUsedMs = 0;
    /**
     * elapsedRealtime at which the current session began, where 0 means no session is running;
     * both beginQuotaTracking and pauseQuotaClock test against 0.
     */
    private static volatile long sessionStartMs = 0;
    /**
     * The live service, set in onCreate and cleared in onDestroy; static helpers read it once into
     * a local before using it.
     */
    private static DownloadService instance = null;
    private PowerManager.WakeLock wakeLock;
    private Handler handler;
    private Runnable tickRunnable;
    /**
     * Gates the tick loop: it is set before the first post and cleared on destroy or on quota
     * exhaustion, so a queued tick stops reposting itself.
     */
    private boolean ticking = false;
    /**
     * Replaced by the "title" extra of a start intent and reused by every later notification,
     * including completion ones.
     */
    private String title = "Downloading Resource";

    /**
     * Called on the main thread about every 33 ms while ticking is true.
     */
    public native void nativeBackgroundTick();

    /**
     * Called once from onQuotaExhausted, which lets the native side react to the service stopping
     * even if the download is unfinished.
     */
    public native void nativeOnFgsQuotaExhausted();

    /**
     * Created lazily by scheduleQuotaStop and kept, so removeCallbacks can cancel the pending
     * self-stop.
     */
    private Runnable quotaStopRunnable;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("DownloadService", "onCreate");
        instance = this;

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DownloadService:WakeLock");
            // With reference counting off, a single release() frees the lock however many times
            // acquire() ran; the isHeld checks guard both calls.
            wakeLock.setReferenceCounted(false);
        }

        // Ticks and the quota stop both post to the main looper, so they run on the same thread as
        // the service lifecycle callbacks and never overlap them.
        handler = new Handler(Looper.getMainLooper());
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                // Checked on every run, so clearing ticking ends the loop even if a tick is
                // already queued.
                if (ticking) {
                    try {
                        nativeBackgroundTick();
                    } catch (UnsatisfiedLinkError e) {
                        // 库未加载：停止服务
                        Log.e("DownloadService", "Native library not loaded", e);
                        stopSelf();
                        return;
                    } catch (Exception e) {
                        Log.e("DownloadService", "Error in nativeBackgroundTick", e);
                    }
                    // Reposts itself 33 ms later, roughly 30 ticks per second; exceptions other
                    // than a missing library are logged and the loop continues.
                    handler.postDelayed(this, 33);
                }
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without a channel no foreground notification can be shown, so startForeground is skipped
        // entirely; a completion request still gets a plain notification before the service stops.
        if (!EnsureNotificationChannel(this)) {
            Log.e("DownloadService", "onStartCommand: notification channel unavailable, skip FGS and stopSelf");
            if (intent != null && ACTION_COMPLETE.equals(intent.getAction())) {
                postCompletionNotification(intent.getStringExtra("stateText"));
            }
            stopSelf();
            return START_NOT_STICKY;
        }
        // 配额已耗尽：短暂升格后立即停止，不再继续前台运行
        if (isQuotaExhausted()) {
            Log.w("DownloadService", "onStartCommand: already FGS timed out, stopSelf immediately");
            // startForeground is still called because the service was launched with
            // startForegroundService; if it fails, startForegroundSafely has already called
            // stopSelf.
            if (startForegroundSafely(
                    buildNotification(title, "", false, 0, false, true))) {
                stopForeground(STOP_FOREGROUND_REMOVE);
                stopSelf();
            }
            return START_NOT_STICKY;
        }

        // Completion promotes the service with the finished notification (progress 100,
        // auto-cancel) before leaving the foreground.
        if (intent != null && ACTION_COMPLETE.equals(intent.getAction())) {
            Log.d("DownloadService", "onStartCommand: received ACTION_COMPLETE");
            String stateText = intent.getStringExtra("stateText");
            if (stateText == null)
                stateText = "";
            Notification completeNotification = buildNotification(title, stateText, false, 100, false, true);
            if (!startForegroundSafely(completeNotification)) {
                postCompletionNotification(stateText);
                return START_NOT_STICKY;
            }

            // DETACH leaves the notification on screen after the service leaves the foreground,
            // and the notify below reposts it under the same id.
            stopForeground(STOP_FOREGROUND_DETACH);
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.notify(NOTIFICATION_ID, completeNotification);
            }
            stopSelf();
            return START_NOT_STICKY;
        }

        // A stop request also arrives through startForegroundService, so startForeground is called
        // once before stopSelf; its result is ignored because the service stops either way.
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            Log.d("DownloadService", "onStartCommand: received ACTION_STOP");
            startForegroundSafely(
                    buildNotification(title, "", false, 0, true, false));

            stopSelf();
            return START_NOT_STICKY;
        }

        // A start intent without this extra keeps the previous title.
        if (intent != null && intent.hasExtra("title")) {
            title = intent.getStringExtra("title");
        }
        Log.d("DownloadService", "onStartCommand: title=" + title);
        // On failure the service has already been torn down, so no wake lock, tick loop or quota
        // clock is started.
        if (!startForegroundSafely(
                buildNotification(title, "", false, 0, true, false))) {
            return START_NOT_STICKY;
        }

        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
            Log.d("DownloadService", "WakeLock acquired");
        }

        // Repeated start commands do not post a second tick loop.
        if (!ticking) {
            ticking = true;
            handler.post(tickRunnable);
            Log.d("DownloadService", "TickRunnable posted");
        }

        // Runs on every successful start; an already running session keeps its start time, and the
        // stop timer is rescheduled from the current total.
        beginQuotaTracking();
        return START_NOT_STICKY;
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        Log.w("DownloadService",
                "onTimeout(startId=" + startId + ", fgsType=" + fgsType + ") - stop FGS immediately");
        onQuotaExhausted();
    }

    @Override
    public void onTimeout(int startId) {
        Log.w("DownloadService", "onTimeout(startId=" + startId + ") - stop FGS immediately");
        onQuotaExhausted();
    }

    @Override
    public void onDestroy() {
        Log.d("DownloadService", "onDestroy");
        // Cleared first so a tick already queued does not repost itself.
        ticking = false;
        // Adds this session's time to quotaUsedMs, so the next instance continues from the total
        // instead of starting again at zero.
        pauseQuotaClock();
        if (handler != null && tickRunnable != null) {
            handler.removeCallbacks(tickRunnable);
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            Log.d("DownloadService", "WakeLock released");
        }
        instance = null;
        super.onDestroy();
    }

    /**
     * Does nothing when the quota is spent or no channel exists; otherwise the intent carries the
     * title for onStartCommand.
     */
    public static void StartService(Context context, String title) {
        Log.d("DownloadService", "StartService called: " + title);
        if (isQuotaExhausted()) {
            Log.w("DownloadService", "StartService skipped: FGS quota exhausted (timed out)");
            return;
        }
        if (!EnsureNotificationChannel(context)) {
            Log.w("DownloadService", "StartService skipped: notification channel unavailable");
            return;
        }
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("title", title);
        try {
            context.startForegroundService(intent);
        } catch (Exception e) {
            Log.e("DownloadService", "Failed to start service", e);
        }
    }

    public static void StopService(Context context) {
        Log.d("DownloadService", "StopService called");
        // After a timeout the service has already stopped itself, so no intent is sent and only
        // the notification under NOTIFICATION_ID is cancelled.
        if (timedOut) {
            try {
                NotificationManager nm = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) {
                    nm.cancel(NOTIFICATION_ID);
                }
            } catch (Exception e) {
                Log.e("DownloadService", "Failed to cancel notification under timeout", e);
            }
            return;
        }
        // Without a channel the foreground handshake cannot be completed, so a plain stopService
        // is used instead.
        if (!EnsureNotificationChannel(context)) {
            try {
                context.stopService(new Intent(context, DownloadService.class));
            } catch (Exception e) {
                Log.e("DownloadService", "Failed to stopService without channel", e);
            }
            return;
        }
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(ACTION_STOP);
        try {
            context.startForegroundService(intent);
        } catch (Exception e) {
            Log.e("DownloadService", "Failed to startForegroundService for stop", e);
        }
    }

    /**
     * Does nothing if no service is alive and the quota has not timed out. Otherwise completion
     * goes through ACTION_COMPLETE, and on timeout, a missing channel or a failed start the
     * notification is posted directly instead.
     */
    public static void CompleteAndStopForeground(String stateText) {
        // 配额已耗尽：不再启 FGS，仅补发完成通知
        if (timedOut) {
            postCompletionNotification(stateText);
            return;
        }
        DownloadService svc = instance;
        if (svc == null) {
            return;
        }
        if (!EnsureNotificationChannel(svc)) {
            postCompletionNotification(stateText);
            return;
        }
        Intent intent = new Intent(svc, DownloadService.class);
        intent.setAction(ACTION_COMPLETE);
        intent.putExtra("stateText", stateText);
        try {
            svc.startForegroundService(intent);
        } catch (Exception e) {
            Log.e("DownloadService", "Failed to startForegroundService for complete", e);
            postCompletionNotification(stateText);
        }
    }

    /**
     * Clears all quota state; if a service is still ticking, tracking restarts from zero and the
     * self-stop is rescheduled for the full three hours.
     */
    public static void NotifyAppForegrounded() {
        timedOut = false;
        quotaUsedMs = 0;
        sessionStartMs = 0;
        DownloadService svc = instance;
        if (svc != null && svc.ticking) {
            svc.beginQuotaTracking();
        }
        Log.d("DownloadService", "NotifyAppForegrounded: FGS quota reset");
    }

    private static final String ACTION_STOP = "com.dx.notice.ACTION_STOP";
    private static final String ACTION_COMPLETE = "com.dx.notice.ACTION_COMPLETE";
    private static final String CHANNEL_ID = "download_channel";
    private static final int NOTIFICATION_ID = 1001;

    /**
     * Returns true only when the channel exists after the call, creating it with low importance if
     * it is absent; a null context, a null manager or any exception gives false.
     */
    public static boolean EnsureNotificationChannel(Context context) {
        if (context == null) {
            Log.e("DownloadService", "EnsureNotificationChannel: null context");
            return false;
        }
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) {
                Log.e("DownloadService", "EnsureNotificationChannel: NotificationManager is null");
                return false;
            }
            NotificationChannel channel = nm.getNotificationChannel(CHANNEL_ID);
            if (channel == null) {
                channel = new NotificationChannel(CHANNEL_ID, "Download Channel",
                        NotificationManager.IMPORTANCE_LOW);
                channel.setDescription("Channel for download notifications");
                nm.createNotificationChannel(channel);
                // Reads the channel back after creating it, so the result reflects what the
                // manager actually holds.
                channel = nm.getNotificationChannel(CHANNEL_ID);
            }
            if (channel == null) {
                Log.e("DownloadService", "EnsureNotificationChannel: channel still missing after create");
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e("DownloadService", "EnsureNotificationChannel failed", e);
            return false;
        }
    }

    /**
     * Reports false once the quota is spent, even while an instance still exists.
     */
    public static boolean IsRunning() {
        if (isQuotaExhausted()) {
            return false;
        }
        return instance != null;
    }

    /**
     * Does nothing after a timeout or with no service. Progress is a fraction: 0.456f becomes
     * (int) 45.6 = 45, and 1.2f becomes 120, which buildNotification clamps to 100.
     */
    public static void UpdateNotification(String text, boolean showProgress, float progress) {
        if (timedOut) {
            return;
        }
        DownloadService svc = instance;
        if (svc == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) svc.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        Notification notification = svc.buildNotification(svc.title, text, showProgress, (int) (progress * 100), true, false);
        if (notification != null) {
            nm.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * A new session starts only when none is running, so repeated starts neither reset the clock
     * nor lose elapsed time.
     */
    private void beginQuotaTracking() {
        if (sessionStartMs == 0) {
            sessionStartMs = SystemClock.elapsedRealtime();
        }
        scheduleQuotaStop();
    }

    /**
     * Returns null when the package has no launch activity, and the notification then has no tap
     * action.
     */
    private PendingIntent createContentIntent() {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launchIntent == null) {
            return null;
        }
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(this, 0, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Returns null on any failure; callers check for null, and startForegroundSafely treats null
     * as a reason to stop the service.
     */
    private Notification buildNotification(String title, String stateText, boolean showProgress, int progress, boolean ongoing, boolean autoCancel) {
        try {
            int smallIcon = getIconResId();
            Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID);

            builder.setContentTitle(title)
                    .setContentText(stateText)
                    .setSmallIcon(smallIcon)
                    .setOngoing(ongoing)
                    .setAutoCancel(autoCancel)
                    .setOnlyAlertOnce(true);
            PendingIntent contentIntent = createContentIntent();
            if (contentIntent != null) {
                builder.setContentIntent(contentIntent);
            }
            if (showProgress) {
                builder.setProgress(100, Math.max(0, Math.min(100, progress)), false);
            } else {
                // Clears any progress bar left by an earlier notification posted under the same
                // id.
                builder.setProgress(0, 0, false);
            }
            return builder.build();
        } catch (Exception e) {
            Log.e("DownloadService", "createNotification failed", e);
            return null;
        }
    }

    private void ensureChannel() {
        EnsureNotificationChannel(this);
    }

    /**
     * If the total ever comes out negative it is reset to 0. The pending self-stop is also
     * cancelled because the clock is no longer running.
     */
    private void pauseQuotaClock() {
        if (sessionStartMs > 0) {
            quotaUsedMs += SystemClock.elapsedRealtime() - sessionStartMs;
            if (quotaUsedMs < 0) {
                quotaUsedMs = 0;
            }
            sessionStartMs = 0;
        }
        if (handler != null && quotaStopRunnable != null) {
            handler.removeCallbacks(quotaStopRunnable);
        }
    }

    /**
     * Reads both volatiles once into locals; for example, 2 h banked plus a session started 30
     * minutes ago gives 9,000,000 ms.
     */
    private static long getQuotaUsedMs() {
        long r = quotaUsedMs;
        long s = sessionStartMs;
        if (s > 0) {
            r += SystemClock.elapsedRealtime() - s;
        }
        return r;
    }

    private static boolean isQuotaExhausted() {
        // The limit is 3 × 60 × 60 × 1000 = 10,800,000 ms, or three hours.
        return timedOut || getQuotaUsedMs() >= 3L * 60L * 60L * 1000L;
    }

    /**
     * timedOut is set first so the static helpers stop sending intents while the teardown runs;
     * the clock is paused before ticking stops.
     */
    private void onQuotaExhausted() {
        timedOut = true;
        pauseQuotaClock();
        ticking = false;
        if (handler != null && tickRunnable != null) {
            handler.removeCallbacks(tickRunnable);
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            try {
                wakeLock.release();
                Log.d("DownloadService", "WakeLock released in onTimeout");
            } catch (Exception e) {
                Log.e("DownloadService", "WakeLock release in onTimeout failed", e);
            }
        }
        try {
            // REMOVE takes the notification down, unlike the detach used on completion.
            stopForeground(STOP_FOREGROUND_REMOVE);
        } catch (Exception e) {
            Log.e("DownloadService", "stopForeground in onTimeout failed", e);
        }
        try {
            nativeOnFgsQuotaExhausted();
        } catch (UnsatisfiedLinkError e) {
            Log.e("DownloadService", "nativeOnFgsQuotaExhausted not linked", e);
        } catch (Exception e) {
            Log.e("DownloadService", "nativeOnFgsQuotaExhausted failed", e);
        }
        stopSelf();
    }

    /**
     * Uses the live instance as its context and only logs when none exists; it posts under
     * NOTIFICATION_ID, replacing any progress notification.
     */
    private static void postCompletionNotification(String stateText) {
        DownloadService svc = instance;
        if (svc == null) {
            Log.w("DownloadService", "postPlainCompleteNotification: no context available, skip");
            return;
        }
        try {
            svc.ensureChannel();
            Notification completeNotification = svc.buildNotification(svc.title,
                    stateText != null ? stateText : "", false, 100, false, true);
            NotificationManager nm = (NotificationManager) svc.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null && completeNotification != null) {
                nm.notify(NOTIFICATION_ID, completeNotification);
            }
        } catch (Exception e) {
            Log.e("DownloadService", "postPlainCompleteNotification failed", e);
        }
    }

    /**
     * Tries the named resources in order, then the app icon, then a platform download icon, so a
     * nonzero id is always returned.
     */
    private int getIconResId() {
        int resId = getResources().getIdentifier("notification", "drawable", getPackageName());
        if (resId == 0) {
            resId = getResources().getIdentifier("ic_notification", "drawable", getPackageName());
        }
        if (resId == 0) {
            resId = getResources().getIdentifier("ic_notification", "mipmap", getPackageName());
        }
        if (resId == 0) {
            resId = getResources().getIdentifier("icon", "drawable", getPackageName());
        }
        if (resId == 0) {
            resId = getResources().getIdentifier("icon", "mipmap", getPackageName());
        }
        if (resId == 0) {
            resId = getResources().getIdentifier("ic_launcher", "mipmap", getPackageName());
        }
        if (resId == 0) {
            resId = getApplicationInfo().icon;
        }
        if (resId == 0) {
            resId = android.R.drawable.stat_sys_download;
        }
        return resId;
    }

    /**
     * Example: with 2 h used the delay is 10,800,000 − 7,200,000 = 3,600,000 ms; with the quota
     * already used up, the stop is posted to run right away.
     */
    private void scheduleQuotaStop() {
        if (handler == null) {
            return;
        }
        if (quotaStopRunnable == null) {
            quotaStopRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.w("DownloadService", "self-stop: dataSync FGS reached 3h process quota, stop even if download incomplete");
                    onQuotaExhausted();
                }
            };
        }
        // Removing first keeps only one self-stop pending across repeated starts.
        handler.removeCallbacks(quotaStopRunnable);
        long remaining = 3L * 60L * 60L * 1000L - getQuotaUsedMs();
        if (remaining <= 0) {
            Log.w("DownloadService", "FGS quota already exhausted, stop now");
            handler.post(quotaStopRunnable);
        } else {
            Log.d("DownloadService", "FGS quota stop scheduled in " + remaining + "ms (used=" + getQuotaUsedMs() + ")");
            handler.postDelayed(quotaStopRunnable, remaining);
        }
    }

    /**
     * Returns true only when startForeground succeeded; on a null notification or an exception it
     * leaves the foreground and calls stopSelf, so callers can simply return.
     */
    private boolean startForegroundSafely(Notification notification) {
        if (notification == null) {
            Log.e("DownloadService", "startForegroundSafely: null notification, tearing down");
            try {
                stopForeground(STOP_FOREGROUND_REMOVE);
            } catch (Exception ignored) {
            }
            stopSelf();
            return false;
        }
        try {
            // From API 34 the foreground service type is passed explicitly; this service declares
            // data sync.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(NOTIFICATION_ID, notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
            return true;
        } catch (Exception e) {
            Log.e("DownloadService", "startForeground failed, tearing down to avoid RemoteServiceException", e);
            try {
                stopForeground(STOP_FOREGROUND_REMOVE);
            } catch (Exception ignored) {
            }
            stopSelf();
            return false;
        }
    }
}
