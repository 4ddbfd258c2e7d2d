package cache;

import android.content.Context;

/**
 * Keeps the key pair that the server last asked to change, in memory and in the app's preferences.
 */
public final class CacheStore {
    public String appSecret;
    public String appKey;

    public CacheStore(int size) {
    }

    public synchronized void update(Context context, String appSecret, String appKey) {
        this.appSecret = appSecret;
        this.appKey = appKey;
        if (context != null) {
            context.getSharedPreferences("cti_key_cache", Context.MODE_PRIVATE).edit()
                    .putString("app_secret", appSecret).putString("app_key", appKey).apply();
        }
    }
}
