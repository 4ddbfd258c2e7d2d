package com.vallera.oversea.comm;

public final class GlobalData {
    private static final GlobalData INSTANCE = new GlobalData();

    public String env = "";
    // host[:port] of the payment server; set by the SDK's start
    public String domain = "";
    public String offerID = "";
    public String openID = "";
    public String openKey = "";
    public String pf = "";
    public String pfKey = "";
    public String sessionID = "";
    public String sessionType = "";
    public String goodsZoneID = "";

    public static GlobalData singleton() {
        return INSTANCE;
    }
}
