/*
 * Implements SpeedController without any state by forwarding each method to one static
 * TransportManagerJniWrapper call, passing arguments and return values straight through.
 */
package app.diag;

import com.melvatia.sdk.base.jni.TransportManagerJniWrapper;

/**
 * Delegates SpeedController calls to TransportManagerJniWrapper JNI methods.
 */
public class TransportBridge implements SpeedController {

    @Override
    public void start() {
        TransportManagerJniWrapper.checkSpeedIpAndVpnIp();
    }

    @Override
    public void stop(String deviceId) {
        TransportManagerJniWrapper.transportActionEndSpeed(deviceId);
    }

    @Override
    public void stop() {
        TransportManagerJniWrapper.markUpdateGameAssistServerIp();
    }

    @Override
    public void setDeviceId(String deviceId) {
        // Setting the device ID starts the speed action, while stop(String) ends it for the same
        // ID.
        TransportManagerJniWrapper.transportActionStartSpeed(deviceId);
    }

    @Override
    public void setGameVersion(String version) {
        TransportManagerJniWrapper.updateGameAssistFilterConfig(version);
    }

    @Override
    public void release() {
        // Release runs the same check as start, checkSpeedIpAndVpnIp.
        start();
    }

    @Override
    public void reportError(int errorCode, String info) {
        TransportManagerJniWrapper.transportInfo(errorCode, info);
    }

    @Override
    public void setProxy(String proxyIp, String proxyPort, String proxyInfo) {
        TransportManagerJniWrapper.transportInfoFpsMoveClick(proxyIp, proxyPort, proxyInfo);
    }

    @Override
    public String getProxyIp() {
        return TransportManagerJniWrapper.getAssistIpPort();
    }

    @Override
    public int getStatus() {
        return TransportManagerJniWrapper.getAssistErrorCode();
    }

    @Override
    public String getVersion() {
        return TransportManagerJniWrapper.getAssistRecordString();
    }
}
