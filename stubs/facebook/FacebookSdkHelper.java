// Stand-in for the renamed Facebook SDK entry (com.facebook:facebook-core is not run here): keeps the settings it is given.
package facebook;

import android.content.Context;

import java.util.EnumSet;
import java.util.Set;

public class FacebookSdkHelper {
    public static volatile String appId;
    public static volatile Context context;
    public static volatile boolean debugMode;
    public static final Set<SwitchConfig> switches = EnumSet.noneOf(SwitchConfig.class);

    public static boolean isInitialized() {
        return context != null;
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void initialize(Context appContext) {
        context = appContext;
    }

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public static synchronized void setSwitch(SwitchConfig config) {
        switches.add(config);
    }

    public static String getSdkVersion() {
        return "16.0.0";
    }
}
