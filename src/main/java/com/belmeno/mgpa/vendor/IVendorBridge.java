package com.belmeno.mgpa.vendor;

/**
 * Tools the game hands to the vendor bridge.
 */
public interface IVendorBridge {
    interface LogTool {
        void debug(String str);

        boolean isDebugMode();

        void error(String str);

        void print(String str);
    }

    interface OSTool {
        String getBrand();

        String getManufacturer();
    }
}
