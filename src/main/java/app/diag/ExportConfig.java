package app.diag;

/**
 * The export address (the same values as NetworkNames') and the legacy privacy switches, used when
 * the switch config is off.
 */
public abstract class ExportConfig {
    public static String getExportIp() { return NetworkNames.getExportIp(); }
    public static int getExportPort() { return NetworkNames.getExportPort(); }

    private static int legacy(String key) {
        return ConfigStore.readInt(AppContext.getContext(), key + "Legacy", 0);
    }

    public static int getWifiScanSwitchLegacy() { return legacy("wifiScanSwitch"); }
    public static int getWifiInfoSwitchLegacy() { return legacy("wifiInfoSwitch"); }
    public static int getBssidSwitchLegacy() { return legacy("bssidSwitch"); }
    public static int getPcellSwitchLegacy() { return legacy("pcellSwitch"); }
    public static int getLbsSwitchLegacy() { return legacy("lbsSwitch"); }
    public static int getMobileInfoSwitchLegacy() { return legacy("mobileInfoSwitch"); }
    public static int getSdCardSwitchLegacy() { return legacy("sdCardSwitch"); }
}
