// Stand-in for the Adjust attribution SDK (not on Maven Central): keeps what it is given; a test reads and sets the public state.
package com.adjust.sdk;

import android.content.Context;

import java.util.List;

public class AdjustConfig {
    public final Context context;
    public final String appToken;
    public final String environment;
    public boolean costDataInAttribution;
    public OnAttributionChangedListener attributionChangedListener;
    public OnDeferredDeeplinkResponseListener deferredDeeplinkListener;
    public List<String> urlStrategyDomains;
    public boolean useSubdomains;
    public boolean isDataResidency;
    public String defaultTracker;
    public LogLevel logLevel;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void enableCostDataInAttribution() {
        costDataInAttribution = true;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        attributionChangedListener = listener;
    }

    public void setOnDeferredDeeplinkResponseListener(OnDeferredDeeplinkResponseListener listener) {
        deferredDeeplinkListener = listener;
    }

    public void setUrlStrategy(List<String> domains, boolean useSubdomains, boolean isDataResidency) {
        this.urlStrategyDomains = domains;
        this.useSubdomains = useSubdomains;
        this.isDataResidency = isDataResidency;
    }

    public void setDefaultTracker(String tracker) {
        defaultTracker = tracker;
    }

    public void setLogLevel(LogLevel level) {
        logLevel = level;
    }
}
