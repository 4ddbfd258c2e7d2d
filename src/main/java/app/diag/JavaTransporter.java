package app.diag;

import com.melvatia.sdk.base.jni.TransportManagerJniWrapper;

/**
 * The game-assist transport as the Java side sees it: a local route when the assist address is on
 * this device, authed when the transport reports no error.
 */
public class JavaTransporter {
    private static final JavaTransporter instance = new JavaTransporter();

    public static JavaTransporter getInstance() {
        return instance;
    }

    public boolean isLocalRoute() {
        String ipPort = TransportManagerJniWrapper.getAssistIpPort();
        return ipPort != null && ipPort.startsWith("127.0.0.1");
    }

    public boolean isAuthed() {
        return TransportManagerJniWrapper.getAssistErrorCode() == 0;
    }
}
