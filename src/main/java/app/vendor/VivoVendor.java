/*
 * Connects the shared vendor interface to devices whose firmware offers dual cellular data through
 * the hidden VTurboNetworkManagerEx class and extra Wi-Fi stations through hidden WifiManager
 * methods. Every firmware call goes through reflection, so the class still loads where those APIs
 * are absent. isAuxBlocked authenticates once and records the outcome in authState, then stores
 * the firmware's usability code in usableResultCode. isAuxSupportedOnDevice and isDualWifiEnabled
 * only read that stored code, so both report false (initial code -1) until isAuxBlocked has
 * completed a successful query. unregisterAuxCallback wraps an app NetworkCallback in a dynamic
 * proxy of the firmware callback interface and registers it, and requestWifiNetwork releases that
 * registration again.
 */
package app.vendor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.provider.Settings;
import android.text.TextUtils;

import com.melvatia.sdk.base.utils.AppInfoUtils;
import com.melvatia.sdk.base.utils.DeviceInfo;
import com.melvatia.sdk.base.utils.NetworkInfoUtils;
import com.melvatia.sdk.base.utils.WifiUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import app.diag.IfaceUtils;
import app.diag.Logger;
import app.diag.NetUtils;
import app.diag.NetworkStatus;
import app.vendor.VendorManager.Brand;

class VivoVendor extends VendorBase {

    /**
     * InvocationHandler behind the proxy handed to the firmware. It turns interface-change events
     * into onAvailable/onLost on the wrapped callback. It answers hashCode, toString and equals
     * itself so the proxy has a stable identity. Any other method is only logged and returns null.
     */
    public static class NetworkCallbackProxy implements InvocationHandler {
        /**
         * Kept as the toString value when the handler is built with a null callback.
         */
        private String handlerName = "VivoDualMobileDpHandler@0";
        /**
         * Stays 0 until a non-null callback is set; the proxy's hashCode returns this value, not
         * an identity hash of the proxy.
         */
        private int callbackHash = 0;
        private String className;
        private NetworkCallback callback;

        // 默认是 VivoDualMobileDpHandler
        NetworkCallbackProxy(NetworkCallback callback, String className) {
            this.callback = callback;
            this.className = className;
            updateHandlerName();
        }

        /**
         * A null callback leaves the previous name and hash untouched, so detaching with
         * setCallback(null) does not change the proxy's hashCode or toString. Example: className
         * "X" and callback hash 255 give "X@ff".
         */
        private void updateHandlerName() {
            if (callback != null) {
                callbackHash = callback.hashCode();
                if (!TextUtils.isEmpty(className)) {
                    handlerName = className + "@" + Integer.toHexString(callbackHash);
                } else {
                    handlerName = callback.toString();
                }
            }
        }

        public void setCallback(NetworkCallback callback) {
            this.callback = callback;
            updateHandlerName();
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (method == null) {
                return null;
            }
            try {
                String methodName = method.getName();
                switch (methodName) {
                    case "onNddsIfaceChanged":
                        // The event must carry exactly two arguments, the interface name and an
                        // int action; anything else is ignored.
                        if (args == null || args.length != 2) {
                            break;
                        }
                        String netIface = (String) args[0];
                        int action = (int) args[1];
                        Logger.d("VivoDualMobileDpHandler onNddsIfaceChanged, netIface:" + netIface + ", action:" + action);
                        if (callback != null) {
                            // Below API 23 the event is only logged and the callback is never
                            // told.
                            if (DeviceInfo.VersionInfo.sdkInt >= 23) {
                                // Actions 0 and 2 both set the preferred interface and report
                                // onAvailable; action 1 clears the preferred interface to an empty
                                // string and reports onLost; other values do nothing. The Network
                                // passed on can be null if the lookup fails.
                                if (action == 0) {
                                    Logger.d("VivoDualMobileDpHandler onNddsIfaceChanged, action UP");
                                    NetworkInfoUtils.setPreferredInterface(netIface);
                                    callback.onAvailable(getDualMobileNetworkByIface(netIface));
                                } else if (action == 1) {
                                    Logger.d("VivoDualMobileDpHandler onNddsIfaceChanged, action DOWN");
                                    NetworkInfoUtils.setPreferredInterface("");
                                    callback.onLost(getDualMobileNetworkByIface(netIface));
                                } else if (action == 2) {
                                    Logger.d("VivoDualMobileDpHandler onNddsIfaceChanged, action UPDATE");
                                    NetworkInfoUtils.setPreferredInterface(netIface);
                                    callback.onAvailable(getDualMobileNetworkByIface(netIface));
                                }
                            }
                        }
                        break;
                    case "hashCode":
                        return callbackHash;
                    case "toString":
                        return handlerName;
                    case "equals":
                        if (args == null || args.length != 1) {
                            return false;
                        }
                        // Identity comparison: the proxy equals only itself.
                        return proxy != null && proxy == args[0];
                    default:
                        Logger.d("VivoDualMobileDpHandler Dynamic proxy invoke others, method name:" + methodName + " not handled.");
                        break;
                }
            } catch (Throwable throwable) {
                Logger.d("VivoDualMobileDpHandler Dynamic proxy invoke failed, throwable:" + throwable.getMessage());
            }
            return null;
        }
    }

