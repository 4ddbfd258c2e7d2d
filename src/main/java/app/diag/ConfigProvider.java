/*
 * Declares what a host supplies to the diagnostics code: name, version, platform, build, channel,
 * device level, status and network statistics, plus a listener-reporting session opener.
 */
package app.diag;

public interface ConfigProvider {
    String getAppName();

    SpeedTester2 openSession(String target, int count, int interval, FdReporter listener);

    int getVersionCode();

    int compareVersion(String key, String fallback, int flags);

    int getPlatformId();

    int getBuildType();

    HookFunctions getStatusInfo();

    String getChannelName();

    int getDeviceLevel();

    SpeedStats getNetworkState();
}
