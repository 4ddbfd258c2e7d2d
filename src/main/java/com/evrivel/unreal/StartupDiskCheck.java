/*
 * Decides at startup whether free space in the app's storage directory is below a threshold read
 * from a bundled JSON asset, then either lets launch proceed or shows a localized, non-cancelable
 * warning with Exit and Continue buttons. Each instance joins a process-wide participant list
 * guarded by PROCESS_CHECK_LOCK. One owner runs the check on a single background thread under a
 * 1500 ms watchdog on the main looper, and publishes the result to every live participant. A null
 * result (enough space, any error, or timeout) completes the process check and runs each resumed
 * participant's launchAction. A warning model stays pending until some participant's dialog is
 * continued or fails to show, which then completes the check for all.
 */
package com.evrivel.unreal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks startup storage before Splash releases the GameActivity launch.
 * The process-wide check is shared by every startup entrance that requests a launch.
 */
final class StartupDiskCheck {
    /**
     * Delay in milliseconds after which the armed watchdog publishes a null (launch) decision if
     * the background check has not reported back.
     */
    static final long WATCHDOG_MS = 1500L;
    private static final String LOG_PREFIX = "AS_2931 StartupDiskCheck";
    /**
     * Multiplier that turns the configured MiB threshold into bytes; for example 500 MiB becomes
     * 524288000 bytes.
     */
    private static final long BYTES_PER_MIB = 1024L * 1024L;
    /**
     * Byte cap enforced while reading the asset. A larger asset throws IOException, so the check
     * fails open.
     */
    private static final int MAX_CONFIG_BYTES = 64 * 1024;
    /**
     * Maximum container nesting accepted by the pre-parse walk; the root object itself counts as
     * depth 1.
     */
    private static final int MAX_JSON_DEPTH = 32;
    private static final String CONFIG_ASSET_PATH =
        "BootClient/StartupDiskCheckData/StartupDiskCheck.json";
    private static final String REGION_METADATA =
        "com.evrivel.unreal.SplashActivity.AS_2931.RegionVersion";
    private static final String USE_EXTERNAL_FILES_DIR_METADATA =
        "com.evrivel.unreal.GameActivity.bUseExternalFilesDir";

    /**
     * Once true it is never reset here. Joiners that see it skip the check and go straight to the
     * launch path.
     */
    private static final AtomicBoolean PROCESS_STARTUP_DISK_CHECK_COMPLETED =
        new AtomicBoolean(false);
    /**
     * Incremented on every GameActivity main-init release; each instance snapshots it at creation
     * so a later bump marks that Splash as superseded.
     */
    private static final AtomicLong PROCESS_GAME_ACTIVITY_RELEASE_GENERATION =
        new AtomicLong(0L);
    /**
     * Guards processCheckOwner, processPendingLowStorageModel and the participant list. The
     * completed flag is written under it but also read without it.
     */
    private static final Object PROCESS_CHECK_LOCK = new Object();
    /**
     * Held weakly so a destroyed Activity's coordinator can be collected. Dead or finished entries
     * are pruned every time the list is walked.
     */
    private static final ArrayList<WeakReference<StartupDiskCheck>> PROCESS_CHECK_PARTICIPANTS =
        new ArrayList<>();
    /**
     * Shared by all instances; it allows at most one running check and never queues another (see
     * createStartupExecutor).
     */
    private static final ThreadPoolExecutor DISK_CHECK_EXECUTOR = createStartupExecutor();

    /**
     * Participant currently running the check. It is nulled when the result is published, when the
     * process check completes, or when the owner leaves.
     */
    private static WeakReference<StartupDiskCheck> processCheckOwner;
    /**
     * Warning published by the owner when space is low. Later joiners adopt it in joinProcessCheck
     * instead of starting another check.
     */
    private static LowStorageDialogModel processPendingLowStorageModel;

    private final Activity activity;
    private final Context applicationContext;
    private final Runnable launchAction;
    private final Runnable exitAction;
    private final Handler mainHandler;
    private final long gameActivityReleaseGenerationAtCreation;
    /**
     * Dialog currently on screen. Button and dismiss callbacks compare against it so events from
     * an older dialog are ignored.
     */
    private AlertDialog lowStorageDialog;
    /**
     * Kept so the background task can be cancelled on timeout, supersession or destroy.
     */
    private Future<?> diskCheckFuture;
    /**
     * Kept so the delayed watchdog can be removed from mainHandler once a decision arrives.
     */
    private Runnable watchdogCallback;
    /**
     * While non-null, this instance shows the warning instead of launching; Continue, a show
     * failure or a process completion clears it.
     */
    private LowStorageDialogModel pendingLowStorageModel;
    /**
     * Set by the first requestLaunch, so any repeated call does nothing.
     */
    private boolean checkStarted;
    /**
     * Set when a process decision has been accepted. Late disk results and watchdog firings then
     * return early.
     */
    private boolean checkResolved;
    /**
     * Dialogs are shown and launchAction runs only while this is true; decisions that arrive while
     * paused wait for onActivityResumed.
     */
    private boolean resumed;
    /**
     * Terminal per-instance state. Once set, lifecycle calls and callbacks are no-ops, and the
     * instance is pruned from the participant list.
     */
    private boolean startupFinished;

    /**
     * Overload without a custom exit action, so Exit falls back to tryExit.
     */
    static StartupDiskCheck create(Activity activity, Runnable launchAction, boolean resumed) {
        return create(activity, launchAction, null, resumed);
    }

    /**
     * Returns null on any construction failure, such as a null activity or launchAction, a missing
     * separate application context, or a linkage error. Callers must handle that null.
     */
    static StartupDiskCheck create(
        Activity activity, Runnable launchAction, Runnable exitAction, boolean resumed
    ) {
        try {
            return new StartupDiskCheck(activity, launchAction, exitAction, resumed);
        } catch (RuntimeException | LinkageError throwable) {
            safeLogError("unable to initialize startup disk checker", throwable);
            // Release any waiting callers so they do not wait for a check that never started.
            completeProcessCheck(false);
            return null;
        }
    }

    /**
     * After this call, any SplashActivity coordinator created before it finishes its Activity at
     * its next drain instead of launching.
     */
    static void markGameActivityMainInitReleased() {
        PROCESS_GAME_ACTIVITY_RELEASE_GENERATION.incrementAndGet();
    }

    /**
     * Completes the process check from outside. All live participants are notified first, then the
     * first failure any of them threw is rethrown.
     */
    static void markProcessStartupDiskCheckCompleted() {
        // Every live coordinator receives the same completed result.
        completeProcessCheck();
    }

