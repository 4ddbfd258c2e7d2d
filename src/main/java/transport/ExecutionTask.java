package transport;

import com.vallera.oversea.newapi.CTIPayNewAPI;

import app.net.core.HttpResponse;
import app.net.core.NetResult;
import http.ResponseListener;
import pipeline.ChainProcessor;
import response.JsonResultResponse;
import response.ProductResponse;

public final class ExecutionTask implements Runnable {
    public final ChainProcessor processor;
    public final NetResult result;
    public final boolean retried;

    public ExecutionTask(ChainProcessor processor, NetResult result, boolean retried) {
        this.processor = processor;
        this.result = result;
        this.retried = retried;
    }

    @Override
    public void run() {
        RawResponse raw = processor.proceed(retried);
        HttpResponse response = new HttpResponse(CTIPayNewAPI.singleton().getApplicationContext(), raw);
        result.code = response.errorCode;
        result.message = response.errorMsg;
        if (result instanceof ResponseListener) {
            ((ResponseListener) result).responseText = raw.body;
        } else if (result instanceof JsonResultResponse) {
            ((JsonResultResponse) result).json = raw.body;
        } else if (result instanceof ProductResponse) {
            ((ProductResponse) result).json = raw.body;
        }
        if (result.callback == null) {
            return;
        }
        if (Thread.currentThread().isInterrupted()) {
            result.callback.onStop(result);
        } else if (raw.isSuccess() && !raw.intercepted) {
            result.callback.onSuccess(result);
        } else {
            result.callback.onFailure(result);
        }
    }
}
