package com.vallera.oversea.business.h5.url;

import android.content.Context;

import java.util.Map;

public abstract class IH5 {
    public abstract String getHost();

    public abstract String getUrl(Context context);

    public abstract int getRetCode();

    public abstract String getRetMsg();

    public abstract void setJsResource(String resource);

    public abstract void setPayUrl(String payUrl);

    public abstract void handleMJsAlert(Map<String, String> messages);
}
