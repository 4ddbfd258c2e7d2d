package app.net.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;
import com.vallera.oversea.comm.GlobalData;
import com.vallera.oversea.newapi.CTIPayNewAPI;

import org.apache.http.conn.ConnectTimeoutException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import app.net.bridge.SharedClients;
import http.RequestBuilder;
import http.ResponseListener;
import transport.RawResponse;

@RunWith(RobolectricTestRunner.class)
public class HttpCoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Queue<String> replies = new ConcurrentLinkedQueue<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String> hooks = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private CtiHttpClient client;

    @Before
    public void setUp() throws IOException {
        CTIPayNewAPI.singleton().init(context);
        client = (CtiHttpClient) SharedClients.sharedClient.httpClient;
        client.cacheStore.appKey = null;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = replies.remove().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        GlobalData.singleton().domain = "127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private RequestBuilder request() {
        RequestBuilder request = new RequestBuilder() {
            @Override
            public void onBeforeRequest() {
                hooks.add("before");
            }

            @Override
            public void onProgress(int method, int type, HttpRequest r) {
                hooks.add("progress");
            }
        };
        request.setUrl("http", "/cgi-bin/test.fcg");
        request.addParam("cmd", "get_info");
        return request;
    }

    private String send(RequestBuilder request, ResponseListener result) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        List<String> outcome = new ArrayList<>();
        result.callback = new ResponseCallback() {
            public void onSuccess(NetResult r) { outcome.add("success"); done.countDown(); }
            public void onFailure(NetResult r) { outcome.add("failure"); done.countDown(); }
            public void onStop(NetResult r) { outcome.add("stop"); done.countDown(); }
        };
        client.execute2(request, result);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return outcome.get(0);
    }

    @Test
    public void requestThroughNetClient() throws Exception {
        replies.add("{\"ret\":0,\"msg\":\"ok\"}");
        RequestBuilder request = request();
        ResponseListener result = new ResponseListener(null);
        assertEquals("success", send(request, result));
        assertEquals(List.of("cmd=get_info"), requests);
        assertEquals(0, result.code);
        assertEquals("ok", result.message);
        assertEquals("{\"ret\":0,\"msg\":\"ok\"}", result.responseText);
        assertSame(request, result.extra);
        assertEquals(List.of("before", "progress"), hooks);
    }

    @Test
    public void keyRefreshRetriesOnce() throws Exception {
        replies.add("{\"get_key\":{\"ret\":1094}}");
        replies.add("{\"get_key\":{\"ret\":1099}}");
        replies.add("{\"ret\":0}");
        RequestBuilder request = request();
        request.appKey = "key1";
        request.appSecret = "secret1";
        ResponseListener result = new ResponseListener(null);
        assertEquals("success", send(request, result));
        assertEquals(2, requests.size());
        assertEquals("key1", client.cacheStore.appKey);
        assertEquals("secret1", client.cacheStore.appSecret);
        assertNull(request.getAppKey());
        assertEquals("{\"get_key\":{\"ret\":1099}}", result.responseText);
    }

    @Test
    public void noNetworkAnswersWithoutCall() throws Exception {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ResponseListener result = new ResponseListener(null);
        assertEquals("failure", send(request(), result));
        assertTrue(requests.isEmpty());
        assertEquals(20006, result.code);
        assertEquals("The network is not connected, please check", result.message);
    }

    private static HttpResponse map(Context context, int status, String body, Throwable exception, String url) {
        RawResponse raw = new RawResponse();
        raw.statusCode = status;
        raw.body = body;
        raw.exception = exception;
        raw.request = new HttpRequest();
        raw.request.url = url;
        return new HttpResponse(context, raw);
    }

    @Test
    public void httpResponseMapsAnswersAndExceptions() {
        HttpResponse r = map(context, 200, "\"ret\":\"5\",\"msg\":\"bad\"", null, "http://h/");
        assertEquals(5, r.errorCode);
        assertEquals("bad", r.errorMsg);
        assertEquals(-103, map(context, 200, "{\"ret\":\"x\"}", null, "http://h/").errorCode);
        assertEquals(-102, map(context, 200, "{}", null, "http://h/").errorCode);
        assertEquals(-101, map(context, 200, "not json{", null, "http://h/").errorCode);
        assertEquals(20001, map(context, 0, null, new ConnectTimeoutException(), "http://h/").errorCode);
        assertEquals(20002, map(context, 0, null, new SocketTimeoutException(), "http://h/").errorCode);
        assertEquals(20005, map(context, 0, null, new IOException(), "http://h/").errorCode);
        assertEquals(20000, map(context, 0, null, new IllegalStateException(), "http://h/").errorCode);
        r = map(context, 0, null, new SSLHandshakeException("bad cert"), "https://h/");
        assertEquals(20101, r.errorCode);
        assertEquals("The system is busy, please try again later(100-100-20101)", r.errorMsg);
        Exception expired = new SSLHandshakeException("expired");
        expired.initCause(new CertificateExpiredException());
        assertEquals(20100, map(context, 0, null, expired, "https://h/").errorCode);
        assertEquals(-1, map(null, 0, null, new IOException(), "http://h/").errorCode);
        r = map(context, 404, "nf", null, "http://h/");
        assertEquals(-1, r.errorCode);
        assertEquals("Network error (error code404)", r.errorMsg);
        assertEquals("Network connection returns empty results, please try again later", map(context, 200, "", null, "http://h/").errorMsg);
        assertEquals(-1, HttpResponse.parseRetCode(null));
    }

    @Test
    public void tlsSettingsSetAndClearedAroundRequest() throws Exception {
        HttpRequest request = new HttpRequest() {
            @Override
            public boolean isCustomCertEnabled() {
                return true;
            }
        };
        request.url = "https://127.0.0.1/";
        TlsSettingsInterceptor tls = new TlsSettingsInterceptor();
        tls.intercept(request, null);
        assertEquals("TLSv1", request.properties.get("https.protocols"));
        assertTrue(request.hostnameVerifier instanceof AllowNoneHostnameVerifier);
        assertTrue(request.sslSocketFactory != null);
        tls.intercept(request, new RawResponse());
        assertTrue(request.properties.isEmpty());
        assertNull(request.hostnameVerifier);
        assertNull(request.sslSocketFactory);

        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(getClass().getResourceAsStream("/com/vallera/oversea/business/localhost.p12"), "netpay".toCharArray());
        Certificate cert = store.getCertificate("localhost");
        String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(cert.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        assertEquals(1, new CustomTrustManager(pem).getAcceptedIssuers().length);
    }
}
