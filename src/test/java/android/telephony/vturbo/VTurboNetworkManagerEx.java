package android.telephony.vturbo;

import android.net.Network;

import com.vivo.vturbo.VTurboNddsNetworkCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Test stand-in for the Vivo firmware's dual-cellular manager: answers the values a test sets and
 * keeps the registered callback.
 */
public class VTurboNetworkManagerEx {
    public static int authResult = 0;
    public static int usable = 0;
    public static VTurboNddsNetworkCallback registered;
    public static final Map<String, Network> networks = new HashMap<>();

    public static int checkVTurboNetworkAuthenticated(int type) {
        return authResult;
    }

    public static int getVTurboNetworkDualDataUsable() {
        return usable;
    }

    public static int requestVTurboNetworkDualCellularData(VTurboNddsNetworkCallback callback) {
        registered = callback;
        return 0;
    }

    public static void releaseVTurboNetworkDualCellularData(VTurboNddsNetworkCallback callback) {
        if (registered == callback) {
            registered = null;
        }
    }

    public static Network getVTurboNetworkByIface(String iface) {
        return networks.get(iface);
    }
}
