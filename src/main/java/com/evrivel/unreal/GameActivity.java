package com.evrivel.unreal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.dx.deeplink.DeepLinkLibrary;
import com.melvatia.sdk.MNAManager;
import com.tencent.dateicon.IconManager;

public class GameActivity extends Activity {
    private static final String TAG = "GameActivity";
    private static GameActivity instance;

    public static GameActivity Get() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        MNAManager.init(this, Looper.myLooper());
        StartupDiskCheck.markGameActivityMainInitReleased();
        StartupDiskCheck.markProcessStartupDiskCheckCompleted();
        handleDeepLink(getIntent());
        IconManager.initialize(getApplicationContext());
    }

    @Override
    protected void onStart() {
        super.onStart();
        IconManager.onActivityStart(getApplicationContext());
    }

    @Override
    protected void onStop() {
        IconManager.onActivityStop(getApplicationContext());
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleDeepLink(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            DeepLinkLibrary.onActivityResult(requestCode, resultCode, data);
        } catch (UnsatisfiedLinkError e) {
            Log.w(TAG, "native activity result unavailable: " + e);
        }
    }

    @Override
    protected void onDestroy() {
        IconManager.onActivityDestroy(getApplicationContext());
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void handleDeepLink(Intent intent) {
        try {
            DeepLinkLibrary.onNewIntent(intent);
        } catch (UnsatisfiedLinkError e) {
            Log.w(TAG, "native deep link unavailable: " + e);
        }
    }
}
