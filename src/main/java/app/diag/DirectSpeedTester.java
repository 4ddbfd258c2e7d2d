package app.diag;

import com.melvatia.sdk.base.jni.MnaJniWrapper;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Measures delay by sending probe packets directly to the target address over a v6 socket.
 */
public class DirectSpeedTester implements SpeedTester2 {
    protected byte[] speedAddr;
    /**
     * Plain, match and tagged probes each number their packets from a separate counter. Plain
     * probes start after 200000.
     */
    protected final AtomicInteger seqNo = new AtomicInteger(200000);
    protected final AtomicInteger matchSeqNo = new AtomicInteger(0);
    protected final AtomicInteger tagSeqNo = new AtomicInteger(0);

    protected FdReporter networkBinding = null;
    protected int fd = 0;
    protected int ipAddr = 0;
    protected int port = 0;
    private int contiguousLoss = 0;
    private final int maxContiguousLoss;
    private volatile boolean closed = false;

    @Override
    public void setTarget(String ip, int port) {
        this.ipAddr = IpUtils.ipToInt(ip);
        this.speedAddr = IpUtils.toBytes(ip, -1);
        this.port = port;

        Logger.debug("DirectSpeedTester reset ip:" + ip
                + ", setSpeedIp:" + Arrays.toString(speedAddr) + ", port:" + port);
    }

    @Override
    public int delay(int timeout) {
        // Read once so a concurrent setTarget cannot swap the address mid-call. With no parsed
        // address, -1 is returned and nothing is sent.
        byte[] addr = speedAddr;
        if (addr != null) {
            int delay = adjustDelayForLoss(MnaJniWrapper.getV6DirectDelay(fd, addr, port,
                    seqNo.incrementAndGet(),"S::D", timeout));
            rebuildFdIfBroken(delay);
            return delay;
        }
        return -1;
    }

    @Override
    public int matchDelay(int timeout, String tag){
        byte[] addr = speedAddr;
        if(addr != null) {
            int delay = adjustDelayForLoss(MnaJniWrapper.getV6MatchDirectDelay(fd, addr, port,
                    matchSeqNo.incrementAndGet(), tag, timeout));

            rebuildFdIfBroken(delay);
            return delay;
        }
        return -1;
    }

    @Override
    public int delayWithTag(int timeout, String tag, boolean isLocalRoute) {
        byte[] addr = speedAddr;
        if (addr != null) {
            int delay = adjustDelayForLoss(MnaJniWrapper.getV6DirectDelay(fd, addr, port,
                    tagSeqNo.incrementAndGet(),tag, timeout));
            rebuildFdIfBroken(delay);
            return delay;
        }
        return -1;
    }

    @Override
    public void setTos(int tos) {
        int ret = MnaJniWrapper.setFdTos(fd, tos);
        Logger.debug("Direct Speed Tester, fd:" + fd + " set tos: 0x"
                + Integer.toHexString(tos) + ", res:" + ret);
    }

    /**
     * The closed flag is set before the socket is released, so a later rebuild cannot reopen it.
     */
    @Override
    public synchronized void close() {
        closed = true;
        if (networkBinding != null) {
            networkBinding.setTimeout(fd);
        }
        MnaJniWrapper.closeFd(fd);
        fd = 0;
    }

    /**
     * The socket is opened and bound before the target is parsed. bindRes stays -1 when there is
     * no binding.
     */
    public DirectSpeedTester(String ip, int port, int maxContiguousLoss, FdReporter networkBinding) {
        fd = MnaJniWrapper.getV6Fd(300);
        this.networkBinding = networkBinding;

        int ret = -1;
        if (networkBinding != null) {
            ret = networkBinding.setLevel(fd);
        }
        this.ipAddr = IpUtils.ipToInt(ip);
        this.speedAddr = IpUtils.toBytes(ip, -1);
        this.port = port;
        this.maxContiguousLoss = maxContiguousLoss;
        closed = false;
        Logger.debug(getClass().getSimpleName() + " ip:" + ip + ":" + port
                + ", speedAddr:" + Arrays.toString(speedAddr) + ", maxContiguousLossCount:"+this.maxContiguousLoss
                + ", networkBinding:" + networkBinding + ", bindRes:" + ret);
    }

    /**
     * Counts consecutive 999 results. When maxContiguousLoss is positive and reached, the count
     * restarts and -10 is returned instead. With max 3: 999, 999, 999 gives 999, 999, -10. Any
     * other value clears the count. A zero or negative max never substitutes.
     */
    protected int adjustDelayForLoss(int delay) {
        // 999 marks a lost probe
        if (999 == delay) {
            contiguousLoss += 1;
            if (maxContiguousLoss > 0
                    && contiguousLoss >= maxContiguousLoss) {
                contiguousLoss = 0;
                Logger.debug("Direct adjustDelayForContiguousLoss: "
                        + maxContiguousLoss + ", then delay:-10");
                return -10;
            }
            return delay;
        }
        contiguousLoss = 0;
        return delay;
    }

    /**
     * Only error codes trigger a rebuild, and never after close(). setTimeout runs on the old fd
     * before it is closed, and setLevel runs on the new fd after it opens.
     */
    protected synchronized void rebuildFdIfBroken(int delay) {
        if (NetUtils.isErrorCode(delay)) {
            Logger.warn("DirectSpeedTester checkIfRebuildReqFd fd broken, errCode:" + delay);
            if (!closed) {
                if (networkBinding != null) {
                    networkBinding.setTimeout(fd);
                }
                MnaJniWrapper.closeFd(fd);
                fd = MnaJniWrapper.getV6Fd(300);
                if (networkBinding != null) {
                    networkBinding.setLevel(fd);
                }
            }
        }
    }
}
