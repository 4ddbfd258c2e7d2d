/*
 * Forwards three achievement requests to Google Play Games Services and reports each outcome
 * through IT.onPluginRetCallback under callback id 2701: unlocking an achievement, adding steps to
 * one, and opening the achievements screen. Each public method first needs the SDK's current
 * Activity. It then checks the player's sign-in state asynchronously before it touches the
 * achievements client, so apart from the missing-Activity and not-initialized paths, results
 * arrive later on a listener. Method ids 2701, 2702 and 2703 mark which request a result answers,
 * and seq_id_ is passed back unchanged so callers can match responses. Calls share no state beyond
 * constants.
 */
package com.fenvitix.achievement;

import android.app.Activity;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.PlayGames;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.achievement.INTLAchievementResult;
import com.fenvitix.core.INTLErrorCode;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

public class GooglePGSAchievement {

    private static final String TAG = "GooglePGSAchievement";
    private static final String PLATFORM = "GooglePGS";
    /**
     * Request code handed to startActivityForResult when the achievements screen opens; nothing
     * else in this class reads it.
     */
    private static final int REQUEST_CODE_SHOW_ACHIEVEMENTS_UI = 9001;

    public GooglePGSAchievement() {
        INTLLog.i("[GooglePGSAchievement] GooglePGSAchievement initialized");
    }

    /**
     * Builds a failure result with ret_code_ -1 and the SDK's text for -1, while
     * third_code_/third_msg_ carry the specific cause, e.g. 11002 with "PGS is not authenticated".
     * It always goes out under callback id 2701, so receivers tell operations apart only by
     * method_id_.
     */
    private void sendError(int method_id_, int third_code_, String third_msg_, String seq_id_) {
        INTLAchievementResult r = new INTLAchievementResult();
        r.method_id_ = method_id_;
        r.ret_code_ = -1;
        r.ret_msg_ = INTLErrorCode.get(-1);
        r.third_code_ = third_code_;
        r.third_msg_ = third_msg_;
        r.platform_ = PLATFORM;
        r.seq_id_ = seq_id_;
        IT.onPluginRetCallback(2701, r, seq_id_);
    }

    /**
     * Success counterpart of sendError: ret_code_ 0, third_code_ 0, and third_msg_ left at the
     * result object's default.
     */
    private void sendSuccess(int method_id_, String seq_id_) {
        INTLAchievementResult r = new INTLAchievementResult();
        r.method_id_ = method_id_;
        r.ret_code_ = 0;
        r.ret_msg_ = INTLErrorCode.get(0);
        r.third_code_ = 0;
        r.platform_ = PLATFORM;
        r.seq_id_ = seq_id_;
        IT.onPluginRetCallback(2701, r, seq_id_);
    }

