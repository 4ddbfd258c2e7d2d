package app.diag;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * A phone on Wi-Fi whose cellular network (netId 101) is the aux network: the binder's reflected
 * fields (the JDK names FileDescriptor's int "fd"), and a cellular network whose address is the
 * local address the native stand-in reports (set here, so no host interface is needed).
 */
final class AuxNetworkRig {
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
    final Network cellular = ShadowNetwork.newInstance(101);
    final Network defaultNet = ShadowNetwork.newInstance(0);
    final NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.CONNECTED);
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    AuxNetworkRig() throws Exception {
        AppContext.init(app);
        ConfigStore.writeInt(app, "maxLoopTimeout", 3000);
        ConfigStore.writeInt(app, "retryTimes", 1);
        setStatic("netIdField", Network.class.getDeclaredField("netId"));
        Field fd = FileDescriptor.class.getDeclaredField("fd");
        fd.setAccessible(true);
        setStatic("descriptorField", fd);
        setStatic("defaultNetwork", defaultNet);
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        cm.addNetwork(cellular, mobile);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        cm.setNetworkCapabilities(cellular, caps);
        // The native stand-in reports the phone's local address as the cellular one, on any host.
        setLocalIp("10.0.0.2");
        LinkProperties lp = new LinkProperties();
        lp.setInterfaceName("rmnet_data0");
        lp.addLinkAddress(new LinkAddress(InetAddress.getByName("10.0.0.2"), 24));
        cm.setLinkProperties(cellular, lp);
    }

    /**
     * Leaves the binder's reflected fields unset again for the tests that follow in this sandbox.
     */
    void close() throws Exception {
        worker.shutdownNow();
        for (String name : new String[]{"netIdField", "descriptorField", "defaultNetwork"}) {
            setStatic(name, null);
        }
        setLocalIp(null);
    }

    private static void setLocalIp(String ip) throws Exception {
        Field f = Class.forName("com.melvatia.sdk.base.jni.NativeSockets").getDeclaredField("localIp");
        f.setAccessible(true);
        f.set(null, ip);
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field f = BaseNetworkBinder.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Runs the call on a worker, answers the network request it makes with the cellular network,
     * and returns the call's result.
     */
    <T> T whileAvailable(Callable<T> call) throws Exception {
        Future<T> result = worker.submit(call);
        for (int i = 0; i < 300 && !result.isDone(); i++) {
            for (ConnectivityManager.NetworkCallback cb : new ArrayList<>(cm.getNetworkCallbacks())) {
                if (cb.getClass().getEnclosingClass() == BaseNetworkBinder.class) {
                    cb.onAvailable(cellular);
                }
            }
            Thread.sleep(10);
        }
        return result.get(5, java.util.concurrent.TimeUnit.SECONDS);
    }
}