    /**
     * Band values passed to WifiNetworkSpecifier.Builder.setBand and compared with the stored band
     * setting; they are public and not final, so any code can reassign them.
     */
    public static int BAND_DEFAULT = 1;
    public static int BAND_MIXED = 2;
    public static int BAND_5G_LOW = 0x20000000;
    public static int BAND_5G_HIGH = 0x40000000;

    //proxy registered as the VTurboNddsNetworkCallback, see: unregisterAuxCallback
    private volatile Object networkProxy = null;
    /**
     * Handler behind networkProxy, kept so its callback can be detached when the proxy is released
     * or replaced.
     */
    private volatile NetworkCallbackProxy proxyHandler = null;
    //record isAuxBlocked state
    private volatile AuthState authState = AuthState.AUTH_IDEL;
    //result code recorded by isAuxBlocked
    private volatile int usableResultCode = -1;

    /**
     * AUTH_IDEL means not yet checked. Only isAuxBlocked moves the state, and only away from
     * AUTH_IDEL, so this class never resets a SUCCESS or FAILED result.
     */
    private enum AuthState {
        AUTH_SUCCESS,
        AUTH_FAILED,
        AUTH_IDEL;
    }

    @Override
    public Brand getBrand() {
        return Brand.VIVO;
    }

    @Override
    public boolean requiresLocation(Context context) {
        // Delegates to the base isSupported check.
        return isSupported(context);
    }

    // Helper: map Vivo aux code to readable desc
    private String describeResultCode(int code) {
        switch (code) {
            case 0:
                return "Success";
            case -1:
                return "Failed, Device not support";
            case -2:
                return "Failed, Not allow list";
            case -3:
                return "Failed, Not insert dual sim";
            case -4:
                return "Failed, User switch disable";
            case -5:
                return "Failed, Sim Freq Not match";
            case -6:
                return "Failed, Dual sim inserted but Not both enable";
            default:
                return "Failed, Unknown error code: " + code;
        }
    }