    static boolean isProcessStartupDiskCheckCompleted() {
        return PROCESS_STARTUP_DISK_CHECK_COMPLETED.get();
    }

    private static void completeProcessCheck() {
        completeProcessCheck(true);
    }

    /**
     * The flag is set and the list is snapshotted under the lock, but decisions are delivered
     * after the lock is released. That way launchAction and dialog code never run while holding
     * PROCESS_CHECK_LOCK. With false, participant failures are only logged.
     */
    private static void completeProcessCheck(boolean propagateParticipantFailures) {
        ArrayList<StartupDiskCheck> participants;
        synchronized (PROCESS_CHECK_LOCK) {
            PROCESS_STARTUP_DISK_CHECK_COMPLETED.set(true);
            processCheckOwner = null;
            processPendingLowStorageModel = null;
            // Take and clear the waiting participants; later callers observe the completed flag.
            participants = collectProcessParticipantsLocked(true);
        }
        deliverProcessDecision(participants, null, propagateParticipantFailures);
    }

    private StartupDiskCheck(
        Activity activity, Runnable launchAction, Runnable exitAction, boolean resumed
    ) {
        if (activity == null || launchAction == null) {
            throw new IllegalArgumentException("Startup disk checker dependencies must be non-null");
        }
        Context appContext = activity.getApplicationContext();
        // The background task keeps this context, so an application context that is the Activity
        // itself is rejected.
        if (appContext == null || appContext == activity) {
            throw new IllegalStateException("Independent application context is unavailable");
        }
        this.activity = activity;
        this.launchAction = launchAction;
        this.exitAction = exitAction;
        // Bound to the main looper whatever thread constructs this, so the watchdog and the posted
        // disk result always run on the main thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
        // The background check uses only the application Context, never the Activity.
        this.applicationContext = appContext;
        // Remembered so a Splash superseded by a later GameActivity release can be finished.
        this.gameActivityReleaseGenerationAtCreation =
            PROCESS_GAME_ACTIVITY_RELEASE_GENERATION.get();
        // Passed in because the caller may create the checker after the Activity has already
        // resumed.
        this.resumed = resumed;
    }

    /**
     * Resuming re-runs drainDecision, so a decision that arrived while paused is acted on now.
     */
    void onActivityResumed() {
        if (startupFinished) {
            return;
        }
        resumed = true;
        drainDecision();
    }

    /**
     * The dialog is dismissed, but pendingLowStorageModel is kept. lowStorageDialog is nulled
     * before dismissal, so onDialogDismissed ignores it, and the warning is rebuilt on the next
     * resume.
     */
    void onActivityPaused() {
        if (startupFinished) {
            return;
        }
        resumed = false;
        dismissCurrentDialogBestEffort();
    }

    /**
     * Joins the process check and, only if this instance became owner, arms the watchdog before
     * submitting the background check.
     */
    void requestLaunch() {
        if (checkStarted || startupFinished) {
            return;
        }
        checkStarted = true;

        // Non-owners stop here and wait for the owner's publish. checkResolved is already true
        // when joining delivered an existing decision.
        if (!joinProcessCheck() || startupFinished || checkResolved) {
            return;
        }

        // The watchdog and the background task reach this instance only through this weak
        // reference, so neither keeps it alive.
        WeakReference<StartupDiskCheck> self = new WeakReference<>(this);
        if (!startWatchdog(self)) {
            // A failure to arm the watchdog is itself part of the timed-check failure: publish the
            // fail-open result rather than waiting forever for a timeout that cannot exist.
            onWatchdogTimeout();
            return;
        }
        // If submission fails, the armed watchdog is removed and the fallback is published now
        // rather than after 1500 ms.
        if (!startAsyncDiskCheck(self)) {
            removeWatchdogBestEffort();
            onWatchdogTimeout();
        }
    }

    /**
     * True from the first requestLaunch until this instance launches, exits, is superseded or is
     * destroyed.
     */
    boolean shouldKeepSplashAlive() {
        return checkStarted && !startupFinished;
    }

    /**
     * Stops all pending work for this instance and leaves the participant list. If it owned a
     * still-running check, removeProcessParticipant releases the remaining participants.
     */
    void destroy() {
        // Per-Activity Splash completion and process disk-check completion are separate states.
        startupFinished = true;
        resumed = false;
        pendingLowStorageModel = null;
        removeWatchdogBestEffort();
        cancelDiskCheckBestEffort();
        dismissCurrentDialogBestEffort();
        removeProcessParticipant();
    }

    /**
     * Three outcomes. If the check is already completed, the null decision is accepted and false
     * is returned. If a warning is pending, the instance registers and adopts it immediately,
     * without becoming owner. Otherwise it registers and becomes owner only if no live, unfinished
     * owner exists. Decisions are applied only after the lock is released.
     */
    private boolean joinProcessCheck() {
        boolean completedAtJoin;
        boolean becameOwner;
        LowStorageDialogModel model;
        synchronized (PROCESS_CHECK_LOCK) {
            completedAtJoin = PROCESS_STARTUP_DISK_CHECK_COMPLETED.get();
            model = processPendingLowStorageModel;
            becameOwner = false;
            if (!completedAtJoin) {
                addProcessParticipantLocked(this);
                // Take over ownership when the previous owner is gone or already finished.
                if (model == null) {
                    StartupDiskCheck owner =
                        processCheckOwner == null ? null : processCheckOwner.get();
                    if (owner == null || owner.startupFinished) {
                        processCheckOwner = new WeakReference<>(this);
                        becameOwner = true;
                    }
                }
            }
        }
        if (completedAtJoin) {
            acceptProcessDecision(null);
            return false;
        }
        if (model != null) {
            acceptProcessDecision(model);
        }
        return becameOwner;
    }

