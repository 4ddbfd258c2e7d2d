package com.fenvitix.core.analytics;

import com.fenvitix.api.auth.INTLAuthResult;

import java.util.HashMap;

public interface AnalyticsInterface {
    void init();

    String getUAID();

    void onLoginNotify(INTLAuthResult authResult);

    void onLogoutNotify();

    void reportEvent(String seqId, String eventName, HashMap<String, String> params, String extraJson);

    void reportRevenue(String seqId, String eventName, String currency, String revenueAmount,
                       HashMap<String, String> params, String extraJson);
}
