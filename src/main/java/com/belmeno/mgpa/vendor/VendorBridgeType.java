package com.belmeno.mgpa.vendor;

public enum VendorBridgeType {
    NONE,
    SOCKET,
    KOGSOCKET,
    VIVO_KOG_BINDER,
    OPPO,
    XIAOMI,
    OPPO_COSA,
    SAMSUNG_INTERNATIONAL,
    VIVO_SOCKET,
    VIVO_BINDER;

    /**
     * Matches the name case-insensitively; unknown or null tags give NONE.
     */
    public static VendorBridgeType getTypeByStr(String tag) {
        for (VendorBridgeType type : values()) {
            if (type.name().equalsIgnoreCase(tag)) {
                return type;
            }
        }
        return NONE;
    }
}