    /**
     * Runs only after a decision and while resumed. The order is: drop a stale local warning once
     * the process is completed, finish a superseded Splash, show the warning, complete the process
     * check, and finally launch.
     */
    private void drainDecision() {
        if (startupFinished || !checkResolved || !resumed) {
            return;
        }

        if (isProcessStartupDiskCheckCompleted() && pendingLowStorageModel != null) {
            // A global fallback/success must retire a locally prepared warning instead of showing a
            // late modal after every coordinator has already been released.
            pendingLowStorageModel = null;
            dismissCurrentDialogBestEffort();
        }
        // Supersession is checked only when no warning is pending, so a pending warning is
        // resolved before the Splash can be finished.
        if (pendingLowStorageModel == null && finishSupersededSplashIfNeeded()) {
            return;
        }
        if (pendingLowStorageModel != null) {
            // The warning is already on screen; wait for its button or dismiss callback.
            if (lowStorageDialog != null) {
                return;
            }
            showLowStorageDialog();
            return;
        }

        // Reached with no warning while the process is still incomplete, for example after
        // Continue. The instance registers itself and completes the check. The resulting
        // acceptProcessDecision(null) re-enters drainDecision, which then takes the launch branch
        // below.
        if (!isProcessStartupDiskCheckCompleted()) {
            synchronized (PROCESS_CHECK_LOCK) {
                addProcessParticipantLocked(this);
            }
            // Publish the completed result to every waiting caller, including this one.
            completeProcessCheck();
            return;
        }

        // startupFinished is set before launchAction runs, so any re-entrant lifecycle or callback
        // call returns early instead of launching twice.
        startupFinished = true;
        removeProcessParticipant();
        launchAction.run();
    }

    /**
     * Applies only to SplashActivity instances whose snapshot differs from the current release
     * count. For example, created at 0 and bumped to 1 means finish instead of launch. If finish
     * throws, false is returned and the normal flow continues.
     */
    private boolean finishSupersededSplashIfNeeded() {
        if (!(activity instanceof SplashActivity)
            || PROCESS_GAME_ACTIVITY_RELEASE_GENERATION.get()
                == gameActivityReleaseGenerationAtCreation) {
            return false;
        }

        try {
            activity.finish();
        } catch (RuntimeException | LinkageError throwable) {
            safeLogError("unable to finish a Splash superseded by GameActivity", throwable);
            return false;
        }
        startupFinished = true;
        resumed = false;
        pendingLowStorageModel = null;
        removeWatchdogBestEffort();
        cancelDiskCheckBestEffort();
        dismissCurrentDialogBestEffort();
        removeProcessParticipant();
        safeLogDebug("finished a superseded Splash after GameActivity main init was released");
        return true;
    }

    /**
     * Runs on the main thread from the posted task. It is ignored when the watchdog or another
     * delivered decision has already resolved this instance.
     */
    private void onDiskCheckFinished(LowStorageDialogModel model) {
        if (startupFinished || checkResolved) {
            return;
        }
        diskCheckFuture = null;
        removeWatchdogBestEffort();
        publishProcessDecision(model);
    }

    /**
     * Only the current owner of an incomplete check publishes, and ownership is dropped so it
     * publishes once. A null model completes the check and clears the list. A warning keeps
     * participants registered and is stored for later joiners, without completing the check.
     */
    private void publishProcessDecision(LowStorageDialogModel model) {
        ArrayList<StartupDiskCheck> participants;
        synchronized (PROCESS_CHECK_LOCK) {
            StartupDiskCheck currentOwner =
                processCheckOwner == null ? null : processCheckOwner.get();
            if (currentOwner != this || isProcessStartupDiskCheckCompleted()) {
                // Only the current owner publishes, and a result is delivered only once.
                return;
            }
            processCheckOwner = null;
            processPendingLowStorageModel = model;
            // A warning does not set the completed flag; the check completes later through
            // drainDecision after Continue.
            if (model == null) {
                PROCESS_STARTUP_DISK_CHECK_COMPLETED.set(true);
            }
            participants = collectProcessParticipantsLocked(model == null);
        }
        deliverProcessDecision(participants, model, true);
    }

    /**
     * Fail-open path: the background task is cancelled and null is published, so every participant
     * proceeds to launch. requestLaunch also calls this directly when arming or submission fails.
     */
    private void onWatchdogTimeout() {
        watchdogCallback = null;
        if (startupFinished || checkResolved) {
            return;
        }
        cancelDiskCheckBestEffort();
        publishProcessDecision(null);
    }

    /**
     * Called for every participant, including the owner. A null decision discards any local
     * warning and dialog. drainDecision then decides whether to show, launch or wait for resume.
     */
    private void acceptProcessDecision(LowStorageDialogModel model) {
        if (startupFinished) {
            return;
        }
        checkResolved = true;
        diskCheckFuture = null;
        removeWatchdogBestEffort();
        if (model == null) {
            pendingLowStorageModel = null;
            dismissCurrentDialogBestEffort();
        } else {
            pendingLowStorageModel = model;
        }

        drainDecision();
    }

    /**
     * Continue clears the model, so drainDecision completes the process check for every
     * participant and then launches this one.
     */
    private void onDialogContinue(DialogInterface dialog) {
        AlertDialog current = lowStorageDialog;
        if (dialog != current) {
            return;
        }
        lowStorageDialog = null;
        pendingLowStorageModel = null;
        dismissSpecificDialogBestEffort(current);
        drainDecision();
    }

    /**
     * The model is kept, so if exiting does not end the Activity, the next drain rebuilds the
     * warning. lowStorageDialog is nulled first so the resulting dismiss callback is ignored.
     */
    private void onDialogExit(DialogInterface dialog) {
        AlertDialog current = lowStorageDialog;
        if (dialog != current) {
            return;
        }
        lowStorageDialog = null;
        dismissSpecificDialogBestEffort(current);
        executeExit();
    }

    /**
     * Both the callback dialog and the listened dialog must be the current one. Dismissals made
     * through this class null lowStorageDialog first, so only an outside dismissal reaches the
     * lines below, and it is treated like Continue.
     */
    private void onDialogDismissed(DialogInterface callbackDialog, AlertDialog listenedDialog) {
        AlertDialog current = lowStorageDialog;
        if (callbackDialog != current || listenedDialog != current) {
            return;
        }
        lowStorageDialog = null;
        pendingLowStorageModel = null;
        drainDecision();
    }

    /**
     * Exiting one entrance never completes the process check; other participants keep their own
     * pending warning. The custom action path leaves startupFinished unset.
     */
    private void executeExit() {
        if (exitAction != null) {
            try {
                // If the custom exit action returns, the warning is shown again.
                exitAction.run();
                safeLogWarn("custom exit action returned; restoring startup disk warning");
            } catch (RuntimeException | LinkageError throwable) {
                safeLogError("custom exit action failed; restoring startup disk warning", throwable);
            }
            drainDecision();
            return;
        }

        // On success the instance leaves the list. Because publishing the warning already cleared
        // ownership, no other participant is released on its behalf.
        if (tryExit()) {
            startupFinished = true;
            pendingLowStorageModel = null;
            removeProcessParticipant();
            return;
        }
        // The Activity could not be closed; show the warning again.
        drainDecision();
    }

