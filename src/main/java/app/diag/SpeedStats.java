package app.diag;

/**
 * Result of one accelerator start: the channel description, errors and timings.
 */
public class SpeedStats {
    public int version;
    public String statistics = "";
    public String proxyIp = "0.0.0.0";
    public String secondProxyIp = "0.0.0.0";
    public String channelDesc = "";
    public String exportPath = "0.0.0.0";
    public int errCode = 0;
    public String bindType = "";
    public String devKey = "";
    public long prepareTime = -1;
    public int secondNetType = -1;
    public int thirdNetType = -1;
    public int thirdErrCode = 0;

    public SpeedStats(int version) {
        this.version = version;
    }

    public SpeedStats(int version, String proxyIp, String secondProxyIp, String channelDesc, String exportPath,
                      int errCode, String bindType) {
        this.version = version;
        this.proxyIp = proxyIp;
        this.secondProxyIp = secondProxyIp;
        this.channelDesc = channelDesc;
        this.exportPath = exportPath;
        this.errCode = errCode;
        this.bindType = bindType;
    }
}
