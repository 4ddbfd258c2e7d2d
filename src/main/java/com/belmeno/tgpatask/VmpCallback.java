package com.belmeno.tgpatask;

public interface VmpCallback {
    void notifySystemInfo(String info);
}
