package app.net.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.vallera.oversea.api.ICTINetCallBack;
import com.vallera.oversea.comm.GlobalData;
import com.vallera.oversea.newapi.CTIPayNewAPI;
import com.vallera.oversea.newapi.response.GetProductCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.net.core.CtiHttpClient;
import app.net.core.NetClient;
import app.net.core.NetResult;
import app.net.core.ResponseCallback;
import http.RequestBuilder;
import response.JsonResultResponse;
import response.ProductResponse;

@RunWith(RobolectricTestRunner.class)
public class CallbackAdaptersTest {
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final ICTINetCallBack netCallBack = new ICTINetCallBack() {
        public void CentauriNetFinish(String reqType, String result) { calls.add("finish|" + reqType + "|" + result); }
        public void CentauriNetError(String reqType, int code, String msg) { calls.add("error|" + reqType + "|" + code + "|" + msg); }
        public void CentauriNetStop(String reqType) { calls.add("stop|" + reqType); }
    };

    private static <T extends NetResult> T result(T result, int code, String json) {
        result.code = code;
        result.message = "m" + code;
        if (result instanceof ProductResponse) {
            ((ProductResponse) result).json = json;
        } else {
            ((JsonResultResponse) result).json = json;
        }
        return result;
    }

    @Test
    public void clientCallbackAdapterReportsProduct() {
        new ClientCallbackAdapter(SharedClients.sharedClient, netCallBack, "req1", 0)
                .onSuccess(result(new ProductResponse(), 0, "{\"a\":1}"));
        assertEquals(List.of("finish|req1|{\"ret\":0,\"err_code\":\"0\",\"msg\":{\"a\":1}}"), calls);
    }

    @Test
    public void clientCallbackAdapterErrorPaths() throws Exception {
        ClientCallbackAdapter plain = new ClientCallbackAdapter(SharedClients.sharedClient, netCallBack, "req1", 0);
        ClientCallbackAdapter net = new ClientCallbackAdapter(SharedClients.sharedClient, netCallBack, "req1", 1);
        net.onSuccess(result(new ProductResponse(), 0, "{}"));
        plain.onSuccess(result(new ProductResponse(), 7, "{}"));
        net.onSuccess(result(new JsonResultResponse(), 0, "not json"));
        plain.onStop(new NetResult());
        new ClientCallbackAdapter(SharedClients.sharedClient, null, "req1", 0).onFailure(new NetResult());
        assertEquals(List.of("error|req1|0|m0", "error|req1|7|m7", "finish|req1|{\"ret\":0,\"err_code\":\"0\"}", "stop|req1"), calls);

        // mode 1 reports a failure under the errMsg of the request that execute2 stored in the result
        calls.clear();
        CTIPayNewAPI.singleton().init(RuntimeEnvironment.getApplication());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        try {
            GlobalData.singleton().domain = "127.0.0.1:" + server.getAddress().getPort();
            RequestBuilder request = new RequestBuilder();
            request.setUrl("http", "/cgi-bin/query.fcg");
            request.errMsg = "get_info";
            JsonResultResponse result = new JsonResultResponse();
            CountDownLatch done = new CountDownLatch(1);
            result.callback = new CallbackRouter(SharedClients.sharedClient, new ClientCallbackAdapter(SharedClients.sharedClient, new ICTINetCallBack() {
                public void CentauriNetFinish(String reqType, String r) { netCallBack.CentauriNetFinish(reqType, r); done.countDown(); }
                public void CentauriNetError(String reqType, int code, String msg) { netCallBack.CentauriNetError(reqType, code, msg); done.countDown(); }
                public void CentauriNetStop(String reqType) { netCallBack.CentauriNetStop(reqType); done.countDown(); }
            }, "req1", 1), 0);
            ((CtiHttpClient) SharedClients.sharedClient.httpClient).execute2(request, result);
            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertEquals(List.of("error|get_info|-1|Network error (error code500)"), calls);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void productAdapterAndRouterForward() {
        ResponseCallback recorder = new GetProductCallback() {
            public void onSuccess(NetResult r) { calls.add("success|" + r.code); }
            public void onFailure(NetResult r) { calls.add("failure|" + r.code); }
            public void onStop(NetResult r) { calls.add("stop|" + r.code); }
        };
        NetClient client = SharedClients.sharedClient;
        ProductCallbackAdapter product = new ProductCallbackAdapter(client, (GetProductCallback) recorder, 0);
        CallbackRouter router = new CallbackRouter(client, recorder, 0);
        NetResult r = new NetResult();
        product.onSuccess(r);
        product.onFailure(r);
        router.onStop(r);
        router.onSuccess(r);
        new ProductCallbackAdapter(client, null, 0).onStop(r);
        new CallbackRouter(client, null, 0).onFailure(r);
        assertEquals(List.of("success|-1", "failure|-1", "stop|-1", "success|-1"), calls);
    }
}