    // Picks the aux band from the current WLAN band (wlanBand0) and the configured band (wlanBand2)
    private int selectAuxBand(Context context) {
        // Falls back to BAND_DEFAULT when the secure setting is absent.
        int wlanBand2 = Settings.Secure.getInt(context.getContentResolver(), "persist.sys.thirdwifi.band", BAND_DEFAULT);
        int wf = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getFrequency();
        int wlanBand0 = BAND_DEFAULT;
        // Frequencies are in MHz. Exactly 5000, or -1 when not connected, keeps BAND_DEFAULT;
        // 5500 belongs to BAND_5G_HIGH.
        if (wf > 2000 && wf < 5000) {
            wlanBand0 = BAND_DEFAULT;
        } else if (wf > 5000 && wf < 5500) {
            wlanBand0 = BAND_5G_LOW;
        } else if (wf >= 5500 && wf < 6000) {
            wlanBand0 = BAND_5G_HIGH;
        }
        // Starts as BAND_MIXED and takes a different band for each listed pair. Example: 5180 MHz
        // gives wlanBand0 BAND_5G_LOW, and with the setting at BAND_DEFAULT the result is
        // BAND_5G_HIGH. Example: 2437 MHz with the setting at BAND_5G_LOW gives BAND_5G_HIGH.
        // Pairs not listed, such as both BAND_DEFAULT, keep BAND_MIXED.
        int wlanBand1 = BAND_MIXED;
        if (wlanBand0 == BAND_DEFAULT && wlanBand2 == BAND_5G_LOW) {
            wlanBand1 = BAND_5G_HIGH;
        } else if (wlanBand0 == BAND_DEFAULT && wlanBand2 == BAND_5G_HIGH) {
            wlanBand1 = BAND_5G_LOW;
        } else if (wlanBand0 == BAND_5G_LOW && wlanBand2 == BAND_DEFAULT) {
            wlanBand1 = BAND_5G_HIGH;
        } else if (wlanBand0 == BAND_5G_HIGH && wlanBand2 == BAND_DEFAULT) {
            wlanBand1 = BAND_5G_LOW;
        } else if ((wlanBand0 == BAND_5G_LOW && wlanBand2 == BAND_5G_HIGH) || (wlanBand0 == BAND_5G_HIGH && wlanBand2 == BAND_5G_LOW)) {
            wlanBand1 = BAND_DEFAULT;
        }
        Logger.d("requestAuxWifiNetwork getAuxWifiBandWhenExistWlan2 wlanBand0:"+wlanBand0+", wlanBand2:"+wlanBand2+", wlanBand1:"+wlanBand1);
        return wlanBand1;
    }

    /**
     * Because 0 always passes isUsableCode, the result is true exactly when the code is 0.
     */
    private boolean isConnectedCode(int resultCode) {
        if (!isUsableCode(resultCode)) {
            return false;
        }
        return resultCode == 0;
    }

    /**
     * Returns null for a null or empty interface name, below API 23, or when the reflective lookup
     * throws. Otherwise it returns whatever Network the firmware maps to that interface.
     */
    private static Network getDualMobileNetworkByIface(String netIface) {
        if (netIface != null && !netIface.isEmpty()) {
            if (DeviceInfo.VersionInfo.sdkInt < 23) {
                return null;
            }
            Network network = null;
            try {
                // The firmware method is static, so it is invoked with a null receiver.
                Class NddsHelper = Class.forName("android.telephony.vturbo.VTurboNetworkManagerEx");
                Method method = NddsHelper.getMethod("getVTurboNetworkByIface", new Class[]{String.class});
                method.setAccessible(true);
                network = (Network) method.invoke(null, netIface);
            } catch (Exception exception) {
                Logger.e("getDualMobileNetworkByIface failed for exception:" + exception);
            }
            return network;
        }
        return null;
    }

    /**
     * Rejects the three unsupported codes plus -4 and -6. Example: -5 (frequency mismatch) and any
     * unknown code count as usable.
     */
    private boolean isUsableCode(int resultCode) {
        if (!isSupportedCode(resultCode)) {
            return false;
        }
        if (resultCode == VTURBO_NDDS_NETWORK_DUAL_SWITCH_USER_DISABLE) {
            return false;
        }
        return resultCode != VTURBO_NDDS_NETWORK_DUAL_SIM_NOT_BOTH_ENABLE;
    }

    // Result codes from VTurboNetworkManagerEx
    private static final int VTURBO_NDDS_NETWORK_DUAL_FAILED_DEVICE_NOT_SUPPORT = -1;
    private static final int VTURBO_NDDS_NETWORK_DUAL_FAILED_NOT_ALLOW_LIST = -2;
    private static final int VTURBO_NDDS_NETWORK_DUAL_FAILED_NOT_INSERT_DUAL_SIM = -3;
    private static final int VTURBO_NDDS_NETWORK_DUAL_SWITCH_USER_DISABLE = -4;
    private static final int VTURBO_NDDS_NETWORK_DUAL_SIM_NOT_BOTH_ENABLE = -6;

