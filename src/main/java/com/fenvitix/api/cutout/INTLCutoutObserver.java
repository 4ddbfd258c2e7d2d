package com.fenvitix.api.cutout;

public interface INTLCutoutObserver {
    void onCutoutNotify(INTLCutoutResult result);
}
