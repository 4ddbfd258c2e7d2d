package app.diag;

import com.melvatia.sdk.base.utils.NetworkInfoUtils;

public abstract class NetworkStatus {
    /**
     * The current network type (0 none), the last broadcast's when there was one.
     */
    public static int getState() {
        return NetworkInfoUtils.getNetworkState(AppContext.getContext(), true);
    }
}
