package app.diag;

/**
 * Makes the channel of a bind type: 7 the third Wi-Fi, 8 the third mobile network, a type of two
 * groups (e.g. 703) the hybrid of its low group with fallback to the high one, any other the
 * cellular channel beside Wi-Fi. Never null.
 */
public abstract class TunnelFactory {
    public static FdReporter create(int bindNetType) {
        if (bindNetType >= 100) {
            return new HybridNetworkBinding(create(bindNetType % 100), create(bindNetType / 100));
        }
        if (bindNetType == 7) {
            return new ThirdWifiNetwork();
        }
        if (bindNetType == 8) {
            return new ThirdMobileNetType();
        }
        return new WifiMobileNetworkBinding();
    }
}
