package com.vallera.oversea.newapi.response;

public interface InfoCallback {
    void callback(String msg);
}