    /**
     * Only -1, -2 and -3 are rejected, so -4 (user switch off) still counts as supported even
     * though isUsableCode refuses it.
     */
    private boolean isSupportedCode(int code) {
        return code != VTURBO_NDDS_NETWORK_DUAL_FAILED_DEVICE_NOT_SUPPORT
                && code != VTURBO_NDDS_NETWORK_DUAL_FAILED_NOT_ALLOW_LIST
                && code != VTURBO_NDDS_NETWORK_DUAL_FAILED_NOT_INSERT_DUAL_SIM;
    }

    /**
     * Same field name and fallback as getTransportType, so the two always return the same value.
     */
    public int getTransportType2(Context context) {
        return getTransportTypeByField("TRANSPORT_EXTWIFI", 11);
    }

    @Override
    public boolean isAvailable() {
        // Matches the manufacturer against either brand name while ignoring blanks, or matches one
        // specific device code.
        if (NetUtils.containsIgnoreBlanks(AppInfoUtils.getManufacturer(), getBrand().brandName)
                || NetUtils.containsIgnoreBlanks(AppInfoUtils.getManufacturer(), getBrand().fallbackBrandName)
                || DeviceInfo.device.equalsIgnoreCase("PD1824")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isAuxSupportedOnDevice(Context context) {
        // Makes no firmware call; it only reads the code last stored by isAuxBlocked.
        boolean supported = isUsableCode(usableResultCode);
        Logger.d("checkDualMobile enable: Vivo dual mobile is " + (supported ? "enabled" : "disabled") + ", usableResultCode: " + usableResultCode + ", desc: " + describeResultCode(usableResultCode));
        return supported;
    }

    @Override
    public int getMaxCount(Context context) {
        try {
            Intent intent = new Intent("vivo.settings.data_network_acceleration_setting");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return 0;
        } catch (Throwable tr) {
            Logger.f("VivoVendor goToEnableDualMobileSystemSettingsPage failed for exception:" + tr);
        }
        return -4;
    }

    @Override
    public int getMinCount(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$VivoAuxiliaryWifiSettingsActivity"));
            context.startActivity(intent);
            return 0;
        } catch (Throwable tr) {
            Logger.f("VivoVendor goToEnableAuxWifiSystemSettingsPage failed for exception:" + tr);
        }
        return -4;
    }

    @Override
    public boolean requestWifiNetwork(Context context, NetworkCallback networkCallback) {
        if (networkProxy == null) {
            return false;
        }
        try {
            Class NddsHelper = Class.forName("android.telephony.vturbo.VTurboNetworkManagerEx");
            Method method = NddsHelper.getMethod("releaseVTurboNetworkDualCellularData", new Class[]{Class.forName("com.vivo.vturbo.VTurboNddsNetworkCallback")});
            method.setAccessible(true);
            method.invoke(null, new Object[]{networkProxy});
            if (proxyHandler != null) {
                // Detaching before the references are dropped stops a late firmware event from
                // reaching the app callback.
                proxyHandler.setCallback(null);
            }
            networkProxy = null;
            proxyHandler = null;
            Logger.f("unRequestDualMobileNetwork success");
        } catch (Exception exception) {
            Logger.e("unRequestDualMobileNetwork failed for exception:" + exception);
            return false;
        } finally {
            // After a successful release proxyHandler is already null, so this does nothing. After
            // a failure it detaches the handler but leaves both fields set, so the next call
            // retries the release with the same proxy.
            if (proxyHandler != null) {
                proxyHandler.setCallback(null);
            }
        }
        return true;
    }

    @Override
    public boolean requestAuxWifiNetwork(Context context, NetworkCallback networkCallback) {
        if (!checkVendorSupport(context)) {
            return false;
        }
        try {
            if (DeviceInfo.VersionInfo.sdkInt >= 21) {
                NetworkRequest.Builder auxBuilder = new NetworkRequest.Builder().addTransportType(getTransportType(context)).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                if (DeviceInfo.VersionInfo.sdkInt >= 31) {
                    String wlanName = WifiUtil.getWlan2Iface();
                    // The band is pinned only on API 31 and above, when NetworkStatus reports a
                    // non-zero state and the wlan2 interface is present; otherwise the request
                    // carries no specifier.
                    if (NetworkStatus.getState() != 0 && IfaceUtils.isPresent(wlanName)) {
                        //wlan2 exists: pick an aux band that differs from the current WLAN
                        int wlanBand1 = selectAuxBand(context);
                        // Every band selectAuxBand can return is positive while the constants keep
                        // their initial values.
                        if (wlanBand1 > 0) {
                            SpecifierCompat.init();
                            WifiNetworkSpecifier.Builder builder = WifiSpecifierFactory.newBuilder();
                            builder.setBand(wlanBand1);
                            auxBuilder.setNetworkSpecifier(builder.build());
                            Logger.d("requestAuxWifiNetwork set band, for wlan2 exist:" + wlanName + ", wlan1Band:" + wlanBand1);
                        }
                    }
                }
                NetworkRequest request = auxBuilder.build();
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                connectivityManager.requestNetwork(request, networkCallback);
                return true;
            }
        } catch (Exception exception) {
            Logger.e(getBrand().brandName + " requestAuxWifiNetwork failed for exception:" + exception);
        }
        return false;
    }

    @Override
    public boolean isBeingDetected(Context context) {
        boolean isSupported = false;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            Class WifiManagerClass = Class.forName("android.net.wifi.WifiManager");
            Method method = WifiManagerClass.getMethod("supportTripleWifi");
            method.setAccessible(true);
            isSupported = (boolean) method.invoke(wifiManager);
        } catch (Exception exception) {
            Logger.e("checkSupportThirdWifi failed for exception:" + exception);
        }
        return isSupported;
    }

