/*
 * Drives a native accelerated-speed session through McJniWrapper behind the ConfigProvider
 * interface. Among its overrides, compareVersion starts a session, getVersionCode refreshes the
 * proxy configuration and getPlatformId tears the session down. Starting hooks the native select
 * and close functions when their pointers are available, reads proxy and export settings from
 * NetworkNames and derives a device key. It then calls prepare, which validates addresses, brings
 * up the main tunnel and an optional third one, configures the native side and registers a network
 * listener. Results are gathered in a SpeedStats object that buildResult rebuilds.
 */
package app.diag;

import android.text.TextUtils;

import com.melvatia.sdk.base.jni.McJniWrapper;
import com.melvatia.sdk.base.utils.AppInfoUtils;
import com.melvatia.sdk.base.utils.NetworkChangeReceiver;
import com.melvatia.sdk.base.utils.NetworkInfoUtils;

public class SpeedAccelerator implements ConfigProvider {
    /**
     * Created by prepare and used by onNetworkChanged and buildResult; it is null before prepare
     * and after teardown, and while it is null network callbacks do nothing.
     */
    private FdReporter tunnelMain = null;
    /**
     * Optional third tunnel, created only when the main bind net type is 3 and use3w is non-zero.
     */
    private FdReporter tunnelThird = null;
    private String accPoint = "0.0.0.0";
    private String proxyIp = "0.0.0.0";
    private int accPointPort = 0;
    private int proxyPort = 0;
    /**
     * Export address, read at call time by every ExportTunnel through getExportPath.
     */
    private String exportPath = "0.0.0.0";
    /**
     * Placeholder until buildResult replaces it; getNetworkState refills its statistics in place.
     */
    private SpeedStats stats = new SpeedStats(4);
    /**
     * Holds the device key passed to prepare, not a net type; buildResult prints it as devkey.
     */
    private int bindNetType = 0;
    /**
     * Set id already checked to be in the range 0 to 3, stored by prepare or refreshProxyIp.
     */
    private int proxyType = 0;
    /**
     * Set only after a hook succeeds, so teardown undoes exactly the hooks that were made.
     */
    private boolean selectHooked = false;
    private boolean closeHooked = false;
    /**
     * The defaults -1 and 1000 mean no third channel was tried; prepare restores them on each
     * start and overwrites them only on the third-channel path.
     */
    private int thirdNetType = -1;
    private int thirdErrCode = 1000;
    /**
     * Registered at the end of a successful prepare and removed in getPlatformId; both calls need
     * this same instance.
     */
    private final NetworkChangeReceiver.NetworkChangeListener networkListener = new NetworkChangeReceiver.NetworkChangeListener() {
        @Override
        public void onNetworkChange(int netType, NetworkInfoUtils.DtTypeInfo type) {
            onNetworkChanged(netType, type);
        }
    };

    /**
     * Speed tester whose probes go straight to the native McJniWrapper delay calls for the given
     * descriptor.
     */
    private class ExportTunnel extends ForwardSpeedTester {
        @Override
        public int nativeEdgeSend(int fd, int seq, int timeout) {
            return McJniWrapper.getExportDelay(fd, seq, timeout);
        }

        @Override
        public int nativeForwardSend(int fd, int ip, int port, int id, int timeout) {
            return McJniWrapper.getForwardDelay(fd, ip, port, id, timeout);
        }

        @Override
        public int nativeForwardMsgSend(int fd, int ip, int port, int id, int timeout, String url) {
            return McJniWrapper.getMatchForwardDelay(fd, ip, port, id, timeout, url);
        }

        public ExportTunnel(String ip, int port, int timestamp, FdReporter reporter) {
            super(ip, port, timestamp, reporter);
        }

        @Override
        public String getExportPath() {
            return SpeedAccelerator.this.exportPath;
        }
    }

    @Override
    public SpeedTester2 openSession(String ip, int port, int index, FdReporter reporter) {
        return new ExportTunnel(ip, port, index, reporter);
    }

    @Override
    public int getVersionCode() {
        return refreshProxyIp();
    }

