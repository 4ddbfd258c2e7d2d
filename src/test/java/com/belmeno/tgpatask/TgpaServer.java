package com.belmeno.tgpatask;

import android.content.Context;

import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.json.BaseConfig;
import com.belmeno.tgpatask.transceivertool.json.ControlConfig;
import com.belmeno.tgpatask.transceivertool.local.NetworkInfo;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/** Test side of the SDK's servers: HTTPS on 127.0.0.1 with a test certificate the client trusts, a UDP echo socket, and manager reset. */
public final class TgpaServer {
    public static final class Request {
        public String path;
        public byte[] body;
        public Map<String, java.util.List<String>> headers;

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private final HttpsServer server;
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final Map<String, Integer> codes = new ConcurrentHashMap<>();
    private final Map<String, LinkedBlockingQueue<Request>> requests = new ConcurrentHashMap<>();
    private final SSLSocketFactory oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private final HostnameVerifier oldVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    private DatagramSocket echo;

    public TgpaServer() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = TgpaServer.class.getResourceAsStream("tgpa-test.p12")) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            Request r = new Request();
            r.path = exchange.getRequestURI().getPath();
            r.headers = exchange.getRequestHeaders();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            r.body = body.toByteArray();
            queue(r.path).add(r);
            String answer = answers.get(r.path);
            byte[] out = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(codes.getOrDefault(r.path, answer == null ? 404 : 200), out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> "127.0.0.1".equals(host));
    }

    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void answer(String path, int code, String body) {
        codes.put(path, code);
        answers.put(path, body);
    }

    private LinkedBlockingQueue<Request> queue(String path) {
        return requests.computeIfAbsent(path, p -> new LinkedBlockingQueue<>());
    }

    /** The next request to path, or null after 10 s. */
    public Request take(String path) throws InterruptedException {
        return queue(path).poll(10, TimeUnit.SECONDS);
    }

    /** Requests to path received so far. */
    public int count(String path) {
        return queue(path).size();
    }

    /** The first report of event whose key (if given) has value, waiting up to 10 s; null if none. */
    public org.json.JSONObject report(String event, String key, String value) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (Request r : queue("/enq/report")) {
                org.json.JSONObject obj = new org.json.JSONObject(r.text());
                if (event.equals(obj.optString("event")) && (key == null || value.equals(obj.optString(key)))) {
                    return obj;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** A UDP echo socket on 127.0.0.1; returns its port. */
    public int startEcho() throws Exception {
        echo = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            byte[] buf = new byte[65535];
            try {
                while (true) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    echo.receive(p);
                    echo.send(new DatagramPacket(p.getData(), p.getLength(), p.getSocketAddress()));
                }
            } catch (Exception ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
        return echo.getLocalPort();
    }

    public void stop() {
        server.stop(0);
        if (echo != null) {
            echo.close();
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
        HttpsURLConnection.setDefaultHostnameVerifier(oldVerifier);
    }

    public static File writeFile(Context context, String relative, String text) throws Exception {
        File file = new File(FileUtil.getExFileDir(context), relative);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** Puts the singleton back to its never-initialised state (it outlives tests in one sandbox). */
    public static void resetManager() throws Exception {
        TransceiverManager tm = TransceiverManager.getInstance();
        Thread running = (Thread) get(tm, "mThread");
        set(tm, "runningFlag", false);
        if (running != null) {
            running.join(10000);
        }
        set(tm, "mThread", null);
        set(tm, "mContext", null);
        set(tm, "hasInitInnerModule", false);
        set(tm, "controlConfig", new ControlConfig());
        set(tm, "baseConfig", new BaseConfig());
        set(tm, "taskList", new ArrayList<>());
        set(tm, "pingMonitorInstance", null);
        tm.signalPipeCallback = null;
        tm.lastQueryTaskCloudTime = 0;
        tm.openid = "";
        tm.xid = "";
        NetworkInfo.icmpAvailable = false;
        NetworkInfo.lossDetectAvailable = false;
    }

    /** Resets the manager, starts a server and inits the SDK with openid-1 and the given control file. */
    public static TgpaServer initWithControl(Context context, String control) throws Exception {
        resetManager();
        TgpaServer server = new TgpaServer();
        writeFile(context, ConfigConsts.CLOUDCONTROLFILE, control);
        TransceiverManager.getInstance().init("openid-1", server.host(), context);
        return server;
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<TNetCommandTask> taskList() throws Exception {
        return (ArrayList<TNetCommandTask>) get(TransceiverManager.getInstance(), "taskList");
    }

    public static Object get(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