    /**
     * Adds steps_ to an incremental achievement and reports under method id 2702; reserved_json_
     * is not read.
     */
    public void incrementAchievement(String achievement_id_, int steps_, String reserved_json_, String seq_id_) {
        INTLLog.i("[GooglePGSAchievement] incrementAchievement id=" + achievement_id_ + ", steps=" + steps_ + ", seq=" + seq_id_);
        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            INTLLog.e("[GooglePGSAchievement][" + seq_id_ + "] no activity for incrementAchievement");
            sendError(2702, 11099,
                    "no activity", seq_id_);
            return;
        }
        try {
            // The try/catch around this chain only sees the IllegalStateException thrown while the
            // request is being set up. Anything thrown later inside the listener is outside its
            // reach, which is why the listener has its own catch.
            PlayGames.getGamesSignInClient(activity).isAuthenticated().addOnCompleteListener(task -> {
                // Short-circuiting means task.getResult() is only called on a successful task, so
                // a failed sign-in check reports 11002 instead of throwing.
                if (!task.isSuccessful() || !task.getResult().isAuthenticated()) {
                    INTLLog.e("[GooglePGSAchievement][" + seq_id_ + "] PGS not authenticated");
                    sendError(2702, 11002,
                            "PGS is not authenticated", seq_id_);
                    return;
                }
                AchievementsClient client = PlayGames.getAchievementsClient(activity);
                try {
                    // increment returns nothing to wait on, so success is reported as soon as the
                    // call hands the request to the client, not when the server confirms it.
                    client.increment(achievement_id_, steps_);
                    sendSuccess(2702, seq_id_);
                } catch (Exception e) {
                    INTLLog.e("[GooglePGSAchievement][" + seq_id_ + "] increment failed: " + e.getMessage());
                    sendError(2702, 11099,
                            e.getMessage() != null ? e.getMessage() : "increment failed", seq_id_);
                }
            });
        } catch (IllegalStateException e) {
            INTLLog.e("[GooglePGSAchievement][" + seq_id_ + "] PlayGames SDK not initialized: " + e.getMessage());
            sendError(2702,
                    11005, e.getMessage(), seq_id_);
        }
    }

    /**
     * Chains two asynchronous steps, the sign-in check and then fetching the achievements Intent,
     * and reports under method id 2703.
     */
    public void showAchievementsUI(String reserved_json_, String seq_id_) {
        INTLLog.i("[GooglePGSAchievement] showAchievementsUI seq=" + seq_id_);
        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            INTLLog.e("[GooglePGSAchievement][" + seq_id_ + "] no activity for showAchievementsUI");
            sendError(2703, 11099,
                    "no activity", seq_id_);
            return;
        }
        try {
            PlayGames.getGamesSignInClient(activity).isAuthenticated().addOnCompleteListener(task -> {
                if (!task.isSuccessful() || !task.getResult().isAuthenticated()) {
                    INTLLog.e("[GooglePGSAchievement][" + seq_id_ + "] PGS not authenticated");
                    sendError(2703, 11002,
                            "PGS is not authenticated", seq_id_);
                    return;
                }
                AchievementsClient client = PlayGames.getAchievementsClient(activity);
                client.getAchievementsIntent().addOnCompleteListener(intentTask -> {
                    if (intentTask.isSuccessful()) {
                        // Success is sent right after the screen is launched, not when the user
                        // closes it.
                        activity.startActivityForResult(intentTask.getResult(), REQUEST_CODE_SHOW_ACHIEVEMENTS_UI);
                        INTLLog.i("[GooglePGSAchievement][" + seq_id_ + "] achievements UI shown");
                        sendSuccess(2703, seq_id_);
                    } else {
                        INTLLog.e("[GooglePGSAchievement][" + seq_id_ + "] failed to show achievements UI: " + intentTask.getException());
                        sendError(2703, 11099,
                                "failed to show achievements UI", seq_id_);
                    }
                });
            });
        } catch (IllegalStateException e) {
            INTLLog.e("[GooglePGSAchievement][" + seq_id_ + "] PlayGames SDK not initialized: " + e.getMessage());
            sendError(2703,
                    11005, e.getMessage(), seq_id_);
        }
    }

    /**
     * Same flow as incrementAchievement but unlocks the achievement outright and reports under
     * method id 2701.
     */
    public void unlockAchievement(String achievement_id_, String reserved_json_, String seq_id_) {
        INTLLog.i("[GooglePGSAchievement] unlockAchievement id=" + achievement_id_ + ", seq=" + seq_id_);
        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            INTLLog.e("[GooglePGSAchievement][" + seq_id_ + "] no activity for unlockAchievement");
            sendError(2701, 11099,
                    "no activity", seq_id_);
            return;
        }
        try {
            PlayGames.getGamesSignInClient(activity).isAuthenticated().addOnCompleteListener(task -> {
                if (!task.isSuccessful() || !task.getResult().isAuthenticated()) {
                    INTLLog.e("[GooglePGSAchievement][" + seq_id_ + "] PGS not authenticated");
                    sendError(2701, 11002,
                            "PGS is not authenticated", seq_id_);
                    return;
                }
                AchievementsClient client = PlayGames.getAchievementsClient(activity);
                try {
                    client.unlock(achievement_id_);
                    sendSuccess(2701, seq_id_);
                } catch (Exception e) {
                    INTLLog.e("[GooglePGSAchievement][" + seq_id_ + "] unlock failed: " + e.getMessage());
                    sendError(2701, 11099,
                            e.getMessage() != null ? e.getMessage() : "unlock failed", seq_id_);
                }
            });
        } catch (IllegalStateException e) {
            INTLLog.e("[GooglePGSAchievement][" + seq_id_ + "] PlayGames SDK not initialized: " + e.getMessage());
            sendError(2701, 11005,
                    e.getMessage(), seq_id_);
        }
    }
}
