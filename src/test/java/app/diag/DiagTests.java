package app.diag;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.melvatia.sdk.base.jni.MnaJniWrapper;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import report.ReportSink;

/**
 * Settings, network state, loopback servers and bounded waits shared by the diagnosis tests.
 */
final class DiagTests {
    private DiagTests() {
    }

    /** The SDK's context set up, sent reports and engine messages forgotten. */
    static Context start() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AppContext.init(ctx);
        Field sent = ReportSink.class.getDeclaredField("sent");
        sent.setAccessible(true);
        ((List<?>) sent.get(null)).clear();
        MnaJniWrapper.unityMessages.clear();
        return ctx;
    }

    static void set(String key, int value) {
        ConfigStore.writeInt(AppContext.getContext(), key, value);
    }

    static void set(String key, String value) {
        ConfigStore.writeString(AppContext.getContext(), key, value);
    }

    /** The active network: ConnectivityManager.TYPE_WIFI, or TYPE_MOBILE (as LTE). */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
                type == ConnectivityManager.TYPE_MOBILE ? 13 : 0, true, NetworkInfo.State.CONNECTED));
    }

    static List<ReportSink.Event> reports(String name) {
        List<ReportSink.Event> found = new ArrayList<>();
        for (ReportSink.Event event : ReportSink.getSent()) {
            if (event.name.equals(name)) {
                found.add(event);
            }
        }
        return found;
    }

    /** Polls for up to 10 s, running the main (engine) looper between polls. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** UDP server on 127.0.0.1 answering each datagram with answer(datagram); keeps what it got. */
    static final class Udp implements Closeable {
        final DatagramSocket socket;
        final List<String> got = Collections.synchronizedList(new ArrayList<String>());

        Udp(int port, final String reply) throws Exception {
            this(port, text -> reply);
        }

        Udp(int port, final UnaryOperator<String> answer) throws Exception {
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buf = new byte[65535];
                    while (!socket.isClosed()) {
                        try {
                            DatagramPacket in = new DatagramPacket(buf, buf.length);
                            socket.receive(in);
                            String text = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
                            got.add(text);
                            byte[] out = answer.apply(text).getBytes(StandardCharsets.UTF_8);
                            socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                        } catch (Exception e) {
                            // closed
                        }
                    }
                }
            }, "test-udp");
            thread.setDaemon(true);
            thread.start();
        }

        int port() {
            return socket.getLocalPort();
        }

        @Override
        public void close() {
            socket.close();
        }
    }
}
