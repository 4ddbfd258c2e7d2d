/*
 * Prepares a secondary ("aux") network and binds native socket descriptors to it through
 * Network.bindSocket. getMode runs a chain of gate checks, then requestAuxNetwork registers a
 * callback and waits for a nonzero netId, and checkLocalIps compares the local IPs seen with and
 * without that binding; getFlags and getLatency then open a probe socket and run
 * TunnelInfo.connect over it. Bound descriptors are tracked in boundFds so the callback can move
 * them when the network changes or is lost, and setTimeout returns a descriptor to defaultNetwork.
 * The reflected fields are static and shared by all subclasses, so reflectNetworkFields must
 * succeed before binding can work.
 */
package app.diag;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build.VERSION_CODES;
import android.os.SystemClock;

import com.melvatia.sdk.base.jni.MnaJniWrapper;
import com.melvatia.sdk.base.utils.DeviceInfo.VersionInfo;
import com.melvatia.sdk.base.utils.NetworkInfoUtils;

import java.io.FileDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

abstract class BaseNetworkBinder implements FdReporter {
    /**
     * 0 means no aux network is known; requestAuxNetwork treats a nonzero value as success, and it
     * is written by the network callback while another thread waits on it.
     */
    public volatile int netId = 0;
    private TunnelInfo tunnelInfo = new TunnelInfo();
    /**
     * Filled once by reflectNetworkFields and shared by every instance; bindSocketToNetwork
     * returns -105 while descriptorField is still null.
     */
    private static Field netIdField;
    private static Field descriptorField;
    private static Network defaultNetwork;
    /**
     * Stays -1 until an unregister actually happens, so the first request is never treated as
     * following a recent unregister.
     */
    private long lastUnregisterMillis = -1;
    private ConnectivityManager.NetworkCallback netCallback = null;
    /**
     * Maps each bound fd to the netId current when it was bound; onLost keeps the entries so
     * rebindAll can move them once a new netId arrives.
     */
    private Map<Integer, Integer> boundFds = new ConcurrentHashMap<Integer, Integer>();
    private volatile Network boundNetwork = null;
    /**
     * -1 until requestAuxNetwork has been timed, so it stays -1 when getMode fails at an earlier
     * check.
     */
    private volatile long prepareCostMs = -1;

    public abstract boolean isAuxConnected(Context context);

    public abstract boolean isAuxEnabled(Context context);

    public abstract boolean isAuxSupported(Context context);

    public abstract String getDtIpForAux(Context context);


    /**
     * Called before and inside every request attempt: it forgets the network, returns tracked fds
     * to defaultNetwork, empties the map and drops the previous callback.
     */
    @Override
    public void start(Context context) {
        netId = 0;
        boundNetwork = null;
        resetBindings(context);
    }

    /**
     * Example with getTimeout() = 3 and bindNetType = 40312: 40312 % 100 = 12 misses, 403 % 100 =
     * 3 matches, so true; zero or a value with no matching group gives false.
     */
    @Override
    public boolean isEnabled(int bindNetType) {
        boolean enabled = false;
        int controlType = getTimeout();
        int count = 5;
        // Checks up to five two-digit groups of the bind type
        do {
            if (bindNetType % 100 == controlType) {
                enabled = true;
                break;
            }
            bindNetType /= 100;
        } while (bindNetType != 0 && --count > 0);
        return enabled;
    }

    /**
     * The fd is recorded even when binding fails, so later rebinds and unbinds still cover it.
     */
    @Override
    public int setLevel(int fdBinder) {
        int ret = bindSocketToNetwork(fdBinder, boundNetwork);
        boundFds.put(fdBinder, netId);
        Logger.i(getLabel() + ":::NetworkBinding bindFdToNetid fd:" + fdBinder + ", mNetId:" + netId + ", res:" + ret);
        return ret;
    }

    @Override
    public int getRetryCount(Context context) {
        return -1;
    }

