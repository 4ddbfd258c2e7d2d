/*
 * Collects a snapshot of device and network attributes into an immutable value object. The static
 * create method reads each attribute from a Context, fixed constants and static state on QosState,
 * and passes them through the nested builder. build hands the builder to the private constructor,
 * which copies every field once. Any builder setter that is not called leaves its field at the
 * Java default, 0 or null, and that default is carried into the built object.
 */
package app.diag;

import android.content.Context;

import com.melvatia.sdk.base.utils.AppInfoUtils;
import com.melvatia.sdk.base.utils.NetworkInfoUtils;
import com.melvatia.sdk.base.utils.WifiUtil;

public class DeviceInfo {

    /**
     * All fields are final and are assigned only in the constructor, so each instance is read-only
     * once built.
     */
    private final String networkOperator;
    private final String ipAddress;
    private final int networkType;
    private final String model;
    private final String manufacturer;
    private final int wifiState;
    private final String androidId;
    private final String deviceId;
    private final String extra;
    private final String productKey;
    private final String channel;
    private final int carrier;
    private final int appId;
    private final String sign;

    public static DeviceInfo create(final Context context) {
        // The network type is read once and reused for both setNetworkType and getQualityByType,
        // so the carrier value comes from the same reading that is stored rather than from a
        // second query that could differ.
        int networkType = NetworkInfoUtils.getCurrentNetworkType(context);
        // Channel and extra are constants rather than values read from the device; sign is not set
        // in this chain, so getSign returns null for objects made here.
        return new DeviceInfoBuilder()
                .setAppId(QosState.qosType)
                .setDeviceId(QosState.getNetworkKey())
                .setAndroidId(QosState.pendingRequest)

                .setModel(AppInfoUtils.getModel(AppContext.getContext(), NetworkNames.getDefaultName()))
                .setManufacturer(AppInfoUtils.getManufacturer())
                .setChannel("0")
                .setExtra("")
                .setNetworkOperator(AppInfoUtils.getNetworkOperator(context))
                .setIpAddress(AppInfoUtils.getIpAddress(context))
                .setWifiState(WifiUtil.getWifiState(context))
                .setProductKey(QosState.lastMessage)
                .setNetworkType(networkType)
                .setCarrier(NetworkInfoUtils.getQualityByType(context, networkType))
                .build();
    }

    /**
     * Copies each builder field into the matching final field. A new attribute needs a builder
     * field, a setter and a line here, or it silently stays at its default.
     */
    private DeviceInfo(DeviceInfoBuilder builder) {
        this.appId = builder.appId;
        this.deviceId = builder.deviceId;
        this.androidId = builder.androidId;
        this.model = builder.model;
        this.manufacturer = builder.manufacturer;
        this.channel = builder.channel;
        this.extra = builder.extra;
        this.networkOperator = builder.networkOperator;
        this.ipAddress = builder.ipAddress;
        this.wifiState = builder.wifiState;
        this.productKey = builder.productKey;
        this.networkType = builder.networkType;
        this.carrier = builder.carrier;
        this.sign = builder.sign;
    }

    public String getNetworkOperator() {
        return this.networkOperator;
    }

    public int getWifiState() {
        return this.wifiState;
    }

    public String getModel() {
        return this.model;
    }

    public String getChannel() {
        return this.channel;
    }

    public String getManufacturer() {
        return this.manufacturer;
    }

    public int getNetworkType() {
        return this.networkType;
    }

    public String getAndroidId() {
        return this.androidId;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getProductKey() {
        return this.productKey;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public int getCarrier() {
        return this.carrier;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getSign() {
        return this.sign;
    }

    public int getAppId() {
        return this.appId;
    }

    /**
     * Mutable holder for the values. Each setter stores its argument and returns the same builder,
     * so calls can be chained in any order, and a later call for the same field overwrites an
     * earlier one.
     */
    public static final class DeviceInfoBuilder {

        private int appId;
        private String deviceId;
        private String androidId;
        private String model;
        private String manufacturer;
        private String channel;
        private String extra;
        private String networkOperator;
        private String ipAddress;
        private int wifiState;
        private String productKey;
        private int networkType;
        private int carrier;
        private String sign;

        public DeviceInfoBuilder setWifiState(int wifiState) {
            this.wifiState = wifiState;
            return this;
        }

        public DeviceInfoBuilder setNetworkOperator(String networkOperator) {
            this.networkOperator = networkOperator;
            return this;
        }

        /**
         * Performs no validation. It snapshots the current values, so the builder can be changed
         * and built again without affecting objects already built.
         */
        public DeviceInfo build() {
            return new DeviceInfo(this);
        }

        public DeviceInfoBuilder setNetworkType(int networkType) {
            this.networkType = networkType;
            return this;
        }

        public DeviceInfoBuilder setModel(String model) {
            this.model = model;
            return this;
        }

        public DeviceInfoBuilder setCarrier(int carrier) {
            this.carrier = carrier;
            return this;
        }

        public DeviceInfoBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public DeviceInfoBuilder setAppId(int appId) {
            this.appId = appId;
            return this;
        }

        public DeviceInfoBuilder setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        public DeviceInfoBuilder setAndroidId(String androidId) {
            this.androidId = androidId;
            return this;
        }

        public DeviceInfoBuilder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public DeviceInfoBuilder setProductKey(String productKey) {
            this.productKey = productKey;
            return this;
        }

        public DeviceInfoBuilder setIpAddress(String ipAddress) {
            this.ipAddress = ipAddress;
            return this;
        }

        public DeviceInfoBuilder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public DeviceInfoBuilder setSign(String sign) {
            this.sign = sign;
            return this;
        }
    }
}
