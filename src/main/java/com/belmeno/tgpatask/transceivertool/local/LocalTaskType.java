package com.belmeno.tgpatask.transceivertool.local;

public enum LocalTaskType {
    UNKNOWN(""),
    DETECT("detect"),
    PIPE("pipe");

    private final String type;

    LocalTaskType(String type) {
        this.type = type;
    }

    public static LocalTaskType getByType(String type) {
        for (LocalTaskType value : values()) {
            if (value != UNKNOWN && value.type.equalsIgnoreCase(type)) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