    /**
     * Returns the code of the first failed check (-103, -105, -111, -115, -102, -112, -113, -114
     * in that order), -104 if no aux network arrives, checkLocalIps' code, -109 on any throwable,
     * or 0.
     */
    @Override
    public int getMode(Context context) {
        prepareCostMs = -1;
        try {
            if (VersionInfo.sdkInt < VERSION_CODES.M) {
                Logger.w(getLabel() + ":::NetworkBinding prepareNetwork failed for system version low");
                return -103;
            }
            if (!reflectNetworkFields()) {
                Logger.w(getLabel() + ":::NetworkBinding prepareNetwork failed for reflect failed");
                return -105;
            }
            if (!isUserAllowed(context)) {
                Logger.w(getLabel() + ":::NetworkBinding prepareNetwork failed for user not allow");
                return -111;
            }

            if (!isBindTypeEnabled()) {
                Logger.w(getLabel() + ":::NetworkBinding prepareNetwork failed for bindNetType not enable by control");
                return -115;
            }

            if (!isSupported(NetworkInfoUtils.getCurrentNetworkType(context))) {
                Logger.w(getLabel() + ":::NetworkBinding prepareNetwork failed for main tunnel not exist");
                return -102;
            }


            if (!isAuxSupported(context)) {
                Logger.w(getLabel() + ":::NetworkBinding prepareNetwork failed for aux tunnel not support");
                return -112;
            }
            if (!isAuxEnabled(context)) {
                Logger.w(getLabel() + ":::NetworkBinding prepareNetwork failed for aux tunnel not enable");
                return -113;
            }

            if (!isAuxConnected(context)) {
                Logger.w(getLabel() + ":::NetworkBinding prepareNetwork failed for aux tunnel not connect");
                return -114;
            }

            // The cost is measured on both branches so getTimestamp reports it even on failure.
            long startTime = SystemClock.elapsedRealtime();
            if (requestAuxNetwork(context)) {
                prepareCostMs = SystemClock.elapsedRealtime() - startTime;
                int checkRet = checkLocalIps(context);
                if (checkRet == 0) {
                    Logger.i(getLabel() + ":::NetworkBinding prepare success use time:" + prepareCostMs);
                    return 0;
                } else {
                    Logger.w(getLabel() + ":::NetworkBinding prepare failed for check local ips use time:" + prepareCostMs);
                    return checkRet;
                }

            } else {
                prepareCostMs = SystemClock.elapsedRealtime() - startTime;
                Logger.w(getLabel() + ":::NetworkBinding prepare for request failed use time:" + prepareCostMs);
                return -104;
            }

        } catch (Throwable e) {
            Logger.e(getLabel() + ":::NetworkBinding prepare exception:" + e.getMessage());
            return -109;
        }


    }

    @Override
    public long getTimestamp() {
        return prepareCostMs;
    }

    @Override
    public String getDescription() {
        return tunnelInfo.description;
    }

    /**
     * Returns 0 only when every tracked fd binds, including when the map is empty; synchronized
     * with the other bulk binders so they do not interleave.
     */
    private synchronized int rebindAll(Network network) {
        boolean allSuccess = true;
        for (Integer fdBinder : boundFds.keySet()) {
            boolean bindState = bindSocketToNetwork(fdBinder, network) == 0;
            Logger.i(getLabel() + ":::NetworkBinding bindAllToNetwork fd:" + fdBinder + ", mNetId:" + netId + ", res:" + bindState);
            allSuccess = allSuccess && bindState;
        }
        return allSuccess ? 0 : -1;
    }

    /**
     * Binding to defaultNetwork undoes setLevel, and the fd leaves the map so later rebinds skip
     * it.
     */
    @Override
    public int setTimeout(int fdBinder) {
        int ret = bindSocketToNetwork(fdBinder, defaultNetwork);
        Logger.i(getLabel() + ":::NetworkBinding unbindFd fd:" + fdBinder + ", res:" + ret);
        boundFds.remove(fdBinder);
        return ret;
    }

    /**
     * A custom entity (-110) or a reset flag (-101) stops before any network work; otherwise
     * preparation must return 0 before getLatency runs.
     */
    @Override
    public int getFlags(Context context, boolean isCustomEntity, boolean resetFlag, boolean saveCell) {
        int ret;
        if (isCustomEntity) {
            ret = -110;
        } else if (resetFlag) {
            ret = -101;
        } else {
            ret = getMode(context);
            if (ret == 0) {
                ret = getLatency(context, saveCell);
            }
        }
        return ret;
    }

    @Override
    public int getStatus() {
        return tunnelInfo.status;
    }

