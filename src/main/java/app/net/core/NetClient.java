package app.net.core;

import java.util.concurrent.Executors;

import logging.Logger;

public final class NetClient {
    public final Object httpClient;
    public final Object executorService;

    public NetClient() {
        CtiHttpClient client = new CtiHttpClient();
        client.interceptorChain.netClient = this;
        executorService = Executors.newCachedThreadPool();
        client.addInterceptor(new RetryInterceptor(client, 0));
        client.addInterceptor(new RetryInterceptor(client, 1));
        client.addInterceptor(new TlsSettingsInterceptor());
        client.addInterceptor(new PassThroughInterceptor());
        httpClient = client;
    }

    public static void logResult(NetClient client, NetResult result, String tag) {
        Logger.info("NetClient", tag + "|code=" + result.code + "|msg=" + result.message);
    }
}
