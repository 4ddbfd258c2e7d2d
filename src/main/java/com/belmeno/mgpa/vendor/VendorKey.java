package com.belmeno.mgpa.vendor;

/**
 * Phone info keys reported by the vendor. Kept apart from the game's KogKey numbers.
 */
public enum VendorKey {
    UNIQUE_ID(101),
    TEMPERATURE_LEVEL(102),
    FREQUENCY_SIGNAL(103),
    FREQUENCY_LEVEL(104),
    FrameInterpolation(105),
    SuperResolution(106),
    CTRL_PRE_DOWNLOAD_SERVICE_SWITCH(107);

    private final int key;

    VendorKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public String getKeyStr() {
        return String.valueOf(key);
    }
}
