/*
 * Bridges the SDK's login, autoLogin and logout requests to Google sign-in through a
 * credential-manager CallContext built in the constructor from the current activity's application
 * context. login and autoLogin check Play services, store their params in mParams and call signIn,
 * which routes on the method ID: some IDs answer at once from the cached auth result, one only
 * clears credential state, and the rest request a Google ID token carrying a fresh random nonce. A
 * returned token, email and display name are packed as JSON into a plugin result posted on
 * observer 106, while failures are mapped to result and third-party codes and posted on
 * observerID. Logout clears credential state asynchronously on a shared single-thread executor and
 * posts its outcome on observer 105.
 */
package com.fenvitix.auth;

import android.content.pm.PackageManager;
import android.os.CancellationSignal;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.security.SecureRandom;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import credentials.BaseInterceptor;
import credentials.CallContext;
import credentials.Credential;
import credentials.CustomCredential;
import credentials.GetCredentialResponse;
import credentials.ResultCallback;
import credentials.TaskRunner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google sign-in and sign-out through the credential manager. Results go back through
 * IT.onPluginRetCallback, keyed by seqID. Only one request's params are kept in mParams, so a
 * later login or autoLogin replaces them; each credential request's callbacks keep the params
 * it started with.
 */
public class GoogleAuthCredentialManager extends BaseGoogleAuth {
    /**
     * Read by signIn for the method and sequence IDs. login stores its params before the Play
     * services check, but autoLogin stores them only after the check passes, so a failed autoLogin
     * leaves the previous request's params here.
     */
    private INTLBaseParams mParams = new INTLBaseParams();
    /**
     * Fixed at 101 by the constructor. Every failure from the login paths is posted to it, while
     * successes from signIn and handleLoginSuccess go to 106 instead.
     */
    private final int observerID;
    /**
     * The two parts are joined with no separator, and the result is passed as the version argument
     * of IT.reportPlugin in the constructor.
     */
    public static final String GOOGLE_PLAY_SERVICES_VERSION = "auth:16.0.1" + "games:16.0.0" ;
    private final String INTL_GOOGLE_LOGIN_REPORT_TYPE = "GoogleAuthCredentialManager";
    public static final String GOOGLE_PACKAGE_NAME = "com.google.android.gms";
    /**
     * Sixteen random bytes become a 24-character Base64 nonce: 16 bytes make six 4-character
     * groups, the last padded with "==".
     */
    private static final int NONCE_BYTE_SIZE = 16;
    private static final SecureRandom secureRandom = new SecureRandom();
    /**
     * Static, so every instance queues its clear requests on the same thread, and they finish in
     * the order they were submitted.
     */
    private static final Executor clearExecutor = Executors.newSingleThreadExecutor();
    /**
     * Stays null when the constructor finds no current activity or when CallContext creation
     * throws, since both cases only log.
     */
    private CallContext credentialManager;
    public static CancellationSignal cancellationLoginSignal = null;
    public static CancellationSignal cancellationLogoutSignal = null;

    /**
     * Public entry that always posts the logout result, unlike the internal calls from signIn.
     */
    public void googleLogout(String seqID) throws PackageManager.NameNotFoundException{
        googleLogout(seqID, true);
    }

    /**
     * All calls share one single-thread executor, and the clear callbacks run on it. With
     * sendReport false, as in the internal calls from signIn, no result is posted on success, on
     * failure or when Play services are unavailable.
     */
    public void googleLogout(String seqID, boolean sendReport) throws PackageManager.NameNotFoundException {
        INTLLog.i("[ "+seqID+" ]" + " Google signOut started");
        int statusCode = checkGooglePlayServicesAvailable(seqID);

        // On failure the raw Play services status becomes the third code of the 107 result, and
        // Google's error string for that status becomes the message.
        if (statusCode != ConnectionResult.SUCCESS) {
            if(sendReport) {
                IT.onPluginRetCallback(105, new INTLResult(107, 9999, statusCode,
                        "Google Play services not available: " + GoogleApiAvailability.getInstance().getErrorString(statusCode)), seqID);
            }
            return;
        }

        BaseInterceptor clearRequest = new BaseInterceptor();

        // Passes no cancellation signal, and the callbacks run on clearExecutor's thread, not the
        // caller's thread, so this method returns before either callback runs.
        credentialManager.clearCredentialState(
                clearRequest,
                null,
                clearExecutor,
                new ResultCallback<Void, ClearCredentialException>() {
                    @Override
                    public void onResult(Void result) {
                        INTLLog.i("[ "+seqID+" ]" + " Credential state cleared successfully");
                        if(sendReport) {
                            // A cleared state is reported as result code 0 for method 107.
                            IT.onPluginRetCallback(105, new INTLResult(107, 0), seqID);
                        }
                    }

                    @Override
                    public void onError(@NonNull ClearCredentialException e) {
                        INTLLog.e("[ "+seqID+" ]" + " Failed to clear credential state: " + e.getMessage());
                        if(sendReport) {
                            // A failed clear is reported with code 3 and third code 3, plus the
                            // exception message.
                            IT.onPluginRetCallback(105, new INTLResult(107, 3, 3, "google sign out error : " + e.getMessage()), seqID);
                        }
                    }
                }
        );
    }

