/*
 * Single shared VendorManager instance, built on first getInstance call through a nested holder
 * class.
 */
package app.diag;

import app.vendor.VendorManager;

public class SharedNetwork extends VendorManager {
    private SharedNetwork() { } 

    public static SharedNetwork getInstance() {
        return SingletonHolder.instance;
    }

    private static abstract class SingletonHolder {
        private static final SharedNetwork instance = new SharedNetwork();
    }
}
