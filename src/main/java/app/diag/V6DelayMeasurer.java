/*
 * A latency tester that takes each measurement through a native call. The call is tagged with a
 * session id and a seed fixed at construction, plus two counters that rise on every call. Boost
 * mode asks for one more sample than normal mode.
 */
package app.diag;

import com.melvatia.sdk.base.jni.MnaJniWrapper;
import com.melvatia.sdk.base.utils.AppInfoUtils;

public class V6DelayMeasurer extends DirectSpeedTester {
    private static int sampleCountNormal = 12;
    private static int sampleCountBoost = 13;
    private long sessionId = 0L;
    private int requestSeed = 0;

    public V6DelayMeasurer(String ipAddr, int port, int fd, FdReporter binding) {
        super(ipAddr, port, fd, binding);
        initSession();
    }

    private void initSession() {
        sessionId = AppInfoUtils.getId(AppContext.getContext(), true);
        // The seed hashes the session id joined with the current millisecond time, so instances
        // built at different moments usually get different seeds.
        requestSeed = (sessionId + "" + System.currentTimeMillis()).hashCode();
    }

    @Override
    public int delayWithTag(int id, String verdict, boolean isBoost) {
        if (speedAddr == null) {
            // Without a resolved address, no native call is made.
            return -1;
        }

        int sampleCount = isBoost ? sampleCountBoost : sampleCountNormal;
        // The long session id is cast to int, keeping only its low 32 bits. Both sequence counters
        // advance before the call, even if it fails.
        int latency = MnaJniWrapper.getV6DelayWithFpsApm(fd, speedAddr, port, seqNo.incrementAndGet(), sampleCount, (int)sessionId, requestSeed, tagSeqNo.incrementAndGet(), verdict, id);
        latency = adjustDelayForLoss(latency);
        rebuildFdIfBroken(latency);
        return latency;
    }
}
