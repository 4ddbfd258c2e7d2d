// Stand-in for the LINE SDK (com.linecorp.linesdk, not on Maven Central): the login screen's intent and the reading of its answer from the result extras.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.Scope;

import java.util.ArrayList;

public class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_RESPONSE_CODE = "response_code";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : params.getScopes()) {
            scopes.add(scope.getCode());
        }
        return new Intent(ACTION_LOGIN)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_CHANNEL_ID, channelId)
                .putStringArrayListExtra(EXTRA_SCOPES, scopes);
    }

    /**
     * No data reads as a cancelled login; an unknown response code as an internal error.
     */
    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null);
        }
        LineApiResponseCode code;
        try {
            code = LineApiResponseCode.valueOf(String.valueOf(data.getStringExtra(EXTRA_RESPONSE_CODE)));
        } catch (IllegalArgumentException e) {
            code = LineApiResponseCode.INTERNAL_ERROR;
        }
        String token = data.getStringExtra(EXTRA_ACCESS_TOKEN);
        LineCredential credential = token == null ? null : new LineCredential(new LineAccessToken(token));
        return new LineLoginResult(code, credential);
    }
}
