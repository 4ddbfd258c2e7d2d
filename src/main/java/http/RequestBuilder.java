package http;

import com.vallera.oversea.comm.GlobalData;

import java.util.ArrayList;

import app.net.bridge.NetExtra;

public class RequestBuilder extends NetExtra {
    public String channel = "";
    public final ArrayList<String> productIds = new ArrayList<>();

    public void setUrl(String scheme, String path) {
        url = scheme + "://" + GlobalData.singleton().domain + path;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }
}
