/*
 * Contract for a speed controller: proxy, status and version queries, error reporting, identity
 * and proxy setup, and start, stop and release.
 */
package app.diag;

public interface SpeedController {
    String getProxyIp();

    int getStatus();

    String getVersion();

    void reportError(int code, String message);

    void stop(String value);

    void setDeviceId(String value);

    void setGameVersion(String value);

    void setProxy(String first, String second, String third);

    void start();

    void stop();

    void release();
}
