package app.diag;

/**
 * Delay probe through the accelerator's forward tunnel instead of the direct socket path. The fd,
 * loss counting and rebuild are DirectSpeedTester's; subclasses send through the native tunnel.
 */
public abstract class ForwardSpeedTester extends DirectSpeedTester {
    public abstract int nativeEdgeSend(int fd, int seq, int timeout);

    public abstract int nativeForwardSend(int fd, int ip, int port, int id, int timeout);

    public abstract int nativeForwardMsgSend(int fd, int ip, int port, int id, int timeout, String url);

    public abstract String getExportPath();

    public ForwardSpeedTester(String ip, int port, int maxContiguousLoss, FdReporter networkBinding) {
        super(ip, port, maxContiguousLoss, networkBinding);
    }

    @Override
    public int delay(int timeout) {
        if (speedAddr == null) {
            return -1;
        }
        int delay = adjustDelayForLoss(nativeForwardSend(fd, ipAddr, port, seqNo.incrementAndGet(), timeout));
        rebuildFdIfBroken(delay);
        return delay;
    }

    @Override
    public int matchDelay(int timeout, String tag) {
        if (speedAddr == null) {
            return -1;
        }
        int delay = adjustDelayForLoss(nativeForwardMsgSend(fd, ipAddr, port, matchSeqNo.incrementAndGet(), timeout, tag));
        rebuildFdIfBroken(delay);
        return delay;
    }

    /**
     * A local route is measured only to the export point (the tunnel's edge), when there is one.
     */
    @Override
    public int delayWithTag(int timeout, String tag, boolean isLocalRoute) {
        if (isLocalRoute && IpUtils.isValidIp(getExportPath())) {
            int delay = adjustDelayForLoss(nativeEdgeSend(fd, tagSeqNo.incrementAndGet(), timeout));
            rebuildFdIfBroken(delay);
            return delay;
        }
        return matchDelay(timeout, tag);
    }
}