    @Override
    public boolean isAuxUsable(Context context) {
        if (!requiresLocation(context)) {
            return false;
        }
        String wlanName = WifiUtil.getWlan2Iface();
        return IfaceUtils.isPresent(wlanName);
    }

    @Override
    public synchronized boolean isAuxBlocked(Context context) {
        try {
            boolean isSupported;
            Class NddsHelper = Class.forName("android.telephony.vturbo.VTurboNetworkManagerEx");
            if (authState == AuthState.AUTH_IDEL) {
                try {
                    Method authMethod = NddsHelper.getMethod("checkVTurboNetworkAuthenticated", new Class[]{int.class});
                    authMethod.setAccessible(true);
                    int authResult = (int) authMethod.invoke(null, new Object[]{3});
                    // Only 0 counts as authenticated. A non-zero result or a thrown error sets
                    // AUTH_FAILED, and every later call then returns false without calling the
                    // firmware.
                    if (authResult != 0) {
                        Logger.d("checkDualMobile support: Vivo dual mobile is not supported, authResult:" + authResult);
                        authState = AuthState.AUTH_FAILED;
                    } else {
                        Logger.d("checkDualMobile support: Vivo dual mobile auth success.");
                        authState = AuthState.AUTH_SUCCESS;
                    }
                } catch (Throwable throwable) {
                    Logger.e("checkDualMobile support: Vivo dual mobile check auth failed for exception:" + throwable);
                    authState = AuthState.AUTH_FAILED;
                }
            }
            if (authState != AuthState.AUTH_SUCCESS) {
                return false;
            }
            Method method = NddsHelper.getMethod("getVTurboNetworkDualDataUsable", new Class[0]);
            method.setAccessible(true);
            // Refreshed on every successful call; isAuxSupportedOnDevice and isDualWifiEnabled
            // read this stored value.
            usableResultCode = (int) method.invoke(null, new Object[0]);
            // Example: a code of -4 makes this return true, while isAuxSupportedOnDevice later
            // reports disabled for the same code.
            isSupported = isSupportedCode(usableResultCode);
            Logger.d("checkDualMobile support: Vivo dual mobile is " + (isSupported ? "supported" : "not support") + ", usableResultCode: " + usableResultCode + ", desc: " + describeResultCode(usableResultCode));
            return isSupported;
        } catch (Exception exception) {
            Logger.e("checkDualMobile support failed for exception:" + exception);
        }
        return false;
    }

