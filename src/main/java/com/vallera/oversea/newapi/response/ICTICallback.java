package com.vallera.oversea.newapi.response;

public interface ICTICallback {
    void callback(int retCode, String msg);
}