    /**
     * An empty GOOGLE_CLIENT_KEY_ANDROID only logs a warning, and construction goes on.
     * reportPlugin runs whether or not the CallContext was created.
     */
    public GoogleAuthCredentialManager(String seqID){
        this.observerID = 101;
        INTLLog.i("[ "+seqID+" ]" + " Google login initialization started");
        if (INTLSDK.getActivityCur() != null) {
            try {
                String clientId = INTLConfig.getConfig("GOOGLE_CLIENT_KEY_ANDROID", "");
                if (EmptyUtils.isEmpty(clientId)) {
                    INTLLog.w("[ "+seqID+" ]" + " Config GOOGLE_CLIENT_KEY_ANDROID is empty");
                }
                credentialManager = CallContext.Factory.create(INTLSDK.getActivityCur().getApplicationContext());
            } catch (Exception e) {
                INTLLog.e("[ "+seqID+" ]" + " Failed to initialize Google API: " + e.getMessage());
            }
        } else {
            INTLLog.e("[ "+seqID+" ]" + " INTLSDK.initialize() must be executed first!");
        }
        IT.reportPlugin("INTLGoogle", "1.31.01.750", "Google", GOOGLE_PLAY_SERVICES_VERSION, seqID);
    }

    /**
     * Returns SERVICE_INVALID without querying Google when INTLSDK.getActivity() is null. Note
     * that this uses getActivity, while the constructor and signIn use getActivityCur.
     */
    private int checkGooglePlayServicesAvailable(String seqID) {
        if (INTLSDK.getActivity() == null) {
            INTLLog.e("[ "+seqID+" ]" + " Activity is null");
            return ConnectionResult.SERVICE_INVALID;
        }
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int statusCode = googleAPI.isGooglePlayServicesAvailable(INTLSDK.getActivity().getApplicationContext());
        if (statusCode != ConnectionResult.SUCCESS) {
            INTLLog.i("[ "+seqID+" ]" + " Google Play Services not available: " + statusCode);
        }
        return statusCode;
    }

    @Override
    public void autoLogin(INTLBaseParams params, String serverClientID) throws PackageManager.NameNotFoundException, JSONException {
        INTLLog.i("[ "+params.seq_id_+" ]" + " Google autoLogin in plugin");

        int statusCode = checkGooglePlayServicesAvailable(params.seq_id_);

        if (statusCode != ConnectionResult.SUCCESS) {
            handleGooglePlayServicesUnavailable(params, statusCode);
            return;
        }

        // Stored only after the availability check, so on an unavailable device the result is
        // posted with the incoming params and mParams is left untouched.
        this.mParams = params;
        signIn();
    }

    @Override
    public void login(INTLBaseParams params, String serverClientID) throws PackageManager.NameNotFoundException, JSONException {

        INTLLog.i("[ "+params.seq_id_+" ]" + " Google login is start");
        // Stored before the availability check, unlike autoLogin, so even a failed login replaces
        // the earlier params.
        this.mParams = params;
        INTLLog.i("[ "+params.seq_id_+" ]" + " methodID : " + this.mParams.method_id_ + ", login with permissions : " + serverClientID + ", extra : " + this.mParams.extra_json_);

        int statusCode = checkGooglePlayServicesAvailable(params.seq_id_);
        if (statusCode != ConnectionResult.SUCCESS) {
            handleGooglePlayServicesUnavailable(params, statusCode);
            return;
        }

        signIn();
    }

    @Override
    public void logout(INTLBaseParams params) throws PackageManager.NameNotFoundException {
        INTLLog.i("[ "+params.seq_id_+" ]" + " Google logout started");
        // googleLogout checks Play services itself and reports a failure on 105.
        // googleLogout returns before the clear completes, so reportLog runs before the clear
        // result is known.
        googleLogout(params.seq_id_);
        IT.reportLog("GoogleAuthCredentialManager", params.seq_id_);
    }

