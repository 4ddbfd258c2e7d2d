package com.jalnovel.oversea.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;


import com.jalnovel.oversea.httpdns.core.ConnectivityChangeReceiver;
import com.jalnovel.oversea.httpdns.core.HttpDnsManager;
import com.jalnovel.oversea.httpdns.core.config.ConfigManager;
import com.jalnovel.oversea.httpdns.core.config.HttpUrlConfigs;
import com.jalnovel.oversea.httpdns.base.report.IReporter;
import com.jalnovel.oversea.httpdns.base.report.ReporterRegistry;
import com.jalnovel.oversea.httpdns.cloud.OverseaCloud;
import com.jalnovel.oversea.httpdns.plugin.HttpUrlConfigsCreator;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import report.ReportSink;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsServiceTest {
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final List<String> queries = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String serverAddr;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(HttpDnsManager.class, "sReceiver", null);
        ReflectionHelpers.setStaticField(HttpDnsManager.class, "sAppContext", null);
        HttpDnsManager.sInited = false;
        ReflectionHelpers.setStaticField(HttpDnsService.class, "sIsInit", false);
        ReflectionHelpers.setStaticField(HttpDnsService.class, "sRecursiveTokenFromUser", "");
        ConfigManager.clearInnerDnsServerIp();
        ConfigManager.setOpenId("");
        OverseaCloud.setOverseaToken("");
        HttpDnsCache.clearCache();
        ReflectionHelpers.<List<?>>getStaticField(ReportSink.class, "sent").clear();

        answers.put("example.test/A", "1.2.3.4;5.6.7.8,60");
        answers.put("example.test/AAAA", "2001:db8::1,60");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/resolve", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            queries.add(query);
            Map<String, String> q = new HashMap<>();
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            String answer = answers.getOrDefault(q.get("name") + "/" + q.get("type"), "");
            byte[] body = (answer + "\nsecond line").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders("404".equals(answer) ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        serverAddr = "127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private HttpDnsService initService() {
        HttpDnsService svc = new HttpDnsService();
        svc.init(app, "app1", "zone1", "key1", false, 5000);
        assertEquals(0, svc.setInnerDnsServerIp(serverAddr));
        return svc;
    }

    @Test
    public void initSetsStateAndRegistersConnectivityReceiver() {
        HttpDnsService svc = new HttpDnsService();
        assertFalse(svc.getState());
        svc.init(app, "app1", "zone1", "key1", false, 3000);
        assertTrue(svc.getState());
        assertTrue(HttpDnsManager.sInited);
        assertEquals("app1", ConfigManager.getAppId());
        assertEquals("zone1", ConfigManager.getDnsId());
        assertEquals("key1", ConfigManager.getDnsKey());
        assertEquals(3000, ConfigManager.getTimeout());
        assertEquals(app.getFilesDir().getAbsolutePath() + "/HttpDNS", ConfigManager.getOverseaFilePath());
        int found = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof ConnectivityChangeReceiver
                    && w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) {
                found++;
            }
        }
        assertEquals(1, found);
    }

    @Test
    public void initErrorPaths() {
        HttpDnsService svc = new HttpDnsService();
        try {
            svc.init(null, "app1", false, 2000);
            fail();
        } catch (NullPointerException expected) {
            assertFalse(svc.getState());
            assertFalse(HttpDnsManager.sInited);
        }
        svc.init(app, "app1", false, 0);
        assertEquals(2000, ConfigManager.getTimeout());
        assertEquals("", ConfigManager.getDnsId());
    }

    @Test
    public void syncLookupsAnswerFromServerThenCache() throws Exception {
        HttpDnsService svc = initService();
        assertEquals("1.2.3.4;2001:db8::1", svc.getHostByName("example.test", "", 5000));
        assertEquals(2, queries.size());
        assertTrue(queries.contains("name=example.test&type=A&id=zone1"));
        assertTrue(queries.contains("name=example.test&type=AAAA&id=zone1"));

        assertEquals("1.2.3.4,5.6.7.8;2001:db8::1", svc.getHostByNameForAll("example.test", "", 2000));
        assertEquals("1.2.3.4;2001:db8::1", svc.getAddrByName("example.test"));
        assertEquals("1.2.3.4;2001:db8::1", svc.getHostByNameRecursive("example.test", "", 2000));
        assertEquals("1.2.3.4,5.6.7.8;2001:db8::1", svc.getHostByNameForAllRecursive("example.test", "", 2000));
        String[] errCode = svc.getHostByNameForAllRecursiveErrCode("example.test", "", 2000).split(";");
        assertEquals("1.2.3.4,5.6.7.8", errCode[0]);
        String[] ext = errCode[2].split("_");
        assertEquals(7, ext.length);
        assertEquals("0", ext[1]);
        assertEquals("0", ext[3]);
        assertEquals("2", ext[6]);
        assertEquals(2, queries.size());

        // The shorter-lived family is asked again once its entry expires; the other stays cached.
        answers.put("short.test/A", "10.6.6.6,60");
        answers.put("short.test/AAAA", "2001:db8::6,1");
        svc.getAddrByName("short.test");
        for (int i = 0; i < 100 && svc.checkDnsResultFromHttp("short.test") != 2; i++) {
            Thread.sleep(50);
        }
        assertEquals("10.6.6.6;2001:db8::6", svc.getAddrByName("short.test"));
        assertEquals(List.of("name=short.test&type=A&id=zone1", "name=short.test&type=AAAA&id=zone1",
                "name=short.test&type=AAAA&id=zone1"), queries.subList(2, queries.size()));
    }

    @Test
    public void lookupErrorPaths() {
        HttpDnsService svc = new HttpDnsService();
        HttpUrlConfigs configs = HttpUrlConfigsCreator.createInnerDnsConfigs(serverAddr);
        assertEquals("0;0;500_302_500_302_0_0_0", HttpDnsResolver.getInstance()
                .getHostByNameRecursiveErrCode("", "example.test", "", 1000, configs));
        assertTrue(queries.isEmpty());

        svc.init(app, "app1", false, 2000);
        assertEquals("0;0;500_305_500_305_0_0_0", svc.getHostByNameRecursiveErrCode("example.test", "", 1000));
        svc.setInnerDnsServerIp(serverAddr);
        assertEquals("0;0", svc.getHostByName("", "", 1000));
        assertEquals("0;0;-1", svc.getHostByNameRecursiveErrCode(null, "", 1000));
        assertEquals("0;0", svc.getHostByNameInChannel("  ", "", "", 1000));
        assertEquals("1.2.3.4;0", svc.getAddrByName("1.2.3.4"));
        assertEquals("1.2.3.4;0;500_303_500_-1_0_0_0", svc.getHostByNameRecursiveErrCode("1.2.3.4", "", 1000));
        assertEquals("0;::1;500_-1_500_304_0_0_0", svc.getHostByNameRecursiveErrCode("::1", "", 1000));
        assertTrue(queries.isEmpty());

        answers.put("gone.test/A", "404");
        answers.put("bad.test/A", "999.1.1.1,60");
        assertEquals("0;0", svc.getHostByName("gone.test", "", 1000));
        assertEquals("0;0", svc.getHostByName("bad.test", "", 1000));
        String[] ext = svc.getHostByNameRecursiveErrCode("empty.test", "", 1000).split(";")[2].split("_");
        assertEquals("302", ext[1]);
        assertEquals(0, svc.checkDnsResultFromHttp("empty.test"));
        int sent = queries.size();
        // A lookup bound to Wi-Fi gets no network on the JVM: no request leaves.
        assertEquals("0;0", svc.getHostByName("example.test", "wifi", 1000));
        assertEquals(sent, queries.size());
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void overseaLookupReadsHttpsEnvelope() throws Exception {
        char[] pass = "secret1".toCharArray();
        File keystore = new File(app.getCacheDir(), "dns.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", keystore.getPath(), "-storetype", "PKCS12", "-storepass", "secret1", "-alias", "dns",
                "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2").start();
        assertTrue(keytool.waitFor(60, TimeUnit.SECONDS));
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            store.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        // A: first a source without payload (busy), then "0,payload"; AAAA: refused by source 5.
        Queue<String> replies = new ConcurrentLinkedQueue<>(List.of("busy", "0,1.2.3.4;5.6.7.8"));
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/resolve", exchange -> {
            String reply = exchange.getRequestURI().getQuery().contains("type=A&") ? replies.poll() : "5,refused";
            byte[] body = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        https.start();
        SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        try {
            HttpDnsService svc = new HttpDnsService();
            svc.init(app, "app1", false, 10000);
            svc.setOverseaToken("1-hash-[{\"ip\":\"127.0.0.1:" + https.getAddress().getPort() + "\",\"id\":\"o1\"}]");
            assertEquals("1.2.3.4,5.6.7.8;0", svc.getHostByNameForAll("oversea.test", "", 10000));
            assertTrue(replies.isEmpty());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
            https.stop(0);
        }
    }

    @Implements(com.jalnovel.oversea.httpdns.platform.JniWrapper.class)
    public static class ShadowBridge {
        static final List<String> messages = new CopyOnWriteArrayList<>();

        @Implementation
        protected static void notify(long bridgePtr, String msg) {
            messages.add(bridgePtr + "|" + msg);
        }
    }

    @Test
    @Config(instrumentedPackages = "com.jalnovel.oversea.httpdns.platform", shadows = ShadowBridge.class)
    public void asyncLookupSendsResponseToEngine() throws Exception {
        ShadowBridge.messages.clear();
        HttpDnsService svc = initService();
        svc.setBridge(77);
        svc.getAddrByNameAsync("example.test", "t1");
        for (int i = 0; i < 200 && ShadowBridge.messages.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("77|OnHttpDnsResponse:1.2.3.4;2001:db8::1;example.test;t1", ShadowBridge.messages.get(0));
    }

    @Test
    public void cacheInspectionAfterLookup() throws Exception {
        HttpDnsService svc = initService();
        assertEquals(0, svc.checkDnsResultFromHttp("example.test"));
        svc.getAddrByName("example.test");
        assertEquals(3, svc.checkDnsResultFromHttp(" example.test "));
        JSONObject detail = new JSONObject(svc.getDnsDetail("example.test"));
        assertEquals("[\"1.2.3.4\",\"5.6.7.8\"]", detail.getJSONArray("v4_ips").toString());
        assertEquals("60", detail.getString("v4_ttl"));
        assertEquals("0", detail.getString("v4_client_ip"));
        assertEquals("[\"2001:db8::1\"]", detail.getJSONArray("v6_ips").toString());

        HttpDnsCache.putCache("a.test", "wifi", new HttpDnsResponse(new String[] {"1.1.1.1"}, 60, "9.9.9.9"));
        assertEquals(2, svc.checkDnsResultFromHttp("a.test"));
        detail = new JSONObject(svc.getDnsDetail("a.test"));
        assertEquals("9.9.9.9", detail.getString("v4_client_ip"));
        assertEquals(0, detail.getJSONArray("v6_ips").length());
        assertEquals("", detail.getString("v6_ttl"));

        // A fresh answer outlives the expiry of the one it replaced.
        HttpDnsCache.putCache("b.test", "wifi", new HttpDnsResponse(new String[] {"2.2.2.2"}, 1, "9.9.9.9"));
        HttpDnsCache.putCache("b.test", "wifi", new HttpDnsResponse(new String[] {"3.3.3.3"}, 60, "9.9.9.9"));
        Thread.sleep(1500);
        assertEquals(2, svc.checkDnsResultFromHttp("b.test"));

        assertEquals(0, svc.checkDnsResultFromHttp("a b"));
        assertEquals("[lookup hostname is not valid]", svc.getDnsDetail("a b"));
        assertEquals("[lookup hostname is not valid]", svc.getDnsDetail(""));
    }

    @Test
    public void settingsPointLookupsAtServers() {
        HttpDnsService svc = initService();
        assertEquals(-10, svc.setInnerDnsServerIp(""));
        assertEquals("1.2.3.4;2001:db8::1", svc.getAddrByName("example.test"));
        assertTrue(svc.setOpenId("user9"));
        assertEquals("user9", ConfigManager.getOpenId());

        svc.setUseDomesticDns(false);
        assertEquals("", ConfigManager.getInnerDnsServerIp());
        HttpDnsCache.clearCache();
        queries.clear();
        assertEquals("0;0", svc.getHostByName("example.test", "", 1000));
        assertTrue(queries.isEmpty());

        // The recursive token reaches the recursive lookups only.
        assertEquals(0, svc.setRecursiveToken("1-hash-[{\"ip\":\"" + serverAddr + "\",\"id\":\"r1\",\"t\":\"\"}]"));
        assertEquals("1.2.3.4;2001:db8::1", svc.getHostByNameRecursive("example.test", "", 5000));
        assertTrue(queries.contains("name=example.test&type=A&id=r1"));
        HttpDnsCache.clearCache();
        assertEquals("0;0", svc.getHostByName("example.test", "", 1000));

        String token = "1-hash-[{\"ip\":\"" + serverAddr + "\",\"id\":\"o1\",\"t\":\"k\"}]";
        assertEquals(0, svc.setOverseaCloudIp("127.0.0.1", token));
        assertEquals(0, svc.setCloudCtlBackupOpen(true));
        HttpUrlConfigs oversea = HttpUrlConfigsCreator.createOverseaConfigs(ConfigManager.getAppId(), 1000,
                ConfigManager.getOverseaFilePath());
        assertTrue(oversea.mConfigs.get(0).isHttps());
        assertEquals(serverAddr, oversea.mConfigs.get(0).mAddr);
    }

    @Test
    public void lookupIsReportedThroughUserAction() {
        HttpDnsService svc = initService();
        svc.setOpenId("user9");
        svc.getHostByNameInChannel("example.test", "", "chan1", 5000);
        List<ReportSink.Event> sent = ReportSink.getSent();
        assertEquals(2, sent.size());
        assertEquals("HDNSGetHostByName", sent.get(0).name);
        assertEquals("monitor", sent.get(1).name);
        Map<String, String> report = sent.get(0).params;
        assertEquals("example.test", report.get("domain"));
        assertEquals("user9", report.get("userID"));
        assertEquals("app1", report.get("appID"));
        assertEquals("2.1.01.187", report.get("sdk_Version"));
        assertEquals(app.getPackageName(), report.get("bundle_id"));
        assertEquals("0", report.get("isCache"));
        assertEquals("chan1", report.get("plugin_name"));
        assertEquals(serverAddr, report.get("hdk_ip"));
        Map<String, String> monitor = sent.get(1).params;
        assertEquals("1", monitor.get("resultCode"));
        assertEquals("1.2.3.4;2001:db8::1", monitor.get("resultData"));

        // A result from the cache is not reported; nor is an event without name or params.
        svc.getAddrByName("example.test");
        assertEquals(2, ReportSink.getSent().size());
        IReporter reporter = ReporterRegistry.getReporters(2).get(0);
        assertFalse(reporter.report(3, "", report));
        assertFalse(reporter.report(3, "name", null));
        assertEquals(2, ReportSink.getSent().size());
    }
}
