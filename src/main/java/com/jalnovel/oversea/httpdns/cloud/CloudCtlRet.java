package com.jalnovel.oversea.httpdns.cloud;

/**
 * A cloud-control answer: the config token and where it came from (0 none, 2 user, 3 cloud).
 */
public final class CloudCtlRet {
    public final String token;
    public final int from;

    CloudCtlRet(String token, int from) {
        this.token = token;
        this.from = from;
    }

    public String getFromString() {
        switch (from) {
            case 2:
                return "user";
            case 3:
                return "cloud";
            default:
                return "none";
        }
    }
}