    @Override
    public int getPlatformId() {
        if (this.selectHooked) {
            SocketHooks.unhookSelect();
            this.selectHooked = false;
        }
        if (this.closeHooked) {
            SocketHooks.unhookClose();
            this.closeHooked = false;
        }
        FdReporter channel = this.tunnelMain;
        if (channel != null) {
            channel.start(AppContext.getContext());
            this.tunnelMain = null;
        }
        FdReporter channel2 = this.tunnelThird;
        if (channel2 != null) {
            channel2.start(AppContext.getContext());
            this.tunnelThird = null;
        }
        NetworkChangeReceiver.unregister(this.networkListener);
        return McJniWrapper.endMcSpeed();
    }

    @Override
    public int getBuildType() {
        return 0;
    }

    @Override
    public SpeedStats getNetworkState() {
        // Statistics are fetched again from native on each call and written into the same object,
        // so a caller holding it sees later updates.
        this.stats.statistics = McJniWrapper.getMcStatistics();
        return this.stats;
    }

    @Override
    public String getChannelName() {
        return this.accPoint;
    }

    /**
     * Enables the main tunnel natively only on network types it supports and passes the VPN
     * address along.
     */
    private void onNetworkChanged(int netType, NetworkInfoUtils.DtTypeInfo info) {
        FdReporter reporter = this.tunnelMain;
        if (reporter != null) {
            boolean mainTunnelEnable = reporter.isSupported(netType);
            Logger.d("onNetworkChange:" + NetworkInfoUtils.getNetworkTypeName(netType) + ", mainTunnelEnable:" + mainTunnelEnable + ", vpnIp:" + info.vpnInfo.ip);
            McJniWrapper.setMainTunnelEnable(mainTunnelEnable);
            McJniWrapper.setVpnIp(info.vpnInfo.ip);
        }
    }

    @Override
    public String getAppName() {
        return "McAccelerator";
    }

    /**
     * Starts a session. Hook failures are logged and ignored, and a null pointer set from
     * getStatusInfo skips both hooks. The return value is prepare's code, passed unchanged through
     * buildResult.
     */
    @Override
    public int compareVersion(String gameId, String hookId, int reqCode) {
        String deviceId;
        HookFunctions hooks = getStatusInfo();
        if (hooks == null || !SocketHooks.hookSelect(gameId, hooks.selectPtr)) {
            Logger.d("START_SPEED [McAcc] hook select failed, but allow to continue");
        } else {
            this.selectHooked = true;
        }
        if (hooks == null || !SocketHooks.hookClose(gameId, hooks.closePtr)) {
            Logger.d("START_SPEED [McAcc] hook close failed, but allow to continue");
        } else {
            this.closeHooked = true;
        }
        String accPoint = NetworkNames.getMainProxyIp();
        int port = NetworkNames.getMainProxyPort();
        String wpsPath = NetworkNames.getExportIp();
        int timestamp = NetworkNames.getExportPort();
        String dkey = AppInfoUtils.getDeviceId(AppContext.getContext(), NetworkNames.getDevIdType());
        // An empty device id falls back to QosState.pendingRequest as the device string.
        if (TextUtils.isEmpty(dkey)) {
            Logger.d("START_SPEED [McAcc] use openid as devStr");
            deviceId = QosState.pendingRequest;
        } else {
            deviceId = dkey;
        }
        // The device key is narrowed to int here; buildResult prints the stored value through
        // NetUtils.toUnsignedLong.
        int didStr = (int) AppInfoUtils.getDevKey(deviceId);
        int bindNetType = NetworkNames.getSetId();
        return buildResult(prepare(accPoint, port, wpsPath, timestamp, didStr, bindNetType, false), bindNetType);
    }

