package com.evrivel.unreal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends Activity {
    private static final String TAG = "SplashActivity";
    private StartupDiskCheck diskCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        diskCheck = StartupDiskCheck.create(this, this::launchGame, false);
        if (diskCheck == null) {
            launchGame();
            return;
        }
        diskCheck.requestLaunch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (diskCheck != null) {
            diskCheck.onActivityResumed();
        }
    }

    @Override
    protected void onPause() {
        if (diskCheck != null) {
            diskCheck.onActivityPaused();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (diskCheck != null) {
            diskCheck.destroy();
        }
        super.onDestroy();
    }

    private void launchGame() {
        Intent launch = getIntent();
        startActivity(new Intent(this, GameActivity.class).setAction(launch.getAction()).setData(launch.getData())
                .putExtras(launch));
        finish();
    }

    public static final class Log {
        public static void debug(String message) {
            android.util.Log.d(TAG, message);
        }

        public static void warn(String message) {
            android.util.Log.w(TAG, message);
        }

        public static void error(String message, Throwable throwable) {
            android.util.Log.e(TAG, message, throwable);
        }
    }
}
