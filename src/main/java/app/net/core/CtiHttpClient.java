package app.net.core;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import app.net.bridge.NetExtra;
import cache.CacheStore;
import pipeline.ChainProcessor;
import transport.ExecutionTask;
import transport.Interceptor;
import transport.InterceptorChain;

public final class CtiHttpClient {
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public final boolean retryEnabled = true;

    public String appKey;
    public String appSecret;

    public Context context;
    public final InterceptorChain interceptorChain = new InterceptorChain();

    public NetClient primaryExecutor;
    public NetClient secondaryExecutor;

    public final CacheStore cacheStore = new CacheStore(0);

    public CtiHttpClient() {
    }

    /**
     * 添加拦截器
     */
    public void addInterceptor(Interceptor interceptor) {
        synchronized (interceptorChain) {
            interceptorChain.interceptors.add(interceptor);
        }
    }

    /**
     * 请求数据
     */
    public void execute2(NetExtra request, NetResult response) {
        response.extra = request;
        ChainProcessor processor = new ChainProcessor(interceptorChain, request);

        final InterceptorChain chain = (InterceptorChain) processor.chain;
        final NetClient executor = chain != null ? chain.netClient : null;
        if (executor != null) {
            ExecutionTask task = new ExecutionTask(processor, response, false);
            synchronized (executor) {
                ((ExecutorService) executor.executorService).execute(task);
            }
        }
    }

}
