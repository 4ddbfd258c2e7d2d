package com.belmeno.tgpatask.transceivertool.local;

import java.util.ArrayList;

public interface NetworkInfoCallback {
    void notifyBandwidth(String result);

    void notifyDelayInfo(ArrayList<NetworkInfo> networkInfos);
}
