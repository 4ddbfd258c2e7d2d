package com.vallera.oversea.api.request;

public interface ICTIProductInfoCallback {
    void onProductInfoResp(String resp);
}
