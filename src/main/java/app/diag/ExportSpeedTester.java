package app.diag;

import com.melvatia.sdk.base.jni.InoJniWrapper;

/**
 * get speed Test result from INO
 */
public class ExportSpeedTester implements ChannelInfo {
    private String exportIp = "0.0.0.0";
    private int exportPort = 0;
    private int seqNo = 0;

    @Override
    public int getValue(int interval) {
        // Pre-increment, so the first probe uses sequence 1. Each wait is 500.
        return InoJniWrapper.getV6ExportDelay(interval, ++seqNo, 500);
    }

    @Override
    public String getLabel() {
        return exportIp;
    }

    /**
     * Rereads the export address on each call. getLabel returns the IP read by the last call.
     */
    @Override
    public int getCount() {
        exportIp = ExportConfig.getExportIp();
        exportPort = ExportConfig.getExportPort();
        return InoJniWrapper.prepareExport(IpUtils.ipToNetworkInt(exportIp), exportPort, true);
    }
}