    @Override
    public boolean isNetworkUsable(Context context, Network network) {
        // Always true; no check is made on the network.
        return true;
    }

    @Override
    public boolean isNetworkValid(Context context, Network network) {
        return true;
    }

    @Override
    public boolean unregisterAuxCallback(Context context, NetworkCallback networkCallback) {
        if (!isAuxBlocked(context)) {
            return false;
        }
        try {
            // Releases the previous registration and detaches its handler so the replaced proxy
            // stops forwarding.
            requestWifiNetwork(context, networkCallback);
            if (proxyHandler != null) {
                proxyHandler.setCallback(null);
            }
            Class networkCallbackClass = Class.forName("com.vivo.vturbo.VTurboNddsNetworkCallback");
            // Takes its name from the firmware interface, so toString reads as that interface name
            // plus @ and the callback's hash in hex.
            proxyHandler = new NetworkCallbackProxy(networkCallback, networkCallbackClass.getName());
            // The proxy implements only the firmware callback interface and is loaded with this
            // class's loader.
            networkProxy = Proxy.newProxyInstance(VivoVendor.class.getClassLoader(), new Class[]{networkCallbackClass}, proxyHandler);

            Class NddsHelper = Class.forName("android.telephony.vturbo.VTurboNetworkManagerEx");
            Method method = NddsHelper.getMethod("requestVTurboNetworkDualCellularData", new Class[]{networkCallbackClass});
            method.setAccessible(true);
            int result = (Integer) method.invoke(null, networkProxy);
            // On a non-zero result the proxy and handler stay stored, so a later
            // requestWifiNetwork still releases them.
            if (result == 0) {
                Logger.f("requestDualMobileNetwork success");
                return true;
            } else {
                Logger.d("requestDualMobileNetwork failed, result:" + result);
                return false;
            }
        } catch (Exception exception) {
            Logger.e("requestDualMobileNetwork failed for exception:" + exception);
        }
        return false;
    }

    @Override
    public boolean releaseAuxNetwork(Context context, NetworkCallback networkCallback) {
        if (isBeingDetected(context)) {
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                int wlan1Band = android.provider.Settings.Secure.getInt(context.getContentResolver(), "persist.sys.thirdwifi.band", 1);
                android.net.wifi.WifiNetworkSpecifier specifier = WifiSpecifierFactory.newBuilder().setBand(wlan1Band).build();
                NetworkRequest req = new NetworkRequest.Builder().addTransportType(getTransportType2(context)).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).setNetworkSpecifier(specifier).build();
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                connectivityManager.requestNetwork(req, networkCallback);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isDualWifiEnabled(Context context) {
        boolean connect = isConnectedCode(usableResultCode);
        Logger.d("checkDualMobile connect: Vivo dual mobile is " + (connect ? "connected" : "not connected") + ", usableResultCode: " + usableResultCode + ", desc: " + describeResultCode(usableResultCode));
        return connect;
    }

    @Override
    protected boolean isDualWifiActive(Context context) {
        try {
            boolean secondWifiEnable = false;
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            Class WifiManagerClass = Class.forName("android.net.wifi.WifiManager");
            Method method = WifiManagerClass.getMethod("getDualWifiEnabledState");
            method.setAccessible(true);
            secondWifiEnable = ((int) method.invoke(wifiManager)) != 0;
            return secondWifiEnable;
        } catch (Exception exception) {

        }
        return false;
    }

    @Override
    public boolean isDualWifiSupported(Context context) {
        boolean isSupported = false;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            Class WifiManagerClass = Class.forName("android.net.wifi.WifiManager");
            Method method = WifiManagerClass.getMethod("supportDualWifi");
            method.setAccessible(true);
            isSupported = (Boolean) method.invoke(wifiManager);
        } catch (Exception exception) {

        }
        return isSupported;
    }

    @Override
    public int getTransportType(Context context) {
        return getTransportTypeByField( "TRANSPORT_EXTWIFI", 11);
    }
}
