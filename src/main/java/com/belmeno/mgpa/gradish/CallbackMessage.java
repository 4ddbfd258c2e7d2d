package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.constant.CallbackKey;

public class CallbackMessage {
    private final CallbackKey key;
    private final String data;

    public CallbackMessage(CallbackKey key, String data) {
        this.key = key;
        this.data = data;
    }

    public CallbackKey getKey() {
        return key;
    }

    public String getData() {
        return data;
    }
}