    /**
     * Posts ret code 9999 for the caller's method, with the raw Play services status as
     * third_code_ and Google's description of it as third_msg_.
     */
    private void handleGooglePlayServicesUnavailable(final INTLBaseParams params, int statusCode) {
        INTLAuthResult result = new INTLAuthResult(params.method_id_, 9999);
        result.third_code_ = statusCode;
        result.third_msg_ = GoogleApiAvailability.getInstance().getErrorString(statusCode);
        IT.onPluginRetCallback(observerID, result, params.seq_id_);
    }

    /**
     * Reads only mParams, so login or autoLogin must assign it before the call.
     */
    protected void signIn() throws PackageManager.NameNotFoundException, JSONException {
        INTLLog.i("[ "+mParams.seq_id_+" ]" + " starting credentialManager GoogleAuth sign-in...");

        // Methods 101 and 163 never contact Google. They reply on 106 with the cached auth
        // result's channel_info_ as plugin data and channel id 6.
        if (mParams.method_id_ == 101 || mParams.method_id_ == 163) {
            INTLLog.i("[ "+mParams.seq_id_+" ]" + " credentialManager GoogleAuth sign-in, action flag is autoLogin");
            INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(mParams.method_id_);
            INTLAuthResult authResult = INTLAuth.getAuthResult();
            pluginResult.channel_ = "Google";
            pluginResult.channelid_ = 6;
            pluginResult.plugin_data_ = authResult.channel_info_;
            IT.onPluginRetCallback(106, pluginResult, mParams.seq_id_);
            return;
        }

        // Method 107 only clears credential state with reporting turned off and returns, so signIn
        // itself posts no result for it.
        if(mParams.method_id_ == 107) {
            INTLLog.i("[ "+mParams.seq_id_+" ]" + " google auth connected，mActionFlag is logout");
            googleLogout(mParams.seq_id_, false);
            return;
        }

        // These clears are queued on clearExecutor and not awaited, so the getCredential call
        // below may start before they finish. For 103 this block and the next each queue one.
        if(mParams.method_id_ == 103) {
            INTLLog.i("[ "+mParams.seq_id_+" ]" + ", google auth bind, mActionFlag is auth bind");
            googleLogout(mParams.seq_id_, false);
        }

        // Defaults to false when the key is absent. When true, the stored state is cleared before
        // every sign-in.
        boolean everyLoginChoice = INTLConfig.getConfig("GOOGLE_EVERY_LOGIN_CHOICE_USER", false);
        if(everyLoginChoice || mParams.method_id_ == 103) {
            googleLogout(mParams.seq_id_, false);
        }

        GetSignInWithGoogleOption googleIdOption = createGoogleIdOption(INTLConfig.getConfig("GOOGLE_CLIENT_KEY_ANDROID", ""), everyLoginChoice, mParams.method_id_);

        // Auto-select is on only when the flag is false and the method is not 103. For example,
        // method 102 with the flag false auto-selects, while method 103 always shows the account
        // choice.
        TaskRunner taskRunner = new TaskRunner.Builder()
                .addCredentialOption(googleIdOption)
                .setPreferImmediate(true)
                .setAutoSelect(!(everyLoginChoice || mParams.method_id_ == 103))
                .build();

        // Captured because the callbacks may run after a later login or autoLogin has replaced
        // mParams.
        final INTLBaseParams params = mParams;

        // Runnable::run delivers the callbacks on whatever thread the credential manager uses. No
        // cancellation signal is passed.
        credentialManager.getCredential(INTLSDK.getActivityCur(), taskRunner, null,  Runnable::run,
                new ResultCallback<GetCredentialResponse, GetCredentialException>() {

                    public void onResult(@NonNull GetCredentialResponse result) {


                        Credential credential = result.credential();
                        // Only a CustomCredential whose type is the Google ID token type is
                        // accepted. Any other credential is reported as 9999/9999 with its type in
                        // the message.
                        if (credential instanceof CustomCredential &&
                                GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {

                            GoogleIdTokenCredential googleIdToken = GoogleIdTokenCredential.createFrom(credential.getData());

                            handleLoginSuccess(googleIdToken, params.seq_id_, params.method_id_);
                        } else {
                            INTLLog.w("[ "+params.seq_id_+" ]" + " unexpected credential type : " + credential.getType());
                            IT.onPluginRetCallback(observerID, new INTLAuthResult(params.method_id_, 9999, 9999,
                                    "unexpected credential type : " + credential.getType()), params.seq_id_);
                        }
                    }

                    public void onError(@NonNull GetCredentialException e) {
                        handleCredentialError(e, params.seq_id_, params.method_id_);
                    }
                });
    }

    /**
     * Builds a new nonce on every call, so no two requests share one. NO_WRAP keeps line breaks
     * out of the encoded string. The option uses the configured client key as its web client ID.
     */
    private GetSignInWithGoogleOption createGoogleIdOption(String webClientId, boolean everyLoginChoice, int method) {
        byte[] nonceBytes = new byte[NONCE_BYTE_SIZE];
        secureRandom.nextBytes(nonceBytes);
        String nonce = Base64.encodeToString(nonceBytes, Base64.NO_WRAP);

        return new GetSignInWithGoogleOption.Builder(webClientId)
                .setNonce(nonce)
                .build();
    }

    private void handleLoginSuccess(@NonNull GoogleIdTokenCredential credential, String seqID, int methodID) {

        INTLLog.i("[ "+seqID+" ]" + " in handleConnectSuccess");

        String idToken = credential.getIdToken();
        String emailAddress = credential.getId();
        String displayName = credential.getDisplayName();
        String familyName = credential.getFamilyName();
        String givenName = credential.getGivenName();

        // An empty token is reported as 13/13 on observerID, with a message pointing at the client
        // key config, and no plugin data is built.
        if (EmptyUtils.isEmpty(idToken)) {
            INTLLog.i("[ "+seqID+" ]" + " idToken is empty");
            INTLResult result = new INTLAuthResult(methodID, 13,
                    13,
                    "idToken is empty, please check your GOOGLE_CLIENT_KEY_ANDROID config");
            IT.onPluginRetCallback(observerID, result, seqID);
            return;
        }

        INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(methodID);
        pluginResult.channel_ = "Google";
        pluginResult.channelid_ = 6;
        pluginResult.ret_code_ = 0;
        pluginResult.ret_msg_ = IT.getRetMsg(0);

        // The JSON always holds an empty "code", the token, the configured client key as "app_id"
        // and the email, and it holds "display_name" only when one is present.
        JSONObject jsonData = new JSONObject();
        try {
            String clientId = INTLConfig.getConfig("GOOGLE_CLIENT_KEY_ANDROID", "");
            jsonData.put("code", "");
            jsonData.put("id_token", idToken);
            jsonData.put("app_id", clientId);
            jsonData.put("email", emailAddress);
            if(displayName != null) {
                jsonData.put("display_name", displayName);
            }
            pluginResult.plugin_data_ = jsonData.toString();
        }catch (JSONException err){
            INTLLog.i(" json op error : " + err.getMessage());
        }
        INTLLog.i("[ "+seqID+" ]" + " User info - email: " + emailAddress + ", displayName: " + displayName + ", familyName: " + familyName + ", givenName: " + givenName);
        INTLLog.i("[ "+seqID+" ]" + " pluginResult : " + pluginResult);
        IT.onPluginRetCallback(106, pluginResult, seqID);

    }

    /**
     * Maps the exception to codes. Cancellation gives ret 2 with status 12501. No saved credential
     * gives ret 9999 with status 10. Anything else gives 9999/9999 with the exception message, or
     * "Unknown error" when the message is null.
     */
    private void handleCredentialError(@NonNull GetCredentialException e, String seqID, int methodID) {
        int statusCode = 9999;
        int retCode = 9999;
        String errorMsg = "Unknown error";

        if (e instanceof GetCredentialCancellationException) {
            statusCode = 12501;
            INTLLog.i("[ "+seqID+" ]" + " handleConnectFailed cancel, status code: " + statusCode);
            retCode = 2;
            errorMsg = "User cancelled";
        } else if (e instanceof NoCredentialException) {
            INTLLog.w("[ "+seqID+" ]" + " No saved Google credentials available");
            statusCode = 10;
            retCode = 9999;
            errorMsg = "No saved credentials available";
        } else {
            errorMsg = e.getMessage() != null ? e.getMessage() : errorMsg;
            INTLLog.i("[ "+seqID+" ]" + " handleConnectFailed error, status code: " + statusCode);
        }

        // Each branch, cancellation included, is posted as a failure on observerID for the method
        // that started the request.
        INTLAuthResult result = new INTLAuthResult(methodID, retCode, statusCode, errorMsg);
        IT.onPluginRetCallback(observerID, result, seqID);
    }

}