    @Override
    public Network getNetwork() {
        return boundNetwork;
    }

    /**
     * A gateway IP that is valid for the current NAT type in QosState wins over the tunnel's own
     * level.
     */
    @Override
    public int getLevel() {
        if (IpUtils.isValidNatIp(QosState.gatewayIp, QosState.natType)) {
            return QosState.natType;
        }
        return tunnelInfo.level;
    }

    /**
     * Empty hosts pass through unchanged; others are resolved on the current netId, which is 0
     * when no aux network is bound.
     */
    @Override
    public String getRoute(String host){
        if (IpUtils.isEmptyIp(host)){
            return host;
        }
        return IpUtils.resolveWithNetId(host, netId);
    }

    /**
     * The order of checks sets the code: 0 unsupported, 1 disabled, -1 main network type
     * unsupported, 2 disconnected, 3 ready, so a disabled aux gives 1 even when the main network
     * is unsupported.
     */
    @Override
    public int getCount(Context context){
        boolean auxSupported = isAuxSupported(context);
        if (!auxSupported) return 0;

        boolean auxEnabled = isAuxEnabled(context);
        if (!auxEnabled) return 1;
        boolean mainEnabled = isSupported(NetworkInfoUtils.getCurrentNetworkType(context));
        if (!mainEnabled) return -1;

        boolean auxConnected = isAuxConnected(context);
        if (!auxConnected) return 2;

        return 3;
    }

    /**
     * Returns 0 on success, -105 before reflection, -103 below M or with a null network, and -1
     * for fd ≤ 0 or when binding throws.
     */
    private int bindSocketToNetwork(int fdBinder, Network network) {
        if (descriptorField == null) return -105;
        try {
            if (fdBinder > 0) {
                if ((VersionInfo.sdkInt >= VERSION_CODES.M) && network != null) {
                    FileDescriptor fd = new FileDescriptor();
                    // A fresh FileDescriptor is pointed at the raw int so the platform bindSocket
                    // API can act on a descriptor opened in native code.
                    descriptorField.setInt(fd, fdBinder);
                    network.bindSocket(fd);
                    return 0;
                } else {
                    return -103;
                }
            } else {
                Logger.e(getLabel() + ":::NetworkBinding fd:" + fdBinder + ", bindSocketToNetwork fd less than 1");
                return -1;
            }
        } catch (Exception e) {
            Logger.e(getLabel() + ":::NetworkBinding fd:" + fdBinder + ", bindSocketToNetwork:" + network + ", exception:" + e.getMessage());
        }
        return -1;
    }

    @Override
    public String getAddress() {
        if (IpUtils.isValidNatIp(QosState.gatewayIp, QosState.natType)) {
            return QosState.gatewayIp;
        }
        return tunnelInfo.address;
    }

