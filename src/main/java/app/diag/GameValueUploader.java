/*
 * Sends keyed game values through a native descriptor and tags each with an increasing sequence
 * number starting at 1. After each send the result is checked, and an error code makes the
 * uploader close and replace its descriptor unless close has already run.
 */
package app.diag;

import com.melvatia.sdk.base.jni.MnaJniWrapper;

import java.util.concurrent.atomic.AtomicInteger;

public class GameValueUploader {

    private final AtomicInteger sequence = new AtomicInteger(0);
    private int channelId;
    private int gameId;
    private int fd;

    private volatile boolean closed = false;

    public GameValueUploader(int fd, String gameIp, int channelId) {
        this(fd, IpUtils.ipToInt(gameIp), channelId);
    }

    public GameValueUploader(int fd, int gameId, int channelId) {
        this.fd = fd;
        this.gameId = gameId;
        this.channelId = channelId;
    }

    private synchronized void rebuildFdIfBroken(int r) {
        if (NetUtils.isErrorCode(r)) {
            Logger.warn("GameValueUploader checkIfRebuildReqFd fd broken, errCode:" + r);
            if (!closed) {
                MnaJniWrapper.closeFd(this.fd);
                int fd = MnaJniWrapper.getV6Fd(300);
                this.fd = fd;
            }
        }
    }

    public int uploadValue(int key, String value) {
        int r = MnaJniWrapper.uploadGameValue(this.fd, this.gameId, this.channelId, this.sequence.incrementAndGet(), value, key);
        rebuildFdIfBroken(r);
        return r;
    }

    public synchronized void close() {
        // Set before the descriptor is closed, and under the same lock as rebuildFdIfBroken, so a
        // failing upload cannot open a new descriptor after close.
        this.closed = true;
        MnaJniWrapper.closeFd(fd);
        fd = 0;
    }
}