    /**
     * Returns 0 or an error code: 81001 or 81002 for a bad access point, with or without export;
     * 80000 minus the tunnel's getMode result; 83000 minus its getLatency result; 81006 for a bad
     * local address; 81007 for a proxy type outside 0 to 3; otherwise the native prepare result.
     * Example: getMode returning 5 gives 79995.
     */
    public int prepare(String accPoint, int accPointPort, String exportPath, int exportPort, int devKey, int proxyType, boolean forceExport) {
        this.thirdNetType = -1;
        this.thirdErrCode = 1000;
        // Fields are stored before any check, so a failed prepare still leaves them for
        // buildResult to print.
        this.accPoint = accPoint;
        this.accPointPort = accPointPort;
        this.exportPath = exportPath;
        this.bindNetType = devKey;
        this.proxyType = proxyType;
        boolean exportEnabled = exportPort > 0 && IpUtils.isValidIp(exportPath);
        // Export is prepared natively before the checks below, so it happens even when a later
        // check fails.
        if (exportEnabled) {
            McJniWrapper.prepareExport(exportPath, exportPort, false);
        }
        if (!isProxyValid(accPoint, accPointPort)) {
            if (exportEnabled) {
                return 81001;
            }
            return 81002;
        }
        // tunnelMain stays set even if a later step fails, so buildResult can still read its
        // timing and teardown can release it.
        this.tunnelMain = TunnelFactory.create(QosState.bindNetType);
        int bindRet = this.tunnelMain.getMode(AppContext.getContext());
        if (bindRet != 0) {
            return 80000 - bindRet;
        }
        int requestRet = this.tunnelMain.getLatency(AppContext.getContext(), false);
        if (requestRet != 0) {
            return 83000 - requestRet;
        }
        String localIp = this.tunnelMain.getAddress();
        int localPort = this.tunnelMain.getLevel();
        if (!isProxyValid(localIp, localPort)) {
            return 81006;
        }
        if (!isNetTypeValid(proxyType)) {
            return 81007;
        }
        this.proxyIp = localIp;
        this.proxyPort = localPort;
        int prepareRet = McJniWrapper.prepare(accPoint, accPointPort, localIp, localPort, proxyType, devKey, exportPath, exportPort, forceExport);
        if (prepareRet != 0) {
            return prepareRet;
        }
        if (QosState.bindNetType == 3 && NetworkNames.getUse3w() != 0) {
            // values of 10000 and above carry the target net type in the lower digits
            int targetThirdBindNetType;
            // Example: use3w 10005 selects net type 5, while any smaller non-zero value selects 7.
            if (NetworkNames.getUse3w() >= 10000) {
                targetThirdBindNetType = NetworkNames.getUse3w() % 10000;
            } else {
                targetThirdBindNetType = 7;
            }
            Logger.d("START_SPEED prepareThirdChannel start use3w:" + NetworkNames.getUse3w() + ", targetThirdBindNetType:" + targetThirdBindNetType);
            this.tunnelThird = TunnelFactory.create(targetThirdBindNetType);
            int thirdRet = this.tunnelThird.getMode(AppContext.getContext());
            if (thirdRet != 0) {
                this.thirdErrCode = 80000 - thirdRet;
            } else {
                this.thirdErrCode = 0;
            }
            this.thirdNetType = this.tunnelThird.getTimeout();
            String result;
            // The native third channel is enabled when its tunnel came up, and also when use3w is
            // 2 even if it failed.
            if (thirdRet != 0 && NetworkNames.getUse3w() != 2) {
                McJniWrapper.prepareThirdChannel(false);
                result = "failed";
            } else {
                McJniWrapper.prepareThirdChannel(true);
                result = "success";
            }
            Logger.d("START_SPEED prepareThirdChannel " + result + ", bindNetType:" + QosState.bindNetType + ", thirdBindNetType:" + this.thirdNetType
                    + ", use3w:" + NetworkNames.getUse3w() + ", res:" + this.thirdErrCode);
        } else {
            McJniWrapper.prepareThirdChannel(false);
            Logger.d("START_SPEED prepareThirdChannel failed, bindNetType:" + QosState.bindNetType + ", use3w:" + NetworkNames.getUse3w());
        }
        // Pushes the current network state once, then forces the main tunnel on; this holds until
        // the next network change. The listener is registered only after that.
        onNetworkChanged(NetworkInfoUtils.getCurrentNetworkType(AppContext.getContext()), NetworkInfoUtils.getDtTypeInfo(AppContext.getContext()));
        McJniWrapper.setMainTunnelEnable(true);
        NetworkChangeReceiver.register(this.networkListener);
        return 0;
    }

    @Override
    public int getDeviceLevel() {
        return this.accPointPort;
    }

