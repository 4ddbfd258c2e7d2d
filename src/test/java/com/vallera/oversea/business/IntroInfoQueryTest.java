package com.vallera.oversea.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.vallera.oversea.business.payhub.gwallet.New.CTIIntroInfo;
import com.vallera.oversea.comm.GlobalData;
import com.vallera.oversea.newapi.CTIPayNewAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
public class IntroInfoQueryTest {
    private static final String REPLY = "{\"ret\":0,\"list\":[{\"productid\":\"p1\",\"eligible\":1}]}";
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String> answers = new CopyOnWriteArrayList<>();
    private CountDownLatch answered = new CountDownLatch(1);
    private HttpsServer server;
    private SSLSocketFactory defaultFactory;
    private int status = 200;

    private final CTIIntroInfo info = new CTIIntroInfo();

    @Before
    public void setUp() throws Exception {
        CTIPayNewAPI.singleton().init(RuntimeEnvironment.getApplication());
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(getClass().getResourceAsStream("localhost.p12"), "netpay".toCharArray());
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "netpay".toCharArray());
        SSLContext serverTls = SSLContext.getInstance("TLS");
        serverTls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverTls));
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath() + "?" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = REPLY.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext clientTls = SSLContext.getInstance("TLS");
        clientTls.init(null, trust.getTrustManagers(), null);
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(clientTls.getSocketFactory());

        GlobalData data = GlobalData.singleton();
        data.domain = "127.0.0.1:" + server.getAddress().getPort();
        data.offerID = "offer1";
        data.openID = "open1";
        info.channel = "gwallet";
    }

    @After
    public void tearDown() {
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        server.stop(0);
    }

    private void answer(int code, String msg) {
        answers.add(code + "|" + msg);
        answered.countDown();
    }

    private static Map<String, String> form(String request) {
        Map<String, String> params = new HashMap<>();
        for (String pair : request.substring(request.indexOf('?') + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv[1]);
        }
        return params;
    }

    @Test
    public void introInfoAsksServerOverTls() throws Exception {
        info.getIntroInfo(RuntimeEnvironment.getApplication(), "subs", new HashMap<>(Map.of("p1&b1", "", "p2", "")), msg -> {
            answers.add(msg);
            answered.countDown();
        });
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        assertEquals(List.of(REPLY), answers);
        assertEquals(1, requests.size());
        assertTrue(requests.get(0).startsWith("/cgi-bin/iap_query.fcg?"));
        Map<String, String> params = form(requests.get(0));
        assertEquals("query_user_eligibility", params.get("cmd"));
        assertEquals("all", params.get("query_type"));
        assertEquals("gwallet", params.get("channel"));
        assertEquals("offer1", params.get("offer_id"));
        assertEquals("open1", params.get("openid"));
        assertEquals("0", params.get("msg_len"));
        List<String> pairs = new ArrayList<>();
        String[] products = params.get("productid").split(",");
        String[] plans = params.get("base_planid").split(",");
        for (int i = 0; i < products.length; i++) {
            pairs.add(products[i] + "/" + plans[i]);
        }
        assertTrue(pairs.containsAll(List.of("p1/b1", "p2/null")) && pairs.size() == 2);
        assertEquals("gw_version=5.0&gw_package_name=com.evrivel.game&base_planid=" + params.get("base_planid"),
                URLDecoder.decode(params.get("gw_channel_info"), "UTF-8"));
    }

    @Test
    public void queryServerInfoErrorPaths() throws Exception {
        info.productIdMap = new HashMap<>();
        info.queryServerInfo(this::answer);
        info.productIdMap = null;
        info.queryNewServerInfo(this::answer);
        assertEquals(List.of("-1|queryServerInfo productId is null !!!", "-1|queryServerInfo productId is null !!!"), answers);
        assertTrue(requests.isEmpty());

        answers.clear();
        answered = new CountDownLatch(1);
        status = 500;
        info.productIdMap = new HashMap<>(Map.of("p1", ""));
        info.queryServerInfo(this::answer);
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        assertEquals(List.of("-1|"), answers);
        assertEquals("p1", form(requests.get(0)).get("productid"));
    }
}
