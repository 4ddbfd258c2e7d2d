package com.vallera.oversea.newapi;

import android.content.Context;

import app.net.bridge.SharedClients;
import app.net.core.CtiHttpClient;

public final class CTIPayNewAPI {
    private static final CTIPayNewAPI INSTANCE = new CTIPayNewAPI();

    private Context applicationContext;

    public static CTIPayNewAPI singleton() {
        return INSTANCE;
    }

    public void init(Context context) {
        applicationContext = context.getApplicationContext();
        ((CtiHttpClient) SharedClients.sharedClient.httpClient).context = applicationContext;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
