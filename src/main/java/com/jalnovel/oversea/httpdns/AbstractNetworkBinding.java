/*
 * Binds sockets, given as raw int descriptors, to one Android Network that a ConnectivityManager
 * callback delivers, and resolves host names on that network's id. prepare runs a fixed chain of
 * checks and returns the code of the first one that fails. The chain ends with acquireNetwork,
 * which registers a callback and waits on a latch until onAvailable records a nonzero netId.
 * Descriptors are tracked in boundFds, so a network change rebinds them all, and onLost or reset
 * rebinds them to fallbackNetwork. Subclasses supply the feature checks, the network filter and
 * the request itself.
 */
package com.jalnovel.oversea.httpdns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.jalnovel.oversea.httpdns.base.log.DnsLog;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

abstract class AbstractNetworkBinding implements BoundNetwork {

    /**
     * Reflective handle on Network's int netId, read by getNetId. It is static, so it is shared by
     * every instance and set by initReflection.
     */
    private static Field netIdField;

    /**
     * FileDescriptor's int field, written so that a plain socket number can be wrapped and passed
     * to Network.bindSocket.
     */
    private static Field descriptorField;

    /**
     * Network built from a fixed handle in initReflection; "unbinding" a socket means binding it
     * to this network instead.
     */
    static private Network fallbackNetwork;

    /**
     * Wall-clock millis of the last successful callback unregistration, or -1 before any.
     * acquireNetwork uses it to choose between one and two attempts.
     */
    private long lastUnbindTime = -1;

    /**
     * Callback currently registered with ConnectivityManager, or null; unregisterCallback nulls it
     * in its finally block.
     */
    private ConnectivityManager.NetworkCallback networkCallback = null;

    /**
     * Keys are socket descriptors and values are the netId current at bind time; the loops read
     * only the keys. A concurrent map lets callback threads iterate while callers put or remove
     * without ConcurrentModificationException.
     */
    private Map boundFds = new ConcurrentHashMap<Integer, Integer>();

    /**
     * 0 means no usable network. It is set in onAvailable and cleared by onLost and reset; it is
     * volatile because callback threads write it.
     */
    public volatile int netId = 0;

    private volatile Network boundNetwork = null;

    @Override
    public int prepare(Context context) {
        if (!initReflection()) {
            return -105;
        }

        if (!checkFeatureB(context)) {
            return -111;
        }
        if (!isAvailable()) {
            return -115;
        }
        // An empty boundFds returns 0 here; if the given network is null, each tracked descriptor
        // fails with -103 and prepare returns -102.
        if (rebindAll(NetworkUtils.b(context)) != 0) {
            return -102;
        }
        if (!checkFeatureQ(context)) {
            return -112;
        }
        if (!checkFeatureO(context)) {
            return -113;
        }
        if (!checkFeatureM(context)) {
            return -114;
        }
        // Blocks the calling thread for up to about 20 s in total (one 20000 ms wait or two 10000
        // ms waits).
        if (!acquireNetwork(context)) {
            return -104;
        }
        return 0;
    }

    public abstract boolean checkFeatureQ(Context context);

    public abstract boolean checkFeatureM(Context context);

    public abstract boolean checkFeatureO(Context context);

    /**
     * Returns true in every case, so prepare never returns -115.
     */
    private boolean isAvailable() {
        return true;
    }

