package com.belmeno.mgpa.gradish;

public class VendorConfig {
    public String uniqueIdFilePath;
    public String djWhiteListFilePath;
    public int thermalIntervalMillis;

    public String getUniqueIdFilePath() {
        return uniqueIdFilePath;
    }

    public String getDjWhiteListFilePath() {
        return djWhiteListFilePath;
    }
}
