package app.diag;

import app.vendor.VendorManager;

public class AppSingleton2 extends VendorManager {
    private AppSingleton2() {
    }

    public static AppSingleton2 getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The holder is initialised on the first getInstance, so creation is lazy and thread-safe
     * without a lock.
     */
    private static abstract class InstanceHolder {
        private static final AppSingleton2 instance = new AppSingleton2();
    }
}
