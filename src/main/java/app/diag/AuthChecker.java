package app.diag;

import com.melvatia.sdk.base.utils.DeviceInfo;

/**
 * Whether the vendor extensions may be used on this device: the cloud's vendor config
 * ("vendorConfig", allow and block lists) over "brand;model".
 */
public class AuthChecker implements Checkable {
    private final String appId;
    private final String tag;

    public AuthChecker(String appId, String tag) {
        this.appId = appId;
        this.tag = tag;
    }

    @Override
    public boolean check() {
        VendorConfig config = VendorConfig.parse(ConfigStore.readString(AppContext.getContext(), "vendorConfig", ""));
        config.setTag(tag);
        boolean allowed = !config.shouldIntercept(DeviceInfo.brand + ";" + DeviceInfo.model);
        Logger.d(tag + ":::check appId:" + appId + ", allowed:" + allowed);
        return allowed;
    }
}
