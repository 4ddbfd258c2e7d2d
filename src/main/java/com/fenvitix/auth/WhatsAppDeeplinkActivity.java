/*
 * Receives the deeplink that answers a WhatsApp send step, decrypts its info query parameter with
 * the SDK_KEY config value, and reports through WhatsAppAuth's stored method and sequence IDs
 * before finishing. It updates the isDeepLinkReturned and isDeepLinkSent flags in
 * WhatsAppLifeCycleObserver. Both onCreate and onNewIntent route their intent into the same
 * handler.
 */
package com.fenvitix.auth;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitix.WhatsAppLifeCycleObserver;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.foundation.swig.INTLFoundationJNI;

import org.json.JSONException;
import org.json.JSONObject;

public class WhatsAppDeeplinkActivity extends AppCompatActivity {

    public static final String SDK_KEY = "SDK_KEY";

    private void handleDeepLink(Intent intent) {
        INTLLog.i("WhatsAppDeeplinkActivity received deeplink");
        // Set on every arrival before any check, so even a rejected link records that a deeplink
        // came back.
        WhatsAppLifeCycleObserver.isDeepLinkReturned = true;
        // If the SDK has no activity, the link's data is handed to the app's launch activity, and
        // this activity closes without reporting.
        if (INTLSDK.getActivity() == null) {
            Log.i("INTL", "INTL Not Init, redirecting to Main Activity...");
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launchIntent != null) {
                launchIntent.setData(intent.getData());
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(launchIntent);
            }
            finish();
            return;
        }

        if (intent == null || intent.getAction() == null || !intent.getAction().equals(Intent.ACTION_VIEW)) {
            finish();
            return;
        }
        Uri receivedUri = intent.getData();

        if (receivedUri == null) {
            finish();
            return;
        }

        INTLLog.i("WhatsAppDeeplinkActivity received deeplink, Received url:" + receivedUri.toString());
        // Only URLs containing /whatsapp? are accepted; any other URL reports 38 with third code
        // 11.
        if (!receivedUri.toString().contains("/whatsapp?")) {
            INTLLog.i("WhatsAppDeeplinkActivity received deeplink, no whatsapp");
            WhatsAppAuth.notifyLoginParams(38, 11, "");
            finish();
            return;
        }

        String data = receivedUri.getQueryParameter(WhatsAppAuth.WhatsAppGetDeeplinkInfo);
        String code = WhatsAppAuth.whatsAppCode;

        if (data == null || data.isEmpty()) {
            WhatsAppAuth.notifyLoginParams(38, 11, "");
            finish();
            return;
        }

        String aesKey = INTLConfig.getConfig(SDK_KEY, "");
        // Decrypts with an empty second argument and the configured key; a null or empty output
        // reports third code 1018.
        String message = INTLFoundationJNI.AESDecryptCBCWithAppendKey(data, "", aesKey);
        INTLLog.d("handleDeepLink infoData:"+data+" data:"+message);
        if (message == null || message.isEmpty()) {
            WhatsAppAuth.notifyLoginParams(38, 1018, "");
            finish();
            return;
        } else { //成功后返回到App端
            try {
                JSONObject jsonObject= new JSONObject(message);
                // The decrypted JSON is extended with the raw info value and the stored code
                // before being sent.
                jsonObject.put(WhatsAppAuth.WhatsAppGetDeeplinkInfo,data);
                jsonObject.put(WhatsAppAuth.WhatsAppCode,code);
                // If no send step is pending, the answer is dropped without a callback; otherwise
                // the flag is cleared, so a repeated link is not reported a second time.
                if(!WhatsAppLifeCycleObserver.isDeepLinkSent){
                    INTLLog.d("handleDeepLink User Cancel Login");
                    finish();
                    return;
                }
                WhatsAppLifeCycleObserver.isDeepLinkSent = false;
                WhatsAppAuth.notifyLoginParams( 38, 38,jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                WhatsAppAuth.notifyLoginParams( 38, 1018,"");
                finish();
                return;
            }
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent background keeps the activity from visibly showing while it handles the
        // link and finishes.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WhatsAppDeeplinkActivity.this.handleDeepLink(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Links delivered to an existing instance are handled the same way as in onCreate.
        WhatsAppDeeplinkActivity.this.handleDeepLink(intent);
    }
}