    private int buildResult(int ret, int bindType) {
        String desc = this.accPoint + ":" + this.accPointPort + "_" + this.proxyIp + ":" + this.proxyPort + "_" + bindType;
        this.stats = new SpeedStats(4, "0.0.0.0", "0.0.0.0", desc, this.exportPath, ret, "" + bindType);
        this.stats.devKey = String.valueOf(NetUtils.toUnsignedLong(this.bindNetType));
        if (this.tunnelMain != null) {
            this.stats.prepareTime = this.tunnelMain.getTimestamp();
            this.stats.secondNetType = this.tunnelMain.getTimeout();
        }
        SpeedStats stats = this.stats;
        stats.thirdNetType = this.thirdNetType;
        stats.thirdErrCode = this.thirdErrCode;
        Logger.info(String.format(SdkInfo.LOCALE, "[N]START_SPEED [McAcc] errCode:%d, bindNetType:[%d], second:[%d], third:[%d], Proxy1IpMain:[%s:%d], Proxy1IpMobile:[%s:%d], devkey:%d, setId:%d, prepareNetworkUseTime:%d", stats.errCode, QosState.bindNetType, this.stats.secondNetType, this.stats.thirdNetType, this.accPoint, this.accPointPort, this.proxyIp, this.proxyPort, NetUtils.toUnsignedLong(this.bindNetType), this.proxyType, this.stats.prepareTime));
        return ret;
    }

    private boolean isNetTypeValid(int type) {
        return type >= 0 && type <= 3;
    }

    private boolean isProxyValid(String ip, int port) {
        // Port 0 passes; only negative ports and invalid addresses fail.
        return port >= 0 && IpUtils.isValidIp(ip);
    }

    /**
     * Requests the proxy config and retries once on a non-zero result, which then maps to 82000
     * minus that result. It checks the main proxy (81001), the second proxy (81006) and the set id
     * (81007), and the fields change only if all three pass. It then updates channelDesc in
     * buildResult's format and returns the native update result.
     */
    private int refreshProxyIp() {
        DeviceInfo deviceInfo = DeviceInfo.create(AppContext.getContext());
        int thirdBindType = NetworkNames.requestProxyConfig(QosState.getNetworkKey(), deviceInfo);
        if (thirdBindType != 0) {
            thirdBindType = NetworkNames.requestProxyConfig(QosState.getNetworkKey(), deviceInfo);
        }
        if (thirdBindType != 0) {
            return 82000 - thirdBindType;
        }
        String mainIp = NetworkNames.getMainProxyIp();
        int mainPort = NetworkNames.getMainProxyPort();
        if (!isProxyValid(mainIp, mainPort)) {
            return 81001;
        }
        String secondIp = NetworkNames.getSecondProxyIp();
        int secondPort = NetworkNames.getSecondProxyPort();
        if (!isProxyValid(secondIp, secondPort)) {
            return 81006;
        }
        int setId = NetworkNames.getSetId();
        if (!isNetTypeValid(setId)) {
            return 81007;
        }
        this.accPoint = mainIp;
        this.accPointPort = mainPort;
        this.proxyIp = secondIp;
        this.proxyPort = secondPort;
        this.proxyType = setId;
        String channelName = this.accPoint + ":" + this.accPointPort + "_" + this.proxyIp + ":" + this.proxyPort + "_" + this.proxyType;
        SpeedStats stats = this.stats;
        if (stats != null) {
            stats.channelDesc = channelName;
        }
        return McJniWrapper.updateProxyIp(mainIp, mainPort, secondIp, secondPort, setId);
    }

    /**
     * Collects nine native hook pointers and returns null if any of them is 0, so a caller gets
     * the full set or nothing.
     */
    @Override
    public HookFunctions getStatusInfo() {
        HookFunctions st = new HookFunctions();
        st.sendToPtr = McJniWrapper.getMcSendToPtr();
        st.recvFromPtr = McJniWrapper.getMcRecvFromPtr();
        st.sendMsgPtr = McJniWrapper.getMcSendMsgPtr();
        st.recvMsgPtr = McJniWrapper.getMcRecvMsgPtr();
        st.connectPtr = McJniWrapper.getMcConnectPtr();
        st.sendPtr = McJniWrapper.getMcSendPtr();
        st.recvPtr = McJniWrapper.getMcRecvPtr();
        st.selectPtr = McJniWrapper.getMcSelectPtr();
        st.closePtr = McJniWrapper.getMcClosePtr();
        if (st.sendToPtr == 0 || st.recvFromPtr == 0 || st.sendMsgPtr == 0 || st.recvMsgPtr == 0 || st.connectPtr == 0 || st.sendPtr == 0 || st.recvPtr == 0 || st.selectPtr == 0 || st.closePtr == 0) {
            return null;
        }
        return st;
    }

    /**
     * Null before prepare and after teardown.
     */
    public FdReporter getTunnelMain() {
        return this.tunnelMain;
    }

    public FdReporter getTunnelThird() {
        return this.tunnelThird;
    }
}
