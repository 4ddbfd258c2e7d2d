package app.net.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.vallera.oversea.newapi.CTIPayNewAPI;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.bridge.NetExtra;
import logging.Logger;
import pipeline.ChainProcessor;
import transport.Interceptor;
import transport.InterceptorChain;
import transport.RawResponse;

public final class RetryInterceptor implements Interceptor {
    public final int retryCount;

    public final CtiHttpClient client;

    public RetryInterceptor(CtiHttpClient client, int retryCount) {
        this.retryCount = retryCount;
        this.client = client;
    }

    @Override
    public final RawResponse intercept(HttpRequest request, RawResponse response) {
        if (retryCount != 0) {
            if (request!= null&&response !=null) {
                if (!TextUtils.isEmpty(response.body)) {
                    try {
                        JSONObject data = new JSONObject(response.body);
                        final String[] keys = new String[] {"order", "provide","get_ip","get_key","info"};
                        int msgId = -1;
                        for (int index = 0; index < keys.length; ++index) {
                            if (data.has(keys[index])) {
                                msgId = data.getJSONObject(keys[index]).optInt("ret");
                                if(msgId == 1094 || msgId == 1099){
                                    break;
                                }
                            }
                        }
                        if (msgId == 1094 || msgId == 1099) {
                            Logger.info("APEndGetKeyInterceptor", "NeedChangeKey|"+response.body);
                            if (client != null) {
                                {
                                    String appKey =request.getAppKey();
                                    String appSecret =request.getAppSecret();
                                    Context context = CTIPayNewAPI.singleton().getApplicationContext();
                                    client.cacheStore.update(context,appSecret,appKey);
                                }
                            }
                            if (request instanceof NetExtra) {
                                NetExtra currentEx = (NetExtra) request;
                                currentEx.resetForRetry();
                                InterceptorChain chain = client.interceptorChain;
                                return new ChainProcessor(chain, request).proceed(true);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return response;
            }
        }else if (client != null) {
            Context context = client.context;
            if (context != null) {
                boolean isConnected = false;
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo info = cm.getActiveNetworkInfo();
                    if (info != null) {
                        isConnected = info.isAvailable();
                    }
                }

                if (!isConnected) {
                    RawResponse custom = HttpResponse.buildErrorResponse(20006, "The network is not connected, please check");
                    custom.intercepted = true;
                    return custom;
                }

            }
        }

        return response;
    }
}