    /**
     * Each attempt re-registers a callback and waits up to maxTimeOut for it to set netId; on
     * success the callback stays registered so onLost and later onAvailable calls can keep moving
     * fds.
     */
    private boolean requestAuxNetwork(final Context context) {
        if (context == null) {
            return false;
        }
        if (VersionInfo.sdkInt >= VERSION_CODES.M) {
            try {
                start(context);

                final int maxOneLoopTimeout = NetworkNames.getMaxLoopTimeout();
                int maxTimeOut = maxOneLoopTimeout > 0 ? maxOneLoopTimeout : 60000;

                int retryTime = NetworkNames.getRetryTimes();
                int reqRetryTime = retryTime > 0 ? retryTime : 2;
                // Example: configured retries 1 and an unregister 500 ms ago gives two attempts,
                // because a request right after an unregister may need another try; configured
                // retries 0 already default to 2.
                if (System.currentTimeMillis() - lastUnregisterMillis < 2000 && retryTime < 2) {
                    reqRetryTime = 2;
                }
                Logger.i(getLabel() + ":::NetworkBinding retryTime:" + reqRetryTime + ", maxOneLoopTimeout:" + maxTimeOut);

                do {
                    // start runs every loop, so a stale callback from the previous attempt is
                    // unregistered before the next one is requested.
                    start(context);
                    final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                    final CountDownLatch latch = new CountDownLatch(1);

                    netCallback = new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            super.onAvailable(network);
                            // Networks the subclass does not accept as aux are ignored, leaving
                            // netId and the latch untouched.
                            if (!checkAuxNetwork(AppContext.getContext(), network)) {
                                Logger.i(getLabel() + ":::NetworkBinding  checkAuxNetwork failed");
                                return;
                            }
                            int preNetId = netId;
                            int newNetId = getNetId(network);
                            if (netId != newNetId) {
                                netId = newNetId;
                                boundNetwork = network;
                            }
                            Logger.i(getLabel() + ":::NetworkBinding preNetId:" + preNetId + ", mNetId = " + netId);

                            // Only a real change to a nonzero netId moves the tracked fds, so a
                            // repeated onAvailable for the same network does not rebind.
                            if (preNetId != newNetId && newNetId != 0) {
                                Logger.i(getLabel() + ":::NetworkBinding rebindAll, preNetId:" + preNetId + ", newNetId:" + newNetId);
                                rebindAll(network);
                            }

                            try {
                                // The waiting thread is released only once a usable netId exists.
                                if (netId != 0) {
                                    latch.countDown();
                                }
                            } catch (Exception e) {
                                Logger.e(getLabel() + ":::NetworkBinding latch countDown exception:" + e.getMessage());
                            }
                        }

                        @Override
                        public void onLost(Network network) {
                            super.onLost(network);
                            if (!checkAuxNetwork(AppContext.getContext(), network)) {
                                Logger.i(getLabel() + ":::NetworkBinding onLost checkAuxNetwork failed");
                                return;
                            }
                            // Fds go back to defaultNetwork but stay in the map, so a later
                            // onAvailable with a new netId can rebind them.
                            netId = 0;
                            boundNetwork = null;
                            unbindAllFds();
                            Logger.i(getLabel() + ":::NetworkBinding prepareNetwork NetworkBinding onLost");

                        }
                    };

                    if (connectivityManager != null) {
                        boolean res = requestCallback(context, netCallback);

                        Logger.i(getLabel() + ":::NetworkBinding callback request, res:" + res);
                        try {

                            // A failed registration still waits 100 ms, giving a callback that was
                            // already delivered a moment to set netId.
                            if (res) {
                                latch.await(maxTimeOut, TimeUnit.MILLISECONDS);
                            } else {
                                latch.await(100, TimeUnit.MILLISECONDS);
                            }

                        } catch (Exception e) {
                            Logger.e(getLabel() + ":::NetworkBinding latch wait exception:" + e.getMessage());
                        }
                        if (netId != 0) {
                            Logger.i(getLabel() + ":::NetworkBinding callback get netid:" + netId);
                            return true;
                        }
                    }

                } while (--reqRetryTime > 0);

                Logger.i(getLabel() + ":::NetworkBinding callback has no response");
                releaseCallback(context);
                return false;
            } catch (Exception e) {
                Logger.e(getLabel() + ":::NetworkBinding request exception:" + e.getMessage());
                releaseCallback(context);
            }
        }
        return false;
    }

    /**
     * Builds a request needing the internet capability on the given transport; subclasses can call
     * it from requestCallback, and it returns false below M without requesting.
     */
    protected boolean requestNetwork2(int networkType, Context context, ConnectivityManager.NetworkCallback callback) {
        if (VersionInfo.sdkInt >= VERSION_CODES.M) {
            NetworkRequest request = new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .addTransportType(networkType)
                    .build();
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.requestNetwork(request, callback);
            return true;
        } else {
            Logger.d(getLabel() + ":::requestNetwork SDK version " + VersionInfo.sdkInt + " too low.");
            return false;
        }
    }

    public abstract boolean requestCallback(Context context, ConnectivityManager.NetworkCallback callback);

    public abstract boolean checkAuxNetwork(Context context, Network network);

    public abstract boolean unregisterCallback(Context context, ConnectivityManager.NetworkCallback callback);

    /**
     * Returns true on M+ even when callback is null; the unregister time is recorded only when a
     * callback was actually unregistered.
     */
    protected boolean unregisterNetworkCallback(Context context, ConnectivityManager.NetworkCallback callback) {
        if (context == null) {
            return false;
        }
        if (VersionInfo.sdkInt >= VERSION_CODES.M) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (callback != null && connectivityManager != null) {
                    connectivityManager.unregisterNetworkCallback(callback);
                    lastUnregisterMillis = System.currentTimeMillis();
                    Logger.d(getLabel() + ":::NetworkBinding callback unregistered");
                }
                return true;
            } catch (Exception e) {
                Logger.e(getLabel() + ":::NetworkBinding unregisterNetworkCallback exception:" + e.getMessage());
            }
        }
        return false;
    }

    /**
     * Unlike unbindAllFds this also empties the map, so nothing is rebound afterwards.
     */
    private synchronized int unbindAllAndClear() {
        int result = unbindAllFds();
        boundFds.clear();
        Logger.i(getLabel() + ":::NetworkBinding unbindAll clear map");
        return result;
    }

    private void resetBindings(Context context) {
        if (VersionInfo.sdkInt >= VERSION_CODES.M) {
            unbindAllAndClear();
            releaseCallback(context);
        }
    }

    /**
     * Returns 0 only if every fd returns to defaultNetwork; the map is left as it is.
     */
    private synchronized int unbindAllFds() {
        boolean allSuccess = true;
        for (Integer fd : boundFds.keySet()) {
            boolean success = bindSocketToNetwork(fd, defaultNetwork) == 0;
            Logger.i(getLabel() + ":::NetworkBinding unbindAll Not ClearFromMap fd:" + fd + ", res:" + success);
            allSuccess = allSuccess && success;
        }
        return allSuccess ? 0 : -1;
    }

    /**
     * netCallback is cleared in finally, so a throwing unregister still leaves no callback held; a
     * null context leaves it in place.
     */
    private void releaseCallback(Context context) {
        if (context != null) {
            try {
                unregisterCallback(context, netCallback);
            } catch (Exception e) {
                Logger.e(getLabel() + ":::NetworkBinding unregisterNetworkCallback exception:" + e.getMessage());
            } finally {
                netCallback = null;
            }
        }
    }

    /**
     * 0 doubles as the failure value, which every caller treats as no network.
     */
    private int getNetId(Object network) {
        if (netIdField == null) return 0;
        try {
            return netIdField.getInt(network);
        } catch (Exception e) {
            Logger.e(getLabel() + ":::NetworkBinding getNetId exception:" + e.getMessage());
        }
        return 0;
    }

    /**
     * Binds one of two native fds to the aux network, reads the local IPs from both, and each
     * return path unbinds the aux fd and closes both fds; both fds must be positive or it returns
     * -106.
     */
    private int checkLocalIps(Context context) {
        int nativeFd = MnaJniWrapper.getFd(0);
        int auxFd = MnaJniWrapper.getFd(0);
        if (auxFd > 0 && nativeFd > 0) {
            int bindResult = setLevel(auxFd);
            if (bindResult != 0) {
                setTimeout(auxFd);
                MnaJniWrapper.closeFd(auxFd);
                MnaJniWrapper.closeFd(nativeFd);
                return -107;
            }
            String localIps = MnaJniWrapper.detectLocalIps(nativeFd, -1);
            String bindLocalIps = MnaJniWrapper.detectLocalIps(auxFd, -1);
            String targetAuxLocalIp = getDtIpForAux(context);

            Logger.i(getLabel() + ":::NetworkBinding checkLocalIps, localIps:" + localIps + ", bindLocalIps:" + bindLocalIps + ", targetAuxLocalIp:" + targetAuxLocalIp);
            // Both results must split on ";" into at least two parts, with the first part taken as
            // the local IP; otherwise -119.
            String[] mainIpArray = localIps.split(";");
            String[] auxIpArray = bindLocalIps.split(";");
            if (mainIpArray.length >= 2 && auxIpArray.length >= 2) {
                String mainLocalIp = mainIpArray[0];
                String auxLocalIp = auxIpArray[0];
                if (mainLocalIp.equals(auxLocalIp) && !auxLocalIp.equals(targetAuxLocalIp)) {
                    setTimeout(auxFd);
                    MnaJniWrapper.closeFd(auxFd);
                    MnaJniWrapper.closeFd(nativeFd);
                    Logger.w(getLabel() + ":::NetworkBinding checkLocalIps failed, mainLocalIp equals auxLocalIp and not equals targetAuxLocalIp");
                    return -120;
                }
                setTimeout(auxFd);
                MnaJniWrapper.closeFd(auxFd);
                MnaJniWrapper.closeFd(nativeFd);
                Logger.i(getLabel() + ":::NetworkBinding checkLocalIps success");
                return 0;
            } else {
                setTimeout(auxFd);
                MnaJniWrapper.closeFd(auxFd);
                MnaJniWrapper.closeFd(nativeFd);
                Logger.w(getLabel() + ":::NetworkBinding checkLocalIps failed, mainIpArray or auxIpArray length < 2");
                return -119;
            }
        } else {
            // Only the fd that was actually opened is closed.
            if (auxFd > 0) {
                MnaJniWrapper.closeFd(auxFd);
            }
            if (nativeFd > 0) {
                MnaJniWrapper.closeFd(nativeFd);
            }
            return -106;
        }
    }

    /**
     * The enabled list from NetworkNames must contain the decimal string of getTimeout().
     */
    private boolean isBindTypeEnabled() {
        String bindNetType = String.valueOf(getTimeout());
        return NetworkNames.getEnabledBindTypes().contains(bindNetType);
    }

    /**
     * Needs both the QosState switch for this type and a non-negative retryLimit.
     */
    public boolean isUserAllowed(Context context) {
        return QosState.getSwitch(getTimeout()) && QosState.retryLimit >= 0;
    }

    /**
     * Results are cached in static fields, so after all three are set later calls return true at
     * once; below M or on any reflection failure it returns false.
     */
    private boolean reflectNetworkFields() {
        if (netIdField != null && descriptorField != null && defaultNetwork != null) {
            return true;
        }
        int sdkInt = VersionInfo.sdkInt;
        if (sdkInt >= VERSION_CODES.M) {
            try {
                netIdField = Network.class.getDeclaredField("netId");
                netIdField.setAccessible(true);
                descriptorField = FileDescriptor.class.getDeclaredField("descriptor");
                descriptorField.setAccessible(true);

                // Network that sockets are bound to when they are unbound
                if (sdkInt < VERSION_CODES.P) {
                    Constructor<Network> constructor = Network.class.getDeclaredConstructor(new Class[]{int.class});
                    constructor.setAccessible(true);
                    defaultNetwork = constructor.newInstance(0);
                } else {
                    // P+ builds the fallback network from a fixed handle through a public factory
                    // instead of the hidden constructor.
                    defaultNetwork = Network.fromNetworkHandle(3405697037L);
                }
                return true;
            } catch (Exception e) {
                Logger.e(getLabel() + ":::NetworkBinding reflect exception:" + e.getMessage());
                return false;
            }

        }
        return false;
    }

    /**
     * Codes from checkLocalIps pass through, -106 if the probe fd cannot be opened, -107 if it
     * cannot be bound, else TunnelInfo.connect's result.
     */
    @Override
    public int getLatency(Context context, boolean saveCell) {
        int ret = checkLocalIps(context);
        if (ret != 0) {
            return ret;
        }
        int fdBinder = MnaJniWrapper.getTcpV6Fd(3000);
        if (fdBinder <= 0) {
            return -106;
        }
        ret = setLevel(fdBinder);
        if (ret != 0) {
            setTimeout(fdBinder);
            MnaJniWrapper.closeFd(fdBinder);
            return -107;
        }

        // A fresh TunnelInfo replaces the old one, so getStatus, getAddress and getHistory then
        // reflect this probe.
        tunnelInfo = new TunnelInfo();
        ret = tunnelInfo.connect(context, fdBinder, netId);

        // With saveCell and success, the first IP of a non-empty list becomes the mobile VIP and
        // the whole list is added as hook IPs.
        if (saveCell && (ret == 0)) {
            List history = tunnelInfo.ipList;
            if (history != null && history.size() > 0) {
                MnaJniWrapper.setMobileVip((String) tunnelInfo.ipList.get(0));
                MnaJniWrapper.addHookIps((String[]) tunnelInfo.ipList.toArray(new String[0]));
            }
        }
        // The probe fd is unbound and closed after connect whatever its result.
        setTimeout(fdBinder);
        MnaJniWrapper.closeFd(fdBinder);

        return ret;
    }

    @Override
    public List getHistory(){
        return tunnelInfo.ipList;
    }
}
