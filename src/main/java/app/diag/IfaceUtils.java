package app.diag;

import android.text.TextUtils;

import java.net.NetworkInterface;

public abstract class IfaceUtils {
    /**
     * Whether the device has a network interface of that name.
     */
    public static boolean isPresent(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        try {
            return NetworkInterface.getByName(name) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
