/*
 * Bridges the host SDK's authentication interface to VK login. Login builds a callback object,
 * registers an activity-result handler under key 1 in VKLifeCycleObserver's queue, then starts
 * login through g_2.t with the requested permissions. When a result arrives, the handler passes it
 * together with the callback to g_2.v and removes itself. The callback's onLogin sends a plugin
 * result with code 106, and onLoginFailed sends an INTLAuthResult with code 101. Logout calls
 * g_2.u, reports with code 105 and logs the VKAuth report type.
 */
package com.fenvitix.auth;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.fenvitix.VKLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.common.VKUtil;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.vk.api.sdk.exceptions.VKAuthException;

import j8.g_2;

import java.util.ArrayList;
import java.util.List;

import k8.a_2;
import k8.b_2;
import k8.f_2;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class VKAuth implements AuthInterface {

    /**
     * Used only by logout, as the report type for IT.reportLog.
     */
    private final String VK_LOGIN_REPORT_TYPE = "VKAuth";

    public VKAuth(String seqID) {
        INTLLog.i("[ " + seqID + "] VK Login initialize start");
        // VKUtil is initialized with the sequence ID on every construction.
        VKUtil.initialize(seqID);
    }

    @Override
    public int getAuthOverTime() {
        INTLLog.i("getAuthOverTime from channel vk");
        // Passes the VK app package name and the value 45 to INTLAuth, which decides the actual
        // timeout.
        return INTLAuth.getPluginAuthOverTime("com.vkontakte.android", 45);
    }

    /**
     * Builds the success payload as JSON with keys token and app_id, where app_id is read from the
     * VK_APP_ID config entry and is empty if unset; a JSON failure is only logged, and the result
     * is still sent with code 106 without plugin_data_ being assigned.
     */
    private void notifyLoginParams(final String seqID, final int methodID, a_2 token) {
        INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(methodID);
        pluginResult.channel_ = "VK";
        pluginResult.channelid_ = 19;
        pluginResult.ret_code_ = 0;
        pluginResult.ret_msg_ = IT.getRetMsg(pluginResult.ret_code_);

        JSONObject jo = new JSONObject();
        try {
            String vkAppID = INTLConfig.getConfig("VK_APP_ID", "");
            jo.put("token", token.b());
            jo.put("app_id", vkAppID);
            pluginResult.plugin_data_ = jo.toString();
        } catch (JSONException e) {
            INTLLog.w("[ " + seqID + " ] login json op error: " + e.getMessage());
        }

        INTLLog.i("[ " + seqID + " ] methodID : " + methodID + ", pluginResult : " + pluginResult.toString());
        IT.onPluginRetCallback(106, pluginResult, seqID);
    }

    @Override
    public void login(final INTLBaseParams params, String permissions) {

        INTLLog.i("[ " + params.seq_id_ + " ] methodID : " + params.method_id_ + ", login with permissions : " + permissions + ", extra : " + params.extra_json_);

        // Created before the handler so the handler can pass it along with the activity result.
        final b_2 authCallBack = new b_2() {

            @Override
            public void onLogin(@NotNull a_2 rvk) {
                INTLLog.i("[ " + params.seq_id_ + " ] onSuccess");
                notifyLoginParams(params.seq_id_, params.method_id_, rvk);
            }

            @Override
            public void onLoginFailed(@NonNull VKAuthException authException) {
                // When authException.a() is true, the failure is reported as a cancel with codes 2
                // and 2; otherwise it goes out as 9999 with third code -1.
                if (authException.a()) {
                    INTLLog.i("[ " + params.seq_id_ + " ] onCancel");
                    IT.onPluginRetCallback(
                            101,
                            new INTLAuthResult(
                                    params.method_id_,
                                    2,
                                    2,
                                    "Cancelled"
                            ),
                            params.seq_id_
                    );
                } else {
                    INTLLog.w("[ " + params.seq_id_ + " ] onError,  msg : unknown error " + authException.getMessage());
                    IT.onPluginRetCallback(
                            101,
                            new INTLAuthResult(
                                    params.method_id_,
                                    9999,
                                    "vk error occur",
                                    -1,
                                    "unknown error: " + authException.getMessage()
                            ),
                            params.seq_id_
                    );
                }

            }

        };

        // This handler checks no request code: the first activity result it receives is forwarded,
        // and the handler is removed.
        VKLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                INTLLog.i("[ " + params.seq_id_ + " ] onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
                g_2.v(requestCode, resultCode, data, authCallBack);

                // Removed after forwarding, so a later result is not routed to this login attempt.
                VKLifeCycleObserver.mActivityMessageQueue.delete(1);
            }

            @Override
            public void onDestroy() {
                INTLLog.i("[ " + params.seq_id_ + " ] onDestroy");
                VKLifeCycleObserver.mActivityMessageQueue.delete(1);
            }
        });


        // Permissions are split on commas and each piece is looked up with f_2.valueOf exactly as
        // written, with no trimming, so "OFFLINE, X" looks up " X" with its leading space. Pieces
        // whose lookup throws are logged and skipped, and if all are skipped the list stays empty;
        // empty input uses OFFLINE alone.
        List<f_2> scope_list = new ArrayList<>();
        if (EmptyUtils.isNonEmpty(permissions)) {
            String[] permission_list = permissions.split(",");
            for (String permission : permission_list) {
                try {
                    f_2 vkPermission = f_2.valueOf(permission);
                    scope_list.add(vkPermission);
                } catch (Exception e) {
                    INTLLog.i("[ " + params.seq_id_ + " ] vk permission not exists : " + e.getMessage());
                }
            }
        } else {
            scope_list.add(f_2.valueOf("OFFLINE"));
        }

        // Starts login from the current INTLSDK activity; the outcome arrives later through the
        // handler registered above.
        g_2.t(INTLSDK.getActivity(), scope_list);

    }


    @Override
    public void logout(final INTLBaseParams params) {

        // Calls g_2.u and reports success right away, without waiting on any result.
        g_2.u();

        INTLLog.i("[ " + params.seq_id_ + " ] logout success");

        // Reports with the fixed method ID 107 rather than params.method_id_.
        IT.onPluginRetCallback(
                105,
                new INTLResult(
                        107,
                        0
                ),
                params.seq_id_
        );

        IT.reportLog(VK_LOGIN_REPORT_TYPE, params.seq_id_);

    }
}
