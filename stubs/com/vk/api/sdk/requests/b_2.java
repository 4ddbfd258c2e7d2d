// Stand-in for the VK SDK (com.vk:android-sdk-core, not on Maven Central; scrambled names as the callers use them): VKRequest, one API method call whose JSON reply parse() turns into the result.
package com.vk.api.sdk.requests;

import com.vk.api.sdk.exceptions.VKApiException;

import j8.m_2;
import j8.u_2;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import n8.a_2;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class b_2<T> extends a_2<T> {
    private final String method;
    private final String version;
    private final Map<String, String> params = new LinkedHashMap<>();

    public b_2(String method, String version) {
        this.method = method;
        this.version = version;
    }

    public void addParam(String name, int value) {
        params.put(name, String.valueOf(value));
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    public abstract T parse(JSONObject response) throws Exception;

    @Override
    protected T onExecute(m_2 manager) throws InterruptedException, IOException, VKApiException {
        u_2.a_2 builder = new u_2.a_2().o(method).q(version != null ? version : manager.h().r());
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.b(param.getKey(), param.getValue());
        }
        String[] reply = new String[1];
        manager.f(builder.d(), response -> reply[0] = response);
        try {
            return parse(new JSONObject(reply[0]));
        } catch (JSONException e) {
            throw new VKApiException("bad reply to " + method + " : " + e.getMessage());
        } catch (Exception e) {
            throw new VKApiException(method + " failed : " + e);
        }
    }
}
