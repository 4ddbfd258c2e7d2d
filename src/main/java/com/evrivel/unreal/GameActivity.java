package com.evrivel.unreal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.dx.deeplink.DeepLinkLibrary;
import com.fenvitix.GooglePGSLifeCycleObserver;
import com.fenvitix.LineLifeCycleObserver;
import com.fenvitix.VKLifeCycleObserver;
import com.fenvitix.WhatsAppLifeCycleObserver;
import com.fenvitix.api.INTLSDK;
import com.melvatia.sdk.MNAManager;
import com.tencent.dateicon.IconManager;

public class GameActivity extends Activity {
    private static final String TAG = "GameActivity";
    private static final String GAME_LIBRARY = "Unreal";
    private static GameActivity instance;

    public static GameActivity Get() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LibraryLoader.load(GAME_LIBRARY);
        instance = this;
        INTLSDK.initialize(this);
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
        GooglePGSLifeCycleObserver.onActivityResult(requestCode, resultCode, data);
        LineLifeCycleObserver.onActivityResult(requestCode, resultCode, data);
        VKLifeCycleObserver.onActivityResult(requestCode, resultCode, data);
        WhatsAppLifeCycleObserver.onActivityResult(requestCode, resultCode, data);
        try {
            DeepLinkLibrary.onActivityResult(requestCode, resultCode, data);
        } catch (UnsatisfiedLinkError e) {
            Log.w(TAG, "native activity result unavailable: " + e);
        }
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            IconManager.onActivityDestroy(getApplicationContext());
        }
        GooglePGSLifeCycleObserver.onDestroy();
        LineLifeCycleObserver.onDestroy();
        VKLifeCycleObserver.onDestroy();
        WhatsAppLifeCycleObserver.onDestroy();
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
