package app.diag;

import java.util.Locale;

/**
 * SDK constants. targetSdkVersion is the host app's, taken at init.
 */
public abstract class SdkInfo {
    public static final Locale LOCALE = Locale.US;
    public static final String dirName = "mna";
    public static volatile int targetSdkVersion = 0;

    public static String getVersion() {
        return "1.0.0";
    }
}
