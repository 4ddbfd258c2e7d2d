/*
 * Holds one AppSingleton, built when getInstance first loads the nested holder class; class
 * initialization makes that creation thread-safe.
 */
package app.diag;

import app.vendor.VendorManager;

public class AppSingleton extends VendorManager {

    private AppSingleton() {
    }

    public static AppSingleton getInstance() {
        return AppSingleton.InstanceHolder.INSTANCE;
    }

    private static abstract class InstanceHolder {
        private static final AppSingleton INSTANCE = new AppSingleton();
    }

}
