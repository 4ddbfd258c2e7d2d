/*
 * Adapts native export calls to ChannelInfo. getCount loads the export address and port from
 * ExportConfig and prepares the native exporter. getValue then queries a delay, passing a frame
 * counter that goes up by one per call, and getLabel reports the address.
 */
package app.diag;

import com.melvatia.sdk.base.jni.McJniWrapper;

public class NativeExporter implements ChannelInfo {

    private String localIp = "0.0.0.0";
    private int port = 0;
    private int frameCount = 0;

    @Override
    public int getValue(int count) {
        return McJniWrapper.getV6ExportDelay(count, ++frameCount, 500);
    }

    @Override
    public String getLabel() {
        return localIp;
    }

    @Override
    public int getCount() {

        localIp = ExportConfig.getExportIp();
        port = ExportConfig.getExportPort();
        int count = McJniWrapper.prepareExport(IpUtils.parseIp(localIp), port, true);

        return count;
    }
}