    /**
     * Removes this instance plus any dead or finished entries, scanning backwards so index removal
     * skips nothing.
     */
    private void removeProcessParticipant() {
        boolean completeOnBehalf = false;
        synchronized (PROCESS_CHECK_LOCK) {
            StartupDiskCheck currentOwner =
                processCheckOwner == null ? null : processCheckOwner.get();
            boolean removedOwner = currentOwner == this;
            if (removedOwner) {
                processCheckOwner = null;
            }
            for (int i = PROCESS_CHECK_PARTICIPANTS.size() - 1; i >= 0; --i) {
                WeakReference<StartupDiskCheck> reference = PROCESS_CHECK_PARTICIPANTS.get(i);
                StartupDiskCheck candidate = reference.get();
                if (candidate == null || candidate == this || candidate.startupFinished) {
                    PROCESS_CHECK_PARTICIPANTS.remove(i);
                }
            }
            // With nobody left, an unconsumed warning is dropped, so the next joiner starts a
            // fresh check and becomes owner.
            if (PROCESS_CHECK_PARTICIPANTS.isEmpty()) {
                if (!isProcessStartupDiskCheckCompleted()) {
                    // No caller is left waiting for the incomplete result; drop its pending model.
                    processPendingLowStorageModel = null;
                }
                return;
            }
            // Only a departing owner of a still-running check releases the remaining callers.
            completeOnBehalf = removedOwner
                && processPendingLowStorageModel == null
                && !isProcessStartupDiskCheckCompleted();
        }
        // For example, a Splash owner destroyed mid-check while another entrance waits: that
        // entrance receives null and launches. Its failures are only logged.
        if (completeOnBehalf) {
            safeLogWarn("process disk-check owner was destroyed; releasing waiting startup entrances");
            completeProcessCheck(false);
        }
    }

    /**
     * Caller must hold PROCESS_CHECK_LOCK. The scan prunes stale entries and returns early if the
     * candidate is already present, so each instance appears once.
     */
    private static void addProcessParticipantLocked(StartupDiskCheck candidate) {
        for (int i = PROCESS_CHECK_PARTICIPANTS.size() - 1; i >= 0; --i) {
            WeakReference<StartupDiskCheck> reference = PROCESS_CHECK_PARTICIPANTS.get(i);
            StartupDiskCheck participant = reference.get();
            if (participant == null || participant.startupFinished) {
                PROCESS_CHECK_PARTICIPANTS.remove(i);
            } else if (participant == candidate) {
                return;
            }
        }
        PROCESS_CHECK_PARTICIPANTS.add(new WeakReference<>(candidate));
    }

    /**
     * Caller must hold PROCESS_CHECK_LOCK. Scanning from the end returns participants newest
     * first; with clear true the list is emptied after the snapshot.
     */
    private static ArrayList<StartupDiskCheck> collectProcessParticipantsLocked(boolean clear) {
        ArrayList<StartupDiskCheck> participants = new ArrayList<>();
        for (int i = PROCESS_CHECK_PARTICIPANTS.size() - 1; i >= 0; --i) {
            WeakReference<StartupDiskCheck> reference = PROCESS_CHECK_PARTICIPANTS.get(i);
            StartupDiskCheck participant = reference.get();
            if (participant == null || participant.startupFinished) {
                PROCESS_CHECK_PARTICIPANTS.remove(i);
            } else {
                participants.add(participant);
            }
        }
        if (clear) {
            PROCESS_CHECK_PARTICIPANTS.clear();
        }
        return participants;
    }

    /**
     * Must run outside PROCESS_CHECK_LOCK because acceptProcessDecision can run launchAction.
     * Every participant is attempted before any failure is rethrown.
     */
    private static void deliverProcessDecision(
        ArrayList<StartupDiskCheck> participants,
        LowStorageDialogModel model,
        boolean propagate
    ) {
        Throwable firstFailure = null;
        for (StartupDiskCheck participant : participants) {
            try {
                participant.acceptProcessDecision(model);
            } catch (RuntimeException | LinkageError throwable) {
                if (firstFailure == null) {
                    firstFailure = throwable;
                }
                // One broken coordinator must not prevent every other waiting startup path from
                // receiving the same completed/warning result.
                safeLogError("startup entrance failed while accepting the shared disk decision", throwable);
            }
        }
        // Only the first failure is rethrown; later ones have already been logged.
        if (!propagate) {
            return;
        }
        if (firstFailure instanceof RuntimeException) {
            throw (RuntimeException) firstFailure;
        }
        if (firstFailure instanceof LinkageError) {
            throw (LinkageError) firstFailure;
        }
    }

    /**
     * Clearing the field before dismissing makes onDialogDismissed ignore this dismissal, so it is
     * not taken as Continue.
     */
    private void dismissCurrentDialogBestEffort() {
        AlertDialog current = lowStorageDialog;
        lowStorageDialog = null;
        dismissSpecificDialogBestEffort(current);
    }

    private static void dismissSpecificDialogBestEffort(AlertDialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (RuntimeException | LinkageError throwable) {
            safeLogError("failed to dismiss low-storage dialog", throwable);
        }
    }

    /**
     * The field is cleared first, so repeated calls are no-ops. cancel(true) also interrupts the
     * executor thread if the task is running.
     */
    private void cancelDiskCheckBestEffort() {
        Future<?> future = diskCheckFuture;
        diskCheckFuture = null;
        if (future == null) {
            return;
        }
        try {
            future.cancel(true);
        } catch (RuntimeException | LinkageError throwable) {
            // A late callback is ignored by checkResolved/startupFinished.
            safeLogError("unable to cancel startup disk check", throwable);
        }
    }

    /**
     * Clears the field before removing, so a second call or a later timeout check sees no armed
     * watchdog.
     */
    private void removeWatchdogBestEffort() {
        Runnable callback = watchdogCallback;
        watchdogCallback = null;
        if (callback == null) {
            return;
        }
        try {
            mainHandler.removeCallbacks(callback);
        } catch (RuntimeException | LinkageError throwable) {
            safeLogError("unable to remove startup disk watchdog", throwable);
        }
    }

