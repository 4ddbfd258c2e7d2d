package com.vallera.oversea.api;

public interface ICTINetCallBack {
    void CentauriNetFinish(String reqType, String result);

    void CentauriNetError(String reqType, int errorCode, String errorMsg);

    void CentauriNetStop(String reqType);
}
