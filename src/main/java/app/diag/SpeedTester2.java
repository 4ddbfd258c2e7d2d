package app.diag;

/**
 * Probe aimed at one ip and port. setTarget retargets it, and close releases it.
 */
public interface SpeedTester2 {
    int delay(int timeout);
    int delayWithTag(int timeout, String tag, boolean isLocalRoute);
    int matchDelay(int timeout, String tag);
    void setTos(int tos);
    void setTarget(String ip, int port);
    void close();
}