    /**
     * The runnable holds only the weak reference. postDelayed returning false, as Handler does
     * when its looper is quitting, is handled like a thrown failure.
     */
    private boolean startWatchdog(WeakReference<StartupDiskCheck> self) {
        watchdogCallback = () -> {
            StartupDiskCheck owner = self.get();
            if (owner == null) {
                return;
            }
            owner.onWatchdogTimeout();
        };

        boolean accepted = false;
        Throwable postFailure = null;
        try {
            accepted = mainHandler.postDelayed(watchdogCallback, WATCHDOG_MS);
        } catch (RuntimeException | LinkageError throwable) {
            postFailure = throwable;
        }
        if (accepted) {
            return true;
        }

        removeWatchdogBestEffort();
        if (postFailure != null) {
            safeLogError("unable to arm startup disk watchdog", postFailure);
        } else {
            safeLogWarn("startup disk watchdog was not accepted");
        }
        return false;
    }

    /**
     * Fields are copied to locals so the task captures only the application context, the handler
     * and the weak reference, not this instance. If the result cannot be posted, the still-armed
     * watchdog later publishes the fallback.
     */
    private boolean startAsyncDiskCheck(WeakReference<StartupDiskCheck> self) {
        Future<?> future = null;
        Throwable submissionFailure = null;
        Context startContext = applicationContext;
        Handler completionHandler = mainHandler;
        try {
            // The executor has no queue and one thread, so its AbortPolicy rejects this when an
            // earlier check is still running. The RejectedExecutionException is caught below.
            future = DISK_CHECK_EXECUTOR.submit(() -> {
                LowStorageDialogModel model = runDiskCheck(startContext);
                boolean posted = false;
                Throwable postFailure = null;
                try {
                    posted = completionHandler.post(() -> {
                        StartupDiskCheck owner = self.get();
                        if (owner == null) {
                            return;
                        }
                        owner.onDiskCheckFinished(model);
                    });
                } catch (RuntimeException | LinkageError throwable) {
                    postFailure = throwable;
                }
                if (postFailure != null) {
                    safeLogError("unable to post startup disk result; watchdog remains armed", postFailure);
                } else if (!posted) {
                    safeLogWarn("startup disk result was not accepted; watchdog remains armed");
                }
            });
        } catch (RuntimeException | LinkageError throwable) {
            submissionFailure = throwable;
        }

        if (future != null) {
            diskCheckFuture = future;
            return true;
        }
        if (submissionFailure != null) {
            safeLogError("unable to submit startup disk check", submissionFailure);
        } else {
            safeLogWarn("startup disk check submission returned no future");
        }
        return false;
    }

    /**
     * Builds a non-cancelable dialog from the pending model. The dismiss listener is attached only
     * after the dialog is confirmed visible. On any failure the warning is dropped and the drain
     * continues toward completion and launch.
     */
    private void showLowStorageDialog() {
        AlertDialog dialog = null;
        Throwable failure = null;
        LowStorageDialogModel model = pendingLowStorageModel;
        try {
            if (model == null) {
                throw new IllegalStateException("Low-storage dialog model is unavailable");
            }
            if (activity.isFinishing() || activity.isDestroyed()) {
                throw new IllegalStateException("Activity is not valid for a dialog");
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setTitle(model.title);
            builder.setMessage(model.message);
            builder.setNegativeButton(
                model.exit, (callbackDialog, which) -> onDialogExit(callbackDialog)
            );
            builder.setPositiveButton(
                model.continueText, (callbackDialog, which) -> onDialogContinue(callbackDialog)
            );
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            // Assigned before show so the failure path below can recognize this dialog and clear
            // the field.
            lowStorageDialog = dialog;
            dialog.show();
            if (!dialog.isShowing()) {
                throw new IllegalStateException("Low-storage dialog did not become visible");
            }
            final AlertDialog shownDialog = dialog;
            dialog.setOnDismissListener(callbackDialog -> onDialogDismissed(callbackDialog, shownDialog));
        } catch (RuntimeException | LinkageError throwable) {
            failure = throwable;
        }

        if (failure == null) {
            return;
        }
        // The field is cleared only if it still refers to this attempt's dialog.
        if (lowStorageDialog == dialog) {
            lowStorageDialog = null;
        }
        dismissSpecificDialogBestEffort(dialog);
        safeLogError("unable to show startup disk warning", failure);
        pendingLowStorageModel = null;
        drainDecision();
    }

    /**
     * Tries finishAndRemoveTask, then finish, then moveTaskToBack, moving to the next only when
     * one throws. The last result is returned because moveTaskToBack can report false.
     */
    private boolean tryExit() {
        try {
            activity.finishAndRemoveTask();
            return true;
        } catch (RuntimeException throwable) {
            safeLogError("finishAndRemoveTask failed; trying finish", throwable);
        }

        try {
            activity.finish();
            return true;
        } catch (RuntimeException throwable) {
            safeLogError("finish failed; trying moveTaskToBack", throwable);
        }

        try {
            return activity.moveTaskToBack(true);
        } catch (RuntimeException throwable) {
            safeLogError("moveTaskToBack failed", throwable);
            return false;
        }
    }

    /**
     * Core size 0, maximum 1, a SynchronousQueue and AbortPolicy give one check at a time with no
     * waiting line. The idle thread ends after 15 s, and daemon threads named with numbers from 1
     * do not hold the JVM open.
     */
    static ThreadPoolExecutor createStartupExecutor() {
        AtomicInteger threadNumber = new AtomicInteger(1);
        ThreadFactory threadFactory = runnable -> {
            Thread thread = new Thread(
                runnable, "AS2931-DiskCheck-" + threadNumber.getAndIncrement()
            );
            thread.setDaemon(true);
            return thread;
        };

        return new ThreadPoolExecutor(
            0,
            1,
            15L,
            TimeUnit.SECONDS,
            new SynchronousQueue<>(),
            threadFactory,
            new ThreadPoolExecutor.AbortPolicy()
        );
    }

    /**
     * Runs on the executor thread. It loads metadata, then reads and strictly parses the config,
     * then reads free space. Any exception returns null, which means launch. For example, a
     * threshold of 2048 MiB with 1.5 GiB free yields a warning whose message shows "2 GB".
     */
    private static LowStorageDialogModel runDiskCheck(Context context) {
        try {
            StartupMetadata metadata = loadStartupMetadata(context);
            JSONObject root = parseStrictRootObject(readConfigAsset(context));
            Locale displayLocale = getStartupLocale(context);
            StartupDiskConfig config = parseConfig(metadata, displayLocale, root);
            // Cannot overflow because parseConfiguredThresholdMiB caps the value.
            long thresholdBytes = config.minFreeSpaceMiB * BYTES_PER_MIB;
            Long availableBytes =
                getAvailableStorageBytes(context, metadata.useExternalFilesDir);

            // An unknown or negative free-space reading skips the warning instead of blocking
            // startup.
            if (availableBytes == null || availableBytes < 0L) {
                safeLogWarn("unable to read available storage; skipping the warning gate");
                return null;
            }

            // Equality counts as enough space.
            boolean enoughSpace = availableBytes >= thresholdBytes;
            safeLogDebug(
                "disk check completed normally; result="
                    + (enoughSpace ? "ENOUGH_SPACE" : "LOW_SPACE")
                    + ", thresholdMiB=" + config.minFreeSpaceMiB
            );
            if (enoughSpace) {
                return null;
            }

            String minFreeSpace =
                formatMinimumFreeSpace(config.minFreeSpaceMiB, config.locale);
            return new LowStorageDialogModel(
                config.title,
                config.message.replace("{minFreeSpace}", minFreeSpace),
                config.exit,
                config.continueText
            );
        } catch (Exception throwable) {
            safeLogError("configuration unavailable or invalid; continuing startup", throwable);
            return null;
        }
    }

    /**
     * Requires a non-blank string region and a Boolean storage flag in the manifest metadata. Any
     * gap throws IOException, which runDiskCheck turns into a launch.
     */
    private static StartupMetadata loadStartupMetadata(Context context)
        throws PackageManager.NameNotFoundException, IOException {
        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
            context.getPackageName(), PackageManager.GET_META_DATA
        );
        BaseBundle metadata = appInfo == null ? null : appInfo.metaData;
        if (metadata == null) {
            throw new IOException("Application metadata is unavailable");
        }
        Object regionValue = metadata.get(REGION_METADATA);
        if (!(regionValue instanceof String) || ((String) regionValue).trim().isEmpty()) {
            throw new IOException("Application region metadata is unavailable");
        }
        // Trimmed so surrounding spaces do not change the Mapping key lookup.
        String region = ((String) regionValue).trim();
        Object storageValue = metadata.get(USE_EXTERNAL_FILES_DIR_METADATA);
        if (!(storageValue instanceof Boolean)) {
            throw new IOException("Storage-directory metadata is unavailable");
        }
        return new StartupMetadata(region, (Boolean) storageValue);
    }

