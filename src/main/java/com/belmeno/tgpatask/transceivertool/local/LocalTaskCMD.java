package com.belmeno.tgpatask.transceivertool.local;

public enum LocalTaskCMD {
    UNKNOWN(""),
    ICMP("icmp"),
    UDP("udp"),
    CUSTOM_PIPE("custompipe");

    private final String cmd;

    LocalTaskCMD(String cmd) {
        this.cmd = cmd;
    }

    public static LocalTaskCMD getByCMD(String cmd) {
        for (LocalTaskCMD value : values()) {
            if (value != UNKNOWN && value.cmd.equalsIgnoreCase(cmd)) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
