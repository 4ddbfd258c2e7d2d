package com.melvatia.sdk;

/**
 * Receives the delays of an ip group query: json is "ip:ms,...".
 */
public interface IpGroupDelaysObserver {
    void OnGetIpGroupDelaysNotify(String group, String json);
}