    private static final class StartupMetadata {
        final String region;
        final boolean useExternalFilesDir;

        StartupMetadata(String region, boolean useExternalFilesDir) {
            this.region = region;
            this.useExternalFilesDir = useExternalFilesDir;
        }
    }

    /**
     * Uses the first configured locale, then the legacy single-locale field, then the JVM default.
     */
    private static Locale getStartupLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration != null) {
            if (!configuration.getLocales().isEmpty()) {
                return configuration.getLocales().get(0);
            }
            if (configuration.locale != null) {
                return configuration.locale;
            }
        }
        return Locale.getDefault();
    }

    /**
     * getExternalFilesDir can return null when shared storage is unavailable; null then flows
     * through as an unknown reading.
     */
    private static File getStorageDirectory(Context context, boolean useExternal) {
        try {
            return useExternal ? context.getExternalFilesDir(null) : context.getFilesDir();
        } catch (RuntimeException throwable) {
            safeLogError("failed to obtain app storage directory", throwable);
            return null;
        }
    }

    private static Long getAvailableStorageBytes(Context context, boolean useExternal) {
        return readAvailableBytes(getStorageDirectory(context, useExternal));
    }

    /**
     * StatFs reports bytes available to the app on the filesystem holding the directory. Negative
     * or failed reads become null.
     */
    private static Long readAvailableBytes(File directory) {
        if (directory == null) {
            return null;
        }
        try {
            StatFs stats = new StatFs(directory.getAbsolutePath());
            long available = stats.getAvailableBytes();
            return available >= 0L ? available : null;
        } catch (RuntimeException throwable) {
            safeLogError("StatFs failed for app storage", throwable);
            return null;
        }
    }

    /**
     * Reads the asset in 4096-byte chunks up to the 64 KiB cap, then decodes strictly as UTF-8.
     */
    private static String readConfigAsset(Context context) throws IOException {
        try (InputStream stream = context.getAssets().open(CONFIG_ASSET_PATH);
             ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
            byte[] chunk = new byte[4096];
            int total = 0;
            int count;
            while ((count = stream.read(chunk)) >= 0) {
                // A zero-length read falls back to a single-byte read, so a stream that keeps
                // returning 0 still advances or reaches its end.
                if (count == 0) {
                    int single = stream.read();
                    if (single < 0) {
                        break;
                    }
                    if (total >= MAX_CONFIG_BYTES) {
                        throw new IOException("Startup disk config exceeds 64 KiB");
                    }
                    buffer.write(single);
                    ++total;
                } else {
                    // The cap is checked before writing. For example, with total at 63488 a full
                    // 4096-byte chunk exceeds the remaining 2048 and throws, while exactly 65536
                    // bytes are accepted.
                    if (count > MAX_CONFIG_BYTES - total) {
                        throw new IOException("Startup disk config exceeds 64 KiB");
                    }
                    buffer.write(chunk, 0, count);
                    total += count;
                }
            }
            // Malformed or unmappable bytes throw CharacterCodingException, an IOException,
            // instead of being replaced.
            return StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(buffer.toByteArray()))
                .toString();
        }
    }

    /**
     * Walks every token with a non-lenient JsonReader to enforce an object root, the nesting limit
     * and no trailing content, then reparses the same text with org.json for field access.
     */
    private static JSONObject parseStrictRootObject(String json)
        throws IOException, JSONException {
        try (JsonReader reader = new JsonReader(new StringReader(json))) {
            reader.setLenient(false);
            if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                throw new JSONException("Startup disk config root must be an object");
            }

            // Stack of open containers: TRUE marks an object and FALSE an array, so each end token
            // must match its opener.
            ArrayList<Boolean> containers = new ArrayList<>();
            int depth = 0;
            boolean rootClosed = false;
            while (!rootClosed) {
                JsonToken token = reader.peek();
                switch (token) {
                    case BEGIN_OBJECT:
                        reader.beginObject();
                        validateJsonDepth(++depth);
                        containers.add(Boolean.TRUE);
                        break;
                    case END_OBJECT:
                        if (containers.isEmpty() || !containers.get(containers.size() - 1)) {
                            throw new JSONException("Mismatched JSON object end");
                        }
                        reader.endObject();
                        containers.remove(containers.size() - 1);
                        --depth;
                        // The walk ends once the root object's end pops the last container; nested
                        // objects leave the stack non-empty.
                        rootClosed = containers.isEmpty();
                        break;
                    case BEGIN_ARRAY:
                        reader.beginArray();
                        validateJsonDepth(++depth);
                        containers.add(Boolean.FALSE);
                        break;
                    case END_ARRAY:
                        if (containers.isEmpty() || containers.get(containers.size() - 1)) {
                            throw new JSONException("Mismatched JSON array end");
                        }
                        reader.endArray();
                        containers.remove(containers.size() - 1);
                        --depth;
                        break;
                    case NAME:
                        reader.nextName();
                        break;
                    case STRING:
                    case NUMBER:
                        reader.nextString();
                        break;
                    case BOOLEAN:
                        reader.nextBoolean();
                        break;
                    case NULL:
                        reader.nextNull();
                        break;
                    default:
                        throw new JSONException("Unexpected JSON token: " + token);
                }
            }
            // Anything after the root object, such as a second value, is rejected.
            if (reader.peek() != JsonToken.END_DOCUMENT) {
                throw new JSONException("Startup disk config contains trailing content");
            }
        }
        return new JSONObject(json);
    }

    /**
     * For example {"a":[{}]} reaches depth 3. A 33rd level throws IllegalArgumentException, which
     * runDiskCheck's catch turns into a launch.
     */
    static void validateJsonDepth(int depth) {
        if (depth > MAX_JSON_DEPTH) {
            throw new IllegalArgumentException("Startup disk config exceeds JSON depth 32");
        }
    }

    /**
     * Any unmet requirement throws JSONException, and the whole config is then ignored in favour
     * of launching.
     */
    private static StartupDiskConfig parseConfig(
        StartupMetadata metadata, Locale displayLocale, JSONObject root
    ) throws JSONException {
        // Only Integer or Long values pass, so 1.0, which org.json reads as a Double, is rejected
        // just like 2.
        Long schemaVersion = parseStrictJsonInteger(root.opt("SchemaVersion"));
        if (schemaVersion == null || schemaVersion != 1L) {
            throw new JSONException("Unsupported StartupDiskCheck SchemaVersion");
        }
        // Must equal this exact literal; an absent or different value rejects the config.
        if (!"#AS_2931 modifier: jdoe".equals(root.optString("ChangeTag", ""))) {
            throw new JSONException("StartupDiskCheck ChangeTag is missing or invalid");
        }
        JSONObject settings = root.optJSONObject("Settings");
        if (settings == null) {
            throw new JSONException("StartupDiskCheck Settings is missing or invalid");
        }
        Long parsedThresholdMiB =
            parseConfiguredThresholdMiB(settings.opt("MinFreeSpaceMiB"));
        if (parsedThresholdMiB == null) {
            throw new JSONException("StartupDiskCheck Settings.MinFreeSpaceMiB is missing or invalid");
        }

        JSONObject content = root.optJSONObject("Content");
        JSONObject mapping = root.optJSONObject("Mapping");
        if (content == null || mapping == null) {
            throw new JSONException("StartupDiskCheck localized Content is missing or invalid");
        }
        // Both the mapped key and its Content entry must resolve to an object.
        String mappedContentKey =
            resolveContentKey(metadata.region, displayLocale, mapping, content);
        JSONObject localized =
            mappedContentKey == null ? null : content.optJSONObject(mappedContentKey);
        if (localized == null) {
            throw new JSONException("StartupDiskCheck localized Content is missing or invalid");
        }
        String title = getRequiredText(localized, "Title");
        String message = getRequiredText(localized, "Message");
        String exit = getRequiredText(localized, "Exit");
        String continueText = getRequiredText(localized, "Continue");
        // Without the placeholder the message could not show the threshold, so the config is
        // rejected.
        if (!message.contains("{minFreeSpace}")) {
            throw new JSONException("StartupDiskCheck localized Message is missing {minFreeSpace}");
        }

        return new StartupDiskConfig(
            parsedThresholdMiB, title, message, exit, continueText, displayLocale
        );
    }

    /**
     * Blank or non-string values are rejected, but an accepted value is returned untrimmed.
     */
    private static String getRequiredText(JSONObject json, String key) throws JSONException {
        Object value = json.opt(key);
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            return (String) value;
        }
        throw new JSONException("StartupDiskCheck localized Content is missing or invalid: " + key);
    }

    /**
     * The limit keeps the byte product in range: 8796093022207 × 1048576 = 9223372036853727232,
     * just under Long.MAX_VALUE. Zero and negative values are rejected as well.
     */
    private static Long parseConfiguredThresholdMiB(Object value) {
        Long parsed = parseStrictJsonInteger(value);
        // The upper bound keeps the MiB-to-byte conversion within a long.
        return parsed == null || parsed <= 0L || parsed > 8796093022207L ? null : parsed;
    }

    /**
     * Doubles and numeric strings such as "500" return null.
     */
    private static Long parseStrictJsonInteger(Object value) {
        if (value instanceof Integer || value instanceof Long) {
            return ((Number) value).longValue();
        }
        return null;
    }

    /**
     * Looks in the region's mapping first and the "*" mapping second. Within each, locale
     * candidates are tried in order, then that mapping's "*" entry. For locale fr-CA the order is
     * fr-CA, fr, * under the region, then the same under "*".
     */
    private static String resolveContentKey(
        String region, Locale locale, JSONObject mapping, JSONObject content
    ) {
        if (mapping == null || content == null) {
            return null;
        }
        ArrayList<String> candidates = getLocaleCandidates(locale);
        String mapped = findValidMappedContentKey(
            mapping.optJSONObject(region), content, candidates
        );
        if (mapped != null) {
            return mapped;
        }
        return findValidMappedContentKey(mapping.optJSONObject("*"), content, candidates);
    }

    /**
     * A mapped key counts only if Content holds an object under it; otherwise the next candidate
     * is tried.
     */
    private static String findValidMappedContentKey(
        JSONObject localeMapping, JSONObject content, ArrayList<String> localeCandidates
    ) {
        if (localeMapping == null) {
            return null;
        }
        for (String locale : localeCandidates) {
            String key = getMappedContentKey(localeMapping, locale);
            if (key != null && content.optJSONObject(key) != null) {
                return key;
            }
        }
        // The per-mapping "*" entry is tried only after every locale candidate.
        String fallback = getMappedContentKey(localeMapping, "*");
        return fallback != null && content.optJSONObject(fallback) != null ? fallback : null;
    }

    /**
     * Returns the trimmed value, so it must match a Content key without surrounding spaces.
     */
    private static String getMappedContentKey(JSONObject localeMapping, String locale) {
        Object value = localeMapping.opt(locale);
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            return ((String) value).trim();
        }
        return null;
    }

    /**
     * Builds lookup keys from most to least specific. en-US gives [en-US, en]. zh-TW without a
     * script gives [zh-TW, zh-Hant-TW, zh-Hant, zh]. Locale.ROOT gives an empty list, so only the
     * "*" entries apply.
     */
    private static ArrayList<String> getLocaleCandidates(Locale locale) {
        ArrayList<String> candidates = new ArrayList<>();
        if (locale == null) {
            return candidates;
        }

        // Extensions are stripped so keys such as -u- options never become candidates.
        Locale syntactic = locale.stripExtensions();
        String languageTag = syntactic.toLanguageTag();
        // Trims one subtag per pass at the last dash and stops on "und" (no language) or a tag
        // without a dash.
        while (languageTag != null && !languageTag.isEmpty() && !"und".equalsIgnoreCase(languageTag)) {
            addLocaleCandidate(candidates, languageTag);
            int dash = languageTag.lastIndexOf('-');
            if (dash <= 0) {
                break;
            }
            languageTag = languageTag.substring(0, dash);
        }

        String language = locale.getLanguage();
        String script = locale.getScript();
        String country = locale.getCountry();
        // Adds script-based keys only for zh locales that name no script but whose country implies
        // one.
        if ("zh".equalsIgnoreCase(language) && (script == null || script.isEmpty())) {
            String scriptFallback = null;
            if ("TW".equalsIgnoreCase(country)
                || "HK".equalsIgnoreCase(country)
                || "MO".equalsIgnoreCase(country)) {
                scriptFallback = "Hant";
            } else if ("CN".equalsIgnoreCase(country) || "SG".equalsIgnoreCase(country)) {
                scriptFallback = "Hans";
            }
            if (scriptFallback != null) {
                // Inserted after the full tag, so for zh-CN the order is zh-CN, zh-Hans-CN,
                // zh-Hans, zh.
                int insertIndex = Math.min(1, candidates.size());
                if (country != null && !country.isEmpty()) {
                    String regionScriptTag =
                        "zh-" + scriptFallback + "-" + country.toUpperCase(Locale.ROOT);
                    if (!candidates.contains(regionScriptTag)) {
                        candidates.add(insertIndex++, regionScriptTag);
                    }
                }
                String scriptTag = "zh-" + scriptFallback;
                if (!candidates.contains(scriptTag)) {
                    candidates.add(insertIndex, scriptTag);
                }
            }
        }

        // Ensures the bare language is present even when the tag loop stopped early; duplicates
        // are skipped.
        addLocaleCandidate(candidates, language);

        return candidates;
    }

    private static void addLocaleCandidate(ArrayList<String> candidates, String candidate) {
        if (candidate != null && !candidate.isEmpty() && !candidates.contains(candidate)) {
            candidates.add(candidate);
        }
    }

    /**
     * Below 1024 MiB the value is shown as whole MB. From 1024 up it is divided by 1024, rounded
     * half up to one decimal with trailing zeros dropped, and shown with the locale's decimal
     * mark. 500 gives "500 MB", 1536 gives "1.5 GB" ("1,5 GB" in German), 1100 gives "1.1 GB" and
     * 2048 gives "2 GB".
     */
    static String formatMinimumFreeSpaceMiB(long minFreeSpaceMiB, Locale locale) {
        Locale formattingLocale = locale != null ? locale : Locale.ROOT;
        NumberFormat formatter = NumberFormat.getNumberInstance(formattingLocale);
        formatter.setGroupingUsed(false);
        formatter.setMinimumFractionDigits(0);
        formatter.setMaximumFractionDigits(1);

        if (minFreeSpaceMiB < 1024L) {
            return formatter.format(minFreeSpaceMiB) + " MB";
        }

        // stripTrailingZeros turns 2.0 into 2, so whole numbers show without a decimal.
        BigDecimal gigabytes = BigDecimal.valueOf(minFreeSpaceMiB)
            .divide(BigDecimal.valueOf(1024L), 1, RoundingMode.HALF_UP)
            .stripTrailingZeros();
        return formatter.format(gigabytes) + " GB";
    }

    /**
     * Fallback used only if locale formatting throws.
     */
    private static String formatMinimumFreeSpace(long minFreeSpaceMiB, Locale locale) {
        try {
            return formatMinimumFreeSpaceMiB(minFreeSpaceMiB, locale);
        } catch (RuntimeException throwable) {
            // Falling back to plain binary units is better than losing the startup warning.
            safeLogError("unable to format storage size; using a plain binary unit", throwable);
            // Only exact multiples become GB; 1536 falls through to "1536 MB".
            if (minFreeSpaceMiB >= 1024L && minFreeSpaceMiB % 1024L == 0L) {
                return (minFreeSpaceMiB / 1024L) + " GB";
            }
            return minFreeSpaceMiB + " MB";
        }
    }

    /**
     * The logging wrappers swallow their own failures, so logging never breaks startup callbacks
     * or the background task.
     */
    private static void safeLogDebug(String message) {
        try {
            SplashActivity.Log.debug(LOG_PREFIX + ": " + message);
        } catch (RuntimeException | LinkageError ignored) {
        }
    }

    private static void safeLogWarn(String message) {
        try {
            SplashActivity.Log.warn(LOG_PREFIX + ": " + message);
        } catch (RuntimeException | LinkageError ignored) {
        }
    }

    private static void safeLogError(String message, Throwable throwable) {
        try {
            SplashActivity.Log.error(LOG_PREFIX + ": " + message, throwable);
        } catch (RuntimeException | LinkageError ignored) {
        }
    }

    /**
     * Validated config. Its locale is the display locale, reused for formatting the threshold.
     */
    private static final class StartupDiskConfig {
        final long minFreeSpaceMiB;
        final String title;
        final String message;
        final String exit;
        final String continueText;
        final Locale locale;

        StartupDiskConfig(
            long minFreeSpaceMiB,
            String title,
            String message,
            String exit,
            String continueText,
            Locale locale
        ) {
            this.minFreeSpaceMiB = minFreeSpaceMiB;
            this.title = title;
            this.message = message;
            this.exit = exit;
            this.continueText = continueText;
            this.locale = locale;
        }
    }

    /**
     * Final text for one warning, with the placeholder already replaced. The same instance is
     * shared by every participant that adopts it.
     */
    private static final class LowStorageDialogModel {
        final String title;
        final String message;
        final String exit;
        final String continueText;

        LowStorageDialogModel(String title, String message, String exit, String continueText) {
            this.title = title;
            this.message = message;
            this.exit = exit;
            this.continueText = continueText;
        }
    }
}
