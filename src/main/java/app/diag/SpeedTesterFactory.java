package app.diag;

/**
 * Supplies the delay probe and the export-delay channel.
 */
public interface SpeedTesterFactory {
    ConfigProvider createDelayProbe();

    ChannelInfo createExportTester();
}
