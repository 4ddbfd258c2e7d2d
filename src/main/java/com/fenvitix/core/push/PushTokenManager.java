package com.fenvitix.core.push;

import com.fenvitix.core.interfaces.INewToken;
import com.fenvitix.foundation.INTLLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each new push token to every listener added so far.
 */
public class PushTokenManager implements INewToken {
    private static final PushTokenManager INSTANCE = new PushTokenManager();
    private final List<INewToken> mListeners = new CopyOnWriteArrayList<>();

    public static PushTokenManager getInstance() {
        return INSTANCE;
    }

    public void addTokenListener(INewToken listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void onNewToken(String token) {
        INTLLog.i("PushTokenManager onNewToken, listeners : " + mListeners.size());
        for (INewToken listener : mListeners) {
            listener.onNewToken(token);
        }
    }
}
