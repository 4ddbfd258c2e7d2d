/*
 * Connects the host SDK's authentication interface to LINE Login. Login builds a scope list,
 * registers an activity-result handler under key 1 in LineLifeCycleObserver's queue, and launches
 * the LINE login intent with request code 14. That handler later turns the LineLoginResult into a
 * plugin result sent with code 106 on success, or an INTLAuthResult sent with code 101 on failure,
 * both through IT.onPluginRetCallback. The LineApiClient taken from LineUtil at construction is
 * the shared state: login and logout stop early with a configuration error when it is null. Logout
 * runs lineApiClient.logout on a new thread and reports with code 105 afterwards.
 */
package com.fenvitix.auth;

import android.content.Intent;

import com.fenvitix.LineLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.common.LineUtil;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class LineAuth implements AuthInterface {

    /**
     * Report type passed to IT.reportLog at the end of login, reached only once the client and
     * scope checks have passed.
     */
    private final String LINE_LOGIN_REPORT_TYPE = "LineLogin";
    /**
     * Request code given to startActivityForResult; the handler ignores results carrying any other
     * code and stays registered for them.
     */
    private final int LINE_LOGIN_REQUEST_CODE = 14;
    /**
     * Assigned only in the constructor from LineUtil.lineApiClient; when it is null, login and
     * logout report the LINE_CHANNEL_ID error instead of contacting LINE.
     */
    private LineApiClient lineApiClient;

    /**
     * Runs LineUtil.initialize with the sequence ID on each construction, then copies the client
     * it exposes for later login and logout calls.
     */
    public LineAuth(String seqID) {
        INTLLog.i("[ " + seqID + "] LineLogin initialize start ");

        if (lineApiClient == null) {
            LineUtil.initialize(seqID);
            lineApiClient = LineUtil.lineApiClient;
        }

    }

    @Override
    public int getAuthOverTime() {
        INTLLog.i("getAuthOverTime from channel line");
        // Passes the LINE app package name and the value 45 to INTLAuth, which decides the actual
        // timeout.
        return INTLAuth.getPluginAuthOverTime("jp.naver.line.android", 45);
    }

    /**
     * Must run before the login intent starts so the result finds a handler; login deletes key 1
     * again on every failure that happens before launch.
     */
    private void setLineLoginCallback(final String seqID, final int methodId) {
        INTLLog.i("[ " + seqID + " ] setLineLoginCallback is start");
        LineLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler() {

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

                INTLLog.i("[ " + seqID + " ] setLineLoginCallback onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
                // Results for other request codes fall through without removing the handler, so it
                // keeps waiting for the LINE result.
                if (requestCode == LINE_LOGIN_REQUEST_CODE) {
                    // Removes itself before processing so the handler does not stay registered
                    // after answering this login attempt.
                    LineLifeCycleObserver.mActivityMessageQueue.delete(1);
                    final LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);

                    INTLLog.i("[ " + seqID + " ] result.getResponseCode() : " + result.getResponseCode());
                    switch (result.getResponseCode()) {

                        case SUCCESS: {

                            INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(methodId);
                            pluginResult.channel_ = "Line";
                            pluginResult.channelid_ = 14;
                            pluginResult.ret_code_ = 0;
                            pluginResult.ret_msg_ = IT.getRetMsg(pluginResult.ret_code_);

                            JSONObject jo = new JSONObject();
                            try {
                                // Only the access token string is forwarded, as JSON of the form
                                // {"access_token":"..."}; any exception while reading the
                                // credential goes to the catch below.
                                jo.put("access_token", result.getLineCredential().getAccessToken().getTokenString());

                                pluginResult.plugin_data_ = jo.toString();
                            } catch (Exception e) {

                                INTLLog.e("[ " + seqID + " ] catch exception : " + e.getMessage());

                                INTLAuthResult errorResult = new INTLAuthResult(
                                        methodId,
                                        1000,
                                        1000,
                                        "catch excption : " + e.getMessage()
                                );
                                errorResult.channel_ = "Line";
                                errorResult.channelid_ = 14;
                                IT.onPluginRetCallback(101, errorResult, seqID);
                                // Leaves the switch so the success callback after the try block is
                                // not sent once the error has been reported.
                                break;
                            }

                            INTLLog.i("[ " + seqID + " ] pluginResult = " + pluginResult.toString());
                            IT.onPluginRetCallback(106, pluginResult, seqID);

                            break;
                        }
                        case CANCEL:
                        // Agent errors are grouped with user cancellation and reported as code 2,
                        // with the response code's ordinal as the third code.
                        case AUTHENTICATION_AGENT_ERROR: {
                            INTLLog.i("[ " + seqID + " ] Line Login Cancel by user");

                            INTLAuthResult intResult = new INTLAuthResult(
                                    methodId,
                                    2,
                                    result.getResponseCode().ordinal(),
                                    "Cancelled"
                            );
                            intResult.channel_ = "Line";
                            intResult.channelid_ = 14;
                            IT.onPluginRetCallback(101, intResult, seqID);
                            break;
                        }
                        // Any other response code is reported as 9999, again carrying the response
                        // code's ordinal as the third code.
                        default: {

                            INTLLog.i("[ " + seqID + " ] An authentication agent error occurred.");

                            INTLAuthResult intResult = new INTLAuthResult(
                                    methodId,
                                    9999,
                                    result.getResponseCode().ordinal(),
                                    "An authentication agent error occurred. "
                            );
                            intResult.channelid_ = 14;
                            intResult.channel_ = "Line";
                            IT.onPluginRetCallback(101, intResult, seqID);

                        }
                    }
                }
            }

            @Override
            public void onDestroy() {
                INTLLog.i("[ " + seqID + " ] setLineLoginCallback onDestroy");
                // Drops the handler if the activity is destroyed before a result arrives.
                LineLifeCycleObserver.mActivityMessageQueue.delete(1);
            }
        });
    }


    @Override
    public void login(final INTLBaseParams params, final String permissions) {

        INTLLog.i("[ " + params.seq_id_ + " ] methodID : " + params.method_id_ + ", Line login with permissions : " + permissions + ", extra : " + params.extra_json_);

        // The check result is only logged; it does not change the login flow.
        if (LineUtil.checkSDKVersionIsEnable()) {
            INTLLog.i("[ " + params.seq_id_ + " ] LINE_CHECK_SDK_VERSION_ENABLE is 1 ");
        } else {
            INTLLog.i("[ " + params.seq_id_ + " ] LINE_CHECK_SDK_VERSION_ENABLE is 0 ");
        }

        // Without a client no intent is built and the handler is never registered; the error goes
        // out with codes 17 and 13.
        if (lineApiClient == null) {

            INTLAuthResult result = new INTLAuthResult(
                    params.method_id_,
                    17,
                    13,
                    "make sure LINE_CHANNEL_ID in 'assets/INTLConfig.ini'"
            );
            result.channel_ = "Line";
            result.channelid_ = 14;
            IT.onPluginRetCallback(101, result, params.seq_id_);
            return;
        }

        // Registered before the intent starts; each failure path below removes it again with
        // delete(1).
        setLineLoginCallback(params.seq_id_, params.method_id_);

        List<Scope> scopes = new ArrayList<>();

        // Empty permissions default to the profile and OpenID Connect scopes.
        if (EmptyUtils.isEmpty(permissions)) {
            scopes.add(Scope.PROFILE);
            scopes.add(Scope.OPENID_CONNECT);
        } else {
            // Split on commas, dropping surrounding whitespace. "profile, openid" yields "profile"
            // and "openid".
            String[] arr = permissions.trim().split("\\s*,\\s*");
            ArrayList<String> permission_list = new ArrayList<>();
            Collections.addAll(permission_list, arr);
            try {
                // Any exception from the conversion removes the handler and reports code 1000 with
                // the exception message, ending the login before any intent is built.
                scopes = Scope.convertToScopeList(permission_list);
            } catch (Exception e) {
                INTLLog.e("[ " + params.seq_id_ + " ] catch exception : " + e.getMessage());
                LineLifeCycleObserver.mActivityMessageQueue.delete(1);

                INTLAuthResult result = new INTLAuthResult(
                        params.method_id_,
                        1000,
                        1000,
                        "catch exception : " + e.getMessage()
                );
                result.channelid_ = 14;
                result.channel_ = "Line";
                IT.onPluginRetCallback(101, result, params.seq_id_);
                return;
            }
        }

        try {
            LineAuthenticationParams.Builder builder = new LineAuthenticationParams.Builder().scopes(scopes);

            INTLLog.i("[ " + params.seq_id_ + " ] lineLogin with permission : " + Arrays.deepToString(scopes.toArray()));

            // Uses the current INTLSDK activity and the channel ID from LineUtil; an exception
            // from building or starting the intent is caught below.
            Intent loginIntent = LineLoginApi.getLoginIntent(INTLSDK.getActivity(), LineUtil.getLineChannelID(), builder.build());
            INTLSDK.getActivity().startActivityForResult(loginIntent, LINE_LOGIN_REQUEST_CODE);

        } catch (Exception e) {

            INTLLog.e("[ " + params.seq_id_ + " ] loginWithPermissions error, Exception : " + e.getMessage());
            // Removes the handler because the launch failed, so no result is expected for this
            // attempt.
            LineLifeCycleObserver.mActivityMessageQueue.delete(1);

            INTLAuthResult result = new INTLAuthResult(
                    params.method_id_,
                    9999,
                    "line error occur",
                    1000,
                    e.getMessage()
            );
            result.channel_ = "Line";
            result.channelid_ = 14;
            IT.onPluginRetCallback(101, result, params.seq_id_);
        }

        // Reached both after a successful launch and after a launch exception, but not after the
        // early returns above.
        IT.reportLog(LINE_LOGIN_REPORT_TYPE, params.seq_id_);

    }


    @Override
    public void logout(final INTLBaseParams params) {

        if (LineUtil.checkSDKVersionIsEnable()) {
            INTLLog.i("[ " + params.seq_id_ + " ] LINE_CHECK_SDK_VERSION_ENABLE is 1 ");
        } else {
            INTLLog.i("[ " + params.seq_id_ + " ] LINE_CHECK_SDK_VERSION_ENABLE is 0 ");
        }

        // Same configuration error as login, but sent with code 105 as a plain INTLResult.
        if (lineApiClient == null) {
            IT.onPluginRetCallback(
                    105,
                    new INTLResult(
                            params.method_id_,
                            17,
                            13,
                            "make sure LINE_CHANNEL_ID in 'assets/INTLConfig.ini'"
                    ),
                    params.seq_id_
            );
            return;
        }

        // Runs lineApiClient.logout off the calling thread; the success callback is sent on that
        // thread after logout returns, without checking its return value.
        new Thread(new Runnable() {
                @Override
            public void run() {
                lineApiClient.logout();

                IT.onPluginRetCallback(105, new INTLResult(params.method_id_, 0), params.seq_id_);

                INTLLog.i("[ " + params.seq_id_ + " ] Line logout success");
            }
        }).start();

    }
}
