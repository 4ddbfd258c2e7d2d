/*
 * Base for internal result callbacks that carry a caller-supplied invoke sequence id and add a
 * typed onNotify. The no-arg constructor sets the id to an empty string.
 */
package com.fenvitix.core;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLResultCallback;

/**
 * Description : 内部使用的回调，扩展了getInvokeSeqId方法
 */
public abstract class INTLInnerCallback<T> implements INTLResultCallback<INTLResult> {
    protected String mInvokeSeqId;

    public INTLInnerCallback() {
        this.mInvokeSeqId = "";
    }

    public INTLInnerCallback(String seqId) {
        this.mInvokeSeqId = seqId;
    }

    public abstract void onNotify(T result);

    public String getInvokeSeqId() {
        return this.mInvokeSeqId;
    }
}
