/*
 * Supplies fixed testers: each factory builds one SpeedAccelerator and one NativeExporter, and
 * every create call returns that same instance.
 */
package app.diag;

public class DualComponents implements SpeedTesterFactory{
    private ConfigProvider configProvider = new SpeedAccelerator();
    private ChannelInfo networkProvider = new NativeExporter();

    @Override
    public ChannelInfo createExportTester() {
        return networkProvider;
    }

    @Override
    public ConfigProvider createDelayProbe() {
        return configProvider;
    }
}
