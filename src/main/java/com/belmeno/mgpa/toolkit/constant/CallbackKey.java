package com.belmeno.mgpa.toolkit.constant;

public enum CallbackKey {
    VENDOR,
    PRE_DOWNLOAD_SERVICE
}