    /**
     * Returns early only when all three statics are set; otherwise it sets all three again. Any
     * exception is logged and makes prepare return -105.
     */
    private boolean initReflection() {
        if (netIdField != null && descriptorField != null && fallbackNetwork != null) {
            return true;
        }
        try {
            netIdField = Network.class.getDeclaredField("netId");
            netIdField.setAccessible(true);
            descriptorField = FileDescriptor.class.getDeclaredField("descriptor");
            descriptorField.setAccessible(true);
            fallbackNetwork = Network.fromNetworkHandle(0xcafed00dL);
        } catch (Exception e) {
            DnsLog.e(getTag() + ":::NetworkBinding reflect exception:" + e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public int unbindFd(int sock) {
        int result = bindSocketToNetwork(sock, fallbackNetwork);
        DnsLog.i(getTag() + ":::NetworkBinding unbindFd fd:" + sock + ", res:" + result);
        boundFds.remove(sock);
        return result;
    }

    /**
     * Codes: -105 when reflection never succeeded, -1 for a descriptor below 1 or any exception,
     * -103 for a null network, 0 on success. For example, sock 57 on a non-null network yields a
     * FileDescriptor holding 57, and bindSocket is called on it. The parameter shadows the
     * boundNetwork field.
     */
    private int bindSocketToNetwork(int sock, Network boundNetwork) {
        if (descriptorField == null) {
            return -105;
        }
        try {
            if (sock <= 0) {

                DnsLog.e(getTag() + ":::NetworkBinding fd:" + sock
                        + ", bindSocketToNetwork fd less than 1");
                return -1;
            }
            if (boundNetwork != null) {
                FileDescriptor fd = new FileDescriptor();
                descriptorField.setInt(fd, sock);
                boundNetwork.bindSocket(fd);
            } else {
                return -103;
            }
            return 0;
        } catch (Exception e) {
            DnsLog.e(getTag() + ":::NetworkBinding fd:" + sock
                    + ", bindSocketToNetwork:" + boundNetwork
                    + ", exception:" + e.getMessage());
            return -1;
        }
    }

    /**
     * Same as unbindAllFromMap, but the map is cleared even when some rebinds failed; returns -1
     * if any failed.
     */
    private synchronized int unbindAll() {
        int result = unbindAllFromMap();

        boundFds.clear();
        DnsLog.i(getTag() + ":::NetworkBinding unbindAll clear map");
        return (result);
    }

    /**
     * Leaves the entries in place, so a later rebindAll on a new network can reattach the same
     * descriptors. Each bind runs before the && check, so a failure does not skip later
     * descriptors: with {5, 9}, if 5 fails, 9 is still rebound and -1 is returned.
     */
    private synchronized int unbindAllFromMap() {
        boolean result = true;
        Iterator it = boundFds.keySet().iterator();

        while (it.hasNext()) {
            int fd = (int) it.next();
            boolean isSuccess = bindSocketToNetwork(fd, fallbackNetwork) == 0;
            DnsLog.i(getTag() + ":::NetworkBinding unbindAll Not ClearFromMap fd:" + fd + ", res:" + isSuccess);
            result = result && isSuccess;
        }

        if (!result) {
            return -1;
        }
        return (0);
    }

    /**
     * Binds every tracked descriptor to the given network; an empty map yields 0.
     */
    private synchronized int rebindAll(Network networkTobind) {
        boolean result = true;
        Iterator it = boundFds.keySet().iterator();

        while (it.hasNext()) {
            int fd = (int) it.next();
            boolean isSuccess = bindSocketToNetwork(fd, networkTobind) == 0;
            DnsLog.i(getTag() + ":::NetworkBinding bindAllToNetwork fd:" + fd + ", mNetId:" + netId + ", res:" + isSuccess);
            result = result && isSuccess;
        }

        if (!result) {
            return -1;
        }
        return (0);
    }

    @Override
    public int bindFdToNetId(int sock) {
        int result = bindSocketToNetwork(sock, boundNetwork);
        boundFds.put(sock, netId);

        DnsLog.d(getTag() + ":::NetworkBinding bindFdToNetid fd:" + sock
                + ", mNetId:" + netId + ", res:" + result);

        return result;
    }

    /**
     * Reads a Network's netId by reflection. It returns 0 when the field is missing or unreadable,
     * and onAvailable treats 0 as no network, so the latch is not released.
     */
    private int getNetId(Object netId) {
        if (netIdField == null) {
            return 0;
        }
        try {
            return (int) netIdField.getInt(netId);
        } catch (Exception e) {
            DnsLog.e(getTag() + ":::NetworkBinding getNetId exception:" + e.getMessage());
            return 0;
        }
    }

    @Override
    public String[] resolveAllOnNetwork(String host) {
        final InetAddress[] addresses;
        InetAddress[] buffer = null;
        if (AppUtils.d(host)) {
            return new String[]{host};
        } else {
            try {
                if (netId > 0) {
                    Class[] args = new Class[2];
                    args[0] = String.class;
                    args[1] = int.class;
                    Method method = InetAddress.class.getMethod(
                            "getAllByNameOnNet", args);
                    buffer = (InetAddress[]) method.invoke(null, host, netId);
                }
            } catch (Throwable t) {
                DnsLog.d("dns exception:" + t.getMessage());
            }
            // With netId 0 or a failed call, the result is a zero-length array rather than null.
            addresses = buffer == null ? new InetAddress[0] : buffer;
        }
        String[] results = new String[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            results[i] = addresses[i].getHostAddress();
            DnsLog.d("dns resolve:" + host
                    + " to " + addresses[i].getHostAddress());
        }
        return results;
    }

    @Override
    public Network getNetwork() {
        return boundNetwork;
    }

    /**
     * Returns true once some attempt ends with a nonzero netId. A null context, every attempt
     * timing out, or any exception gives false.
     */
    private boolean acquireNetwork(final Context context) {
        if (context == null) {
            return false;
        }
        final Context appContext = context.getApplicationContext();
        try {
            // reset unregisters any earlier callback and stamps lastUnbindTime, so a previously
            // registered callback always leads to two attempts below.
            reset(context);
            // retry twice when the callback was unregistered less than 2s ago
            final int retryTime = System.currentTimeMillis() - lastUnbindTime < 2000 ? 2 : 1;
            // Integer division splits the 20000 ms budget evenly: 20000 for one attempt, 10000
            // each for two.
            int maxOneLoopTimeout = (int) (20000 / retryTime);
            DnsLog.i(getTag() + ":::NetworkBinding retryTime:" + retryTime + ",maxOneLoopTimeout:" + maxOneLoopTimeout);
            for (int i = retryTime; i > 0; i--) {
                // Unregisters the previous attempt's callback and clears boundFds before a new
                // callback is registered.
                reset(context);
                final ConnectivityManager connectivityManager =
                        (ConnectivityManager) context
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                // A fresh latch per attempt; only this attempt's callback can release it.
                final CountDownLatch latch = new CountDownLatch(1);
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        if (checkAuxNetwork(appContext, network)) {
                            int preNetId = netId;

                            int newNetId = getNetId(network);

                            // A repeated onAvailable for the same id leaves the cache and bindings
                            // alone but still releases the latch.
                            if (netId != newNetId) {
                                netId = newNetId;
                                boundNetwork = network;
                                HttpDnsCache.clearCache();
                            }

                            DnsLog.i(getTag() + ":::NetworkBinding preNetId:" + preNetId
                                    + ", mNetId = "
                                    + netId
                                    + ", transportType:"
                                    + 0);
                            // Example: preNetId 0 and newNetId 101 rebinds every tracked socket;
                            // 101 to 101 does nothing.
                            if (preNetId != newNetId && newNetId != 0) {
                                DnsLog.i(getTag() + ":::NetworkBinding rebindAll, preNetId:" + preNetId
                                        + ", newNetId:" + newNetId);
                                rebindAll(network);
                            }
                        } else {
                            DnsLog.i(getTag() + ":::NetworkBinding  checkAuxNetwork failed");
                            return;
                        }

                        try {
                            // Releasing only on a nonzero id makes an unreadable id (0) run the
                            // wait to its timeout; counting down an already released latch has no
                            // effect.
                            if (netId != 0) {
                                latch.countDown();
                            }
                        } catch (Exception e) {
                            DnsLog.e(getTag() + ":::NetworkBinding latch countDown exception:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        if (!checkAuxNetwork(context.getApplicationContext(), network)) {
                            DnsLog.i(getTag() + ":::NetworkBinding onLost checkAuxNetwork failed");
                            return;
                        }

                        netId = 0;
                        boundNetwork = null;
                        HttpDnsCache.clearCache();
                        unbindAllFromMap();
                        DnsLog.i(getTag() + ":::NetworkBinding prepareNetwork NetworkBinding onLost");
                    }
                };
                // With no ConnectivityManager the attempt is skipped without waiting.
                if (connectivityManager != null) {
                    // The request result is only logged; the wait happens either way.
                    boolean requestResult = requestNetworkCallback(context, networkCallback);
                    DnsLog.i(getTag() + ":::NetworkBinding callback request, res:" + requestResult);
                    try {
                        // Returns on countdown or timeout; an interrupt is logged and the netId
                        // check still runs.
                        latch.await(maxOneLoopTimeout, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                        DnsLog.e(getTag() + ":::NetworkBinding latch wait exception:" + e.getMessage());
                    }

                    // Success is judged by netId, not by await's return value, so an id set just
                    // after the timeout still counts.
                    if (netId != 0) {
                        DnsLog.i(getTag() + ":::NetworkBinding callback get netid:" + netId);
                        return true;
                    }
                }

            }
            // After the last attempt its callback stays registered, so a late onAvailable can
            // still set netId.
            DnsLog.i(getTag() + ":::NetworkBinding callback has no response");
        } catch (Exception e) {
            DnsLog.e(getTag() + ":::NetworkBinding request exception:" + e.getMessage());
        }
        return false;
    }

    /**
     * Clears netId and boundNetwork, rebinds tracked sockets to fallbackNetwork, empties the map
     * and unregisters the callback.
     */
    public void reset(Context context) {
        netId = 0;
        boundNetwork = null;
        resetBinding(context);
    }

    private void resetBinding(Context context) {
        // Sockets are moved to fallbackNetwork before the callback is removed.
        unbindAll();
        unregisterCallback(context);
    }

    private void unregisterCallback(Context context) {
        // With a null context this returns before the try, so networkCallback keeps its value.
        if (context == null) {
            return;
        }

        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (networkCallback != null && connectivityManager != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
                // The timestamp is updated only after a successful unregister, while the finally
                // block nulls the callback even when unregister throws.
                lastUnbindTime = System.currentTimeMillis();
                DnsLog.d(getTag() + ":::NetworkBinding callback unregistered");
            }
        } catch (Exception e) {
            DnsLog.e(getTag() + ":::NetworkBinding unregisterNetworkCallback exception:" + e.getMessage());
        } finally {
            networkCallback = null;
        }
    }

    /**
     * Filter deciding which callback networks onAvailable and onLost act on.
     */
    public abstract boolean checkAuxNetwork(Context context, Network network);

    /**
     * Must register networkCallback so that onAvailable can fire; the returned flag is only
     * logged.
     */
    public abstract boolean requestNetworkCallback(Context context, ConnectivityManager.NetworkCallback networkCallback);

    /**
     * Helper for subclasses: requests a network with internet capability on the given
     * NetworkCapabilities transport type and always returns true.
     */
    protected boolean requestTransportNetwork(int networkType, Context context, ConnectivityManager.NetworkCallback callback) {
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(networkType).build();
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.requestNetwork(request, callback);
        return true;
    }

}
