/*
 * Provides one shared AuxNetworkManager, built lazily when the nested holder class is first loaded
 * by getInstance.
 */
package app.diag;

import app.vendor.VendorManager;

public class AuxNetworkManager extends VendorManager {
    private static abstract class InstanceHolder {
        private static final AuxNetworkManager instance = new AuxNetworkManager();
    }

    private AuxNetworkManager() {
    }

    public static AuxNetworkManager getInstance() {
        return AuxNetworkManager.InstanceHolder.instance;
    }
}
