/*
 * Signs a player in to Google Play Games Services and hands the results back to the SDK through
 * IT.onPluginRetCallback. login first runs canPerformPGSLogin, then registers a one-shot
 * activity-result handler under NUDGE_ACTIVITY_CODE. It checks authentication at once if
 * GooglePGSController.initAndNudge returns true, otherwise when that handler fires.
 * checkPGSAuthenticated then leads to onPGSAuth, directly or after an interactive signIn.
 * onPGSAuth fetches the player id and requests a server-side auth code in parallel. Every failure
 * along the way goes through onFailedToLogin. The INTLBaseParams object is shared by all these
 * callbacks and onPGSAuth may rewrite its method_id_, so later results report the new value.
 */
package com.fenvitix.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.fenvitix.GooglePGSLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.auth.TokenRefreshInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.pgs.GooglePGSController;
import com.fenvitix.tools.IT;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePGSAuth implements AuthInterface, TokenRefreshInterface
{
    /**
     * Channel name stamped on every result object built in this class, together with
     * GOOGLE_PGS_CHANNEL_ID.
     */
    public static final String GOOGLE_PGS_CHANNEL = "GooglePGS";
    private static final int GOOGLE_PGS_CHANNEL_ID = 39;

    /**
     * Key under which login registers its handler in the lifecycle observer's queue; the handler
     * also compares the incoming request code against it.
     */
    public static final int NUDGE_ACTIVITY_CODE = 1001;
    private static final String GOOGLEPGS_ENABLE_PGS_KEY = "GOOGLEPGS_ENABLE_PGS";
    private static final String GOOGLE_PGS_SERVER_PROJECT_ID_KEY = "GOOGLEPGS_SERVER_PROJECT_ID";
    /**
     * Possible values of the "force_sign_in" field in extra_json_; only FORCE_SIGN_IN_ENABLED
     * makes isForceSignInPGS return true.
     */
    private static final int FORCE_SIGN_IN_DEFAULT      = 0;
    private static final int FORCE_SIGN_IN_ENABLED 	    = 1;

    private static final String GOOGLE_PGS_PLUGIN = "INTLGooglePGS";

    /**
     * Reads the Play Games SDK version string from resources and reports the plugin with it. If
     * there is no activity or the resource lookup throws, it returns early and the plugin is never
     * reported.
     */
    public GooglePGSAuth(String log_prefix) {
        INTLLog.i("[ " + log_prefix + "] GooglePGSAuth ctor");

        Activity activity = INTLSDK.getActivity();
        if(activity == null) {
            INTLLog.e("INTLSDK.getActivity() = null, failed to get PGS SDK version.");
            return;
        }

        String pgs_sdk_version;
        try {
            pgs_sdk_version = activity.getApplication().getResources().getString(R.string.play_games_sdk_version);
        } catch(Exception e) {
            INTLLog.e("resource not found, failed to get PGS SDK version.");
            return;
        }
        INTLLog.i("get PGS SDK version = " + pgs_sdk_version);

        IT.reportPlugin(GOOGLE_PGS_PLUGIN, "null", GOOGLE_PGS_CHANNEL, 
                        pgs_sdk_version, log_prefix);
    }

    @Override
    public void login(final INTLBaseParams params, String auth_query_param) {
        INTLLog.i("[" + params.seq_id_ + "] googlePGS login() entered, " + 
                    "methodId=" + params.method_id_ + ", permission=" + auth_query_param);

        Activity activity = INTLSDK.getActivity();

        if(!canPerformPGSLogin(params, activity)) {
            return;
        }

        // The handler deletes its own queue entry before anything else, so one registration
        // triggers at most one authentication check.
        GooglePGSLifeCycleObserver.mActivityMessageQueue.put(NUDGE_ACTIVITY_CODE, new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                GooglePGSLifeCycleObserver.mActivityMessageQueue.delete(NUDGE_ACTIVITY_CODE);
                // Only the nudge request code continues the login; any other code is just logged,
                // and this path then sends no result for the request.
                if(requestCode == NUDGE_ACTIVITY_CODE)
                    checkPGSAuthenticated(params, activity);
                else
                {
                    INTLLog.i("[" + params.seq_id_ + "] nudge unexpected activity result: " + 
                                "requestCode=" + requestCode + ", resultCode=" + resultCode);
                }
            }
        });

        // A true return from initAndNudge means the check can run immediately; otherwise the login
        // waits for the handler registered above.
        if(GooglePGSController.initAndNudge(activity))
            checkPGSAuthenticated(params, activity);
    }

    @Override
    public void logout(INTLBaseParams params) {
        INTLLog.i("[" + params.seq_id_ + "] no logout for Google PGS.");
        // Logout does nothing on the Play Games side and reports its result straight away.
        IT.onPluginRetCallback(105, new INTLResult(107, 0), params.seq_id_);
    }

    /**
     * Runs the checks in order and stops at the first one that fails, reporting through
     * onFailedToLogin and returning false so login just returns. For example, with the enable flag
     * off the caller gets retCode 1000 and "GooglePGS is disabled", and Play services are never
     * queried.
     */
    private boolean canPerformPGSLogin(INTLBaseParams params, Activity activity)
    {
        if(activity == null || activity.isFinishing() || activity.isDestroyed()) {
            INTLLog.e("[" + params.seq_id_ + "] no activity for login");
            onFailedToLogin(params, 1000, "INTLSDK.getActivity() return null", -1, "");
            return false;
        }

        boolean isPGSEnabled = INTLConfig.getConfig(GOOGLEPGS_ENABLE_PGS_KEY, false);
        if(!isPGSEnabled) {
            INTLLog.w("[" + params.seq_id_ + "] GooglePGS is disabled");
            onFailedToLogin(params, 1000, "GooglePGS is disabled", -1, "");
            return false;
        }

        int methodId = params.method_id_;
        INTLLog.i("[" + params.seq_id_ + "] isPGSEnabled=" + isPGSEnabled + ", methodId=" + methodId);
        // Only four method ids are accepted; 102 passes here and is later rewritten to 179 in
        // onPGSAuth, while any other id fails with retCode 11.
        if(methodId != 101 
                && methodId != 163 
                && methodId != 179 
                && methodId != 102) {
            String msg = "Not allowed methodId " + methodId + " in PGS sense";
            INTLLog.w(msg);
            onFailedToLogin(params, 11, msg, -1, "");
            return false;
        }

        int ret = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity.getApplicationContext());
        // 0 means Google Play services are available
        if(ret != 0) {
            String err = GoogleApiAvailability.getInstance().getErrorString(ret);
            INTLLog.i("[ " + params.seq_id_ + " ] GoogleApiAvailability : " + ret + ", error : " + err);
            onFailedToLogin(params, 9999, "GoogleApiAvailability Error", ret, err);
            return false;
        }

        INTLLog.i("[" + params.seq_id_ + "] GoogleApiAvailability=" + ret + " (0=SUCCESS)");
        return true;
    }

    private void checkPGSAuthenticated(INTLBaseParams params, Activity activity)
    {
        INTLLog.i("[" + params.seq_id_ + "] checkPGSAuthenticated()");
        // The sign-in client is bound to the activity captured when login started, not the current
        // one.
        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(activity);
        gamesSignInClient.isAuthenticated().addOnCompleteListener(task ->
                onPGSAuthenticated(params, gamesSignInClient, task));
    }

    private void onPGSAuthenticated(INTLBaseParams params, GamesSignInClient gamesSignInClient, Task<AuthenticationResult> task)
    {
        boolean isAuthenticated = false;
        // A failed task or a null result counts as not authenticated, so the flow falls through to
        // an interactive signIn instead of failing outright.
        if (task.isSuccessful())
        {
            AuthenticationResult authenticationResult = task.getResult();
            if (authenticationResult != null)
                isAuthenticated = authenticationResult.isAuthenticated();
        }

        INTLLog.i("[" + params.seq_id_ + "] isAuthenticated=" + isAuthenticated + ", taskSuccessful=" + task.isSuccessful());
        if (isAuthenticated) {
            INTLLog.i("[" + params.seq_id_ + "] PGS is authenticated");
            onPGSAuth(params, gamesSignInClient);
            return;
        }

        notAuthenticatedSignIn(params, gamesSignInClient);
    }

    private void notAuthenticatedSignIn(INTLBaseParams params, GamesSignInClient gamesSignInClient)
    {
        INTLLog.i("[" + params.seq_id_ + "] PGS is not authenticated, call signIn");
        // The callback has four outcomes. Success with authentication continues to onPGSAuth.
        // Success without authentication fails with thirdCode 2. Cancellation fails with retCode
        // 2. Any other failure reports the ApiException status code, or -1.
        gamesSignInClient.signIn().addOnCompleteListener(task -> {
            INTLLog.i("[" + params.seq_id_ + "] signIn callback: " +
                        "isSuccessful=" + task.isSuccessful() + 
                        ", isCanceled=" + task.isCanceled() + 
                        ", exception=" + task.getException());

            if (task.isSuccessful())
            {
                AuthenticationResult authenticationResult = task.getResult();
                if (authenticationResult != null && authenticationResult.isAuthenticated()) {
                    INTLLog.i("signIn task is successful, isAuthenticated = true");
                    INTLLog.i("[" + params.seq_id_ + "] signIn SUCCESS \u2192 calling onPGSAuth");
                    onPGSAuth(params, gamesSignInClient);
                    return;
                }

                INTLLog.i("signIn task is successful, but isAuthenticated = false");
                onFailedToLogin(params, 9999, 
                                "PGS sign-in completed but not authenticated", 
                                2, "");
                return;
            }

            if(task.isCanceled())
            {
                Exception e = task.getException();
                String exStr = e != null ? e.toString() : "";
                INTLLog.i("[" + params.seq_id_ + "] signIn CANCELLED, exception=" + exStr);
                onFailedToLogin(params, 2, "PGS sign-in cancelled", 
                                2, exStr);
                return;
            }

            Exception e = task.getException();
            String exStr = e != null ? e.toString() : "";
            INTLLog.e("signIn task is failed " + exStr);
            // Stays -1 when the exception is missing or is not an ApiException, so no Play status
            // code is available.
            int thirdCode = -1;

            if (e instanceof ApiException) {
                thirdCode = ((ApiException) e).getStatusCode();
                INTLLog.e("PGS signIn failed, status=" + thirdCode);
            } else {
                INTLLog.e("PGS signIn failed, ex is not instance of APIException");
            }

            INTLLog.e("[" + params.seq_id_ + "] signIn FAILED, " +
                        "thirdCode=" + thirdCode + ", exception=" + exStr);
            onFailedToLogin(params, 9999, "PGS sign-in failed", 
                            thirdCode, exStr);
        });
    }

    private void onPGSAuth(INTLBaseParams params, GamesSignInClient gamesSignInClient)
    {
        INTLLog.i("[" + params.seq_id_ + "] onPGSAuth entered, methodId=" + params.method_id_);

        // Computed before the swap below, so only a request that arrived as 179 is in sync mode; a
        // 102 rewritten to 179 never sends the player-id auth result.
        final boolean isSyncMode = (params.method_id_ == 179);

        boolean isPgsEnabled = INTLConfig.getConfig(GOOGLEPGS_ENABLE_PGS_KEY, false);
        // The enable flag is read from config again here. The rewrite mutates the shared params,
        // so every later callback for this request, failures included, reports method id 179.
        if (isPgsEnabled && params.method_id_ == 102)
        {
            INTLLog.i("[" + params.seq_id_ + "] PGS sync mode: swapping method_id from " +
                        "AUTH_LOGIN(" + params.method_id_ + ") to " +
                        "ACTIVATE_PGS_SERVICE(179) " +
                        "to preserve original auth session");
            params.method_id_ = 179;
        }

        Activity activityCur = INTLSDK.getActivity();
        if (activityCur != null)
        {
            // The player lookup runs asynchronously alongside the server-access request below, and
            // the order of their callbacks is not fixed. In sync mode the same seq_id_ therefore
            // receives both an auth result (101) and a plugin result (106).
            PlayGames.getPlayersClient(activityCur).getCurrentPlayer().addOnCompleteListener(task ->
            {
                String player_id = "";
                if(task.isSuccessful() && task.getResult() != null)
                {
                    player_id = task.getResult().getPlayerId();
                    INTLLog.i("[" + params.seq_id_ + "] playerId = " + player_id);
                }
                else
                {
                    INTLLog.w("[" + params.seq_id_ + "] failed to get player id");
                }

                // In sync mode the auth result is sent even when the lookup failed, with an empty
                // player id.
                if(isSyncMode)
                    onLoginSuccessAuthResultCallback(params, player_id);

            });
        }
        else
        {
            // Without an activity the player lookup is skipped entirely, so sync mode sends no
            // auth result, but the server-access request still goes ahead.
            INTLLog.w("[" + params.seq_id_ + "] activityCur is null, go ahead");
        }

        INTLLog.i("[" + params.seq_id_ + "] PGS is authenticated, continue to request server side auth code");
        // Defaults to an empty string when the server project id is not configured.
        final String serverAppId = INTLConfig.getConfig(GOOGLE_PGS_SERVER_PROJECT_ID_KEY, "");
        // Passed as forceRefreshToken; disabled when the caller forces sign-in
        final boolean accessNeverExpires = !isForceSignInPGS(params);
        INTLLog.i("[" + params.seq_id_ + "] requesting server side access, serverAppId=" + 
                    serverAppId + ", forceRefreshToken=" + accessNeverExpires);
        gamesSignInClient.requestServerSideAccess(serverAppId, accessNeverExpires).addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                INTLLog.i("[" + params.seq_id_ + "] requestServerSideAccess callback: " +
                            "isSuccessful=" + task.isSuccessful() + ", " +
                            "exception=" + task.getException());
                if (task.isSuccessful()) {
                    String serverAuthCode = task.getResult();
                    INTLLog.i("[" + params.seq_id_ + "] requestServerSideAccess success");
                    // Packs the server auth code and project id into {"code": ..., "app_id": ...},
                    // which becomes plugin_data_ of the plugin result.
                    JSONObject rspJsonData = new JSONObject();
                    try {
                        rspJsonData.put("code", serverAuthCode);
                        rspJsonData.put("app_id", serverAppId);
                    } catch (JSONException e) {
                        INTLLog.w("[ " + params.seq_id_ + " ] failed to serialize auth code to json: " + e.getMessage());
                        onFailedToLogin(params, 1000, "failed to serialize auth code to json", -1, e.getMessage());
                        return;
                    }
                    onLoginSuccessPluginCallback(params, rspJsonData);
                } else {
                    Throwable exception = task.getException();
                    // The message is empty when the task reports no exception.
                    String exStr = exception == null ? "" : exception.getMessage();
                    INTLLog.i("[" + params.seq_id_ + "] failed to requestServerSideAccess : " + exStr);
                    onFailedToLogin(params, 9999, "Failed to request server side access", -1, exStr);
                }
            }
        });
    }


    /**
     * Returns true only when extra_json_ is non-empty, parses, and has force_sign_in equal to 1.
     * For example, {"force_sign_in":1} gives true, so forceRefreshToken becomes false. A missing
     * field, an empty string or bad JSON all give false.
     */
    private boolean isForceSignInPGS(INTLBaseParams params)
    {
        String extraJsonStr = params.extra_json_;
        if (extraJsonStr == null || extraJsonStr.isEmpty())
            return false;

        int forceSignInPGS = FORCE_SIGN_IN_DEFAULT;
        try
        {
            JSONObject extraJson = new JSONObject(params.extra_json_);
            forceSignInPGS = extraJson.optInt("force_sign_in", FORCE_SIGN_IN_DEFAULT);
        }
        catch (JSONException e)
        {
            INTLLog.w("[isForceSignInPGS] failed to parse extra_json: " + e.getMessage());
            return false;
        }
        return (forceSignInPGS == FORCE_SIGN_IN_ENABLED);
    }

    /**
     * Builds the failure result under the current method_id_ and sends it as callback type 101.
     * retCode is the SDK code and thirdCode/thirdMsg carry the Play-side detail, for example
     * thirdCode 2 with the exception text on cancellation.
     */
    private void onFailedToLogin(INTLBaseParams params, int retCode, String retMsg, int thirdCode, String thirdMsg)
    {
        INTLLog.i("[" + params.seq_id_ + "] onFailedToLogin: retCode=" + retCode +
                    ", retMsg=" + retMsg + ", thirdCode=" + thirdCode +
                    ", thirdMsg=" + thirdMsg + ", methodId=" + params.method_id_);

        INTLAuthResult authResult = new INTLAuthResult(params.method_id_, retCode, thirdCode, thirdMsg);
        authResult.channel_ = GOOGLE_PGS_CHANNEL;
        authResult.channelid_ = GOOGLE_PGS_CHANNEL_ID;

        // Callers here always pass a non-empty literal, so the message always replaces the default
        // one from INTLAuthResult.
        if(!retMsg.isEmpty())
            authResult.ret_msg_ = retMsg;

        IT.onPluginRetCallback(101, authResult, params.seq_id_);
    }

    /**
     * Sends a successful auth result (type 101) whose extra_json_ is {"player_id": ...}. If
     * serialization fails, the result is still sent, just without extra_json_.
     */
    private void onLoginSuccessAuthResultCallback(INTLBaseParams params, String player_id)
    {
        INTLLog.i("[" + params.seq_id_ + "] onLoginSuccessAuthResultCallback: retCode=0" +
                ", retMsg=" + IT.getRetMsg(0) + ", methodId=" + params.method_id_ + ", playerId=" + player_id);

        INTLAuthResult authResult = new INTLAuthResult(params.method_id_, 0);
        authResult.channel_ = GOOGLE_PGS_CHANNEL;
        authResult.channelid_ = GOOGLE_PGS_CHANNEL_ID;

        try {
            JSONObject extra_json = new JSONObject();
            extra_json.put("player_id", player_id);
            authResult.extra_json_ = extra_json.toString();
        } catch (JSONException e) {
            INTLLog.w("[" + params.seq_id_ + "] failed to serialize playerId to json: " + e.getMessage());
        }

        IT.onPluginRetCallback(101, authResult, params.seq_id_);
    }


    /**
     * Sends the server auth code JSON as a plugin result (callback type 106) with retCode 0. The
     * SDK uses this, not an INTLAuthResult, to continue the login.
     */
    private void onLoginSuccessPluginCallback(INTLBaseParams params, JSONObject rspJsonData)
    {
        INTLAuthPluginResult googleAuthPluginResult =  new INTLAuthPluginResult(params.method_id_);
        googleAuthPluginResult.channel_ = GOOGLE_PGS_CHANNEL;
        googleAuthPluginResult.channelid_ = GOOGLE_PGS_CHANNEL_ID;
        googleAuthPluginResult.plugin_data_ = rspJsonData.toString();
        googleAuthPluginResult.ret_code_ = 0;
        googleAuthPluginResult.ret_msg_ = IT.getRetMsg(0);

        IT.onPluginRetCallback(106, googleAuthPluginResult, params.seq_id_);
    }

    @Override
    public boolean isAutoRefreshTokenEnabled(String account) {
        // Auto refresh is reported as enabled for every account, regardless of the argument.
        return true;
    }

    @Override
    public int getAuthOverTime() {
        // The timeout comes from INTLAuth.getPluginWebAuthOverTime, with 45 as the value passed
        // in.
        return INTLAuth.getPluginWebAuthOverTime(45);
    }

    /**
     * Reports whether the device declares the HPE_EXPERIENCE system feature. It returns false when
     * there is no activity or no PackageManager.
     */
    public boolean isGooglePC()
    {
        Context context = INTLSDK.getActivity();
        if (context != null)
        {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null)
            {
                boolean result = packageManager.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
                INTLLog.i("isGooglePC: " + result);
                return result;
            }
            else
            {
                INTLLog.w("isGooglePC: packageManager is null.");
                return false;
            }
        }
        else
        {
            INTLLog.w("isGooglePC: activity is null.");
            return false;
        }
    }
}
