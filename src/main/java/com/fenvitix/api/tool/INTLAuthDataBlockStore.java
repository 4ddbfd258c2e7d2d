package com.fenvitix.api.tool;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;

/**
 * Keeps the auth data the core saves for a later install in one slot of the device store (a
 * private preferences file here), and reads it back.
 */
public class INTLAuthDataBlockStore {
    private static final String STORE_NAME = "intl_auth_block_store";
    private static final String KEY_AUTH_DATA = "auth_data";
    private final byte[] mData;

    private INTLAuthDataBlockStore(byte[] data) {
        mData = data;
    }

    public static INTLAuthDataBlockStore instanceForRead() {
        return new INTLAuthDataBlockStore(null);
    }

    public static INTLAuthDataBlockStore instanceForSave(byte[] data) {
        return new INTLAuthDataBlockStore(data);
    }

    private static SharedPreferences store() {
        Activity activity = INTLSDK.getActivity();
        return activity == null ? null : activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the saved bytes, or null when nothing was saved or there is no activity.
     */
    public byte[] readAuthDataFromBlockStore(String name) {
        SharedPreferences store = store();
        String saved = store == null ? null : store.getString(KEY_AUTH_DATA, null);
        INTLLog.i("readAuthDataFromBlockStore for " + name + ", found : " + (saved != null));
        return saved == null ? null : Base64.decode(saved, Base64.NO_WRAP);
    }

    public boolean saveAuthDataToBlockStore() {
        SharedPreferences store = store();
        if (store == null || mData == null) {
            INTLLog.e("saveAuthDataToBlockStore: no activity or no data");
            return false;
        }
        store.edit().putString(KEY_AUTH_DATA, Base64.encodeToString(mData, Base64.NO_WRAP)).apply();
        INTLLog.i("saveAuthDataToBlockStore saved " + mData.length + " bytes");
        return true;
    }
}
