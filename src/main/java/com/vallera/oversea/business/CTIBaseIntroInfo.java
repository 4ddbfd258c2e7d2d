/*
 * Base class for eligibility queries. Both query methods read channel and productIdMap, which must
 * be set before calling. Each method builds a query_user_eligibility request to the iap_query
 * endpoint, filled with session fields from GlobalData, and sends it through the shared client.
 * queryServerInfo sends the product IDs as one comma-separated list. queryNewServerInfo splits
 * each key into a product ID and a base plan ID, and adds a URL-encoded channel-info parameter.
 * Results arrive through ServerInfoCallback in mode 0 or mode 1.
 */
package com.vallera.oversea.business;

import android.content.Context;

import com.vallera.oversea.comm.GlobalData;
import com.vallera.oversea.newapi.CTIPayNewAPI;
import com.vallera.oversea.newapi.response.ICTICallback;
import com.vallera.oversea.newapi.response.InfoCallback;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import app.net.bridge.SharedClients;
import app.net.core.CtiHttpClient;
import app.net.core.NetClient;

import http.RequestBuilder;
import http.ResponseListener;

/**
 * 查询权益的基类
 */
public abstract class CTIBaseIntroInfo {

    /**
     * Result codes shared with subclasses, matching the 0 and -1 values that ServerInfoCallback
     * reports.
     */
    protected static final int RET_OK = 0;
    protected static final int RET_ERR = -1;

    /**
     * Sent as the channel parameter; it stays an empty string unless set.
     */
    protected String channel = "";
    /**
     * The queries read only the keys, as product IDs (optionally carrying an "&basePlanId" suffix
     * for the new query); the values are not read here.
     */
    protected HashMap<String, String> productIdMap = null;

    public abstract void getIntroInfo(Context context, String subs, HashMap<String, String> productIds, InfoCallback informationCallback);

    /**
     * With no product IDs, reports -1 synchronously through iCallback and sends nothing. Otherwise
     * the result comes later through ServerInfoCallback in mode 0. Keys follow HashMap iteration
     * order, so the order of the productid list is not fixed.
     */
    public void queryServerInfo(ICTICallback iCallback) {
        if (productIdMap == null || productIdMap.isEmpty()) {
            iCallback.callback(-1, "queryServerInfo productId is null !!!");
            return;
        }
        NetClient client = SharedClients.sharedClient;
        ServerInfoCallback serverInfoCallback = new ServerInfoCallback(iCallback, 0);
        ArrayList<String> productIds = new ArrayList<>(productIdMap.keySet());
        RequestBuilder request = new RequestBuilder();
        request.channel = channel;
        // Keys are added into the builder's own product list, and the productid parameter is built
        // from that list.
        ArrayList<String> requestProductIds = request.productIds;
        if (!productIds.isEmpty()) {
            requestProductIds.addAll(productIds);
        }
        "release".equals(GlobalData.singleton().env);
        request.setUrl("https", "/cgi-bin/iap_query.fcg");
        request.addParam("cmd", "query_user_eligibility");
        request.addParam("query_type", "all");
        request.addParam("channel", request.channel);
        request.addParam("offer_id", GlobalData.singleton().offerID);
        request.addParam("openid", GlobalData.singleton().openID);
        request.addParam("openid", GlobalData.singleton().openID);
        request.addParam("openkey", GlobalData.singleton().openKey);
        request.addParam("pf", GlobalData.singleton().pf);
        request.addParam("pfkey", GlobalData.singleton().pfKey);
        request.addParam("session_id", GlobalData.singleton().sessionID);
        request.addParam("session_type", GlobalData.singleton().sessionType);
        request.addParam("encrypt_msg", "0");
        request.addParam("msg_len", "0");
        // Joins the IDs with a comma after each one, then drops the last comma. For example, ["a",
        // "b"] gives "a,", then "a,b,", then "a,b".
        if (requestProductIds != null && !requestProductIds.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (String productId : requestProductIds) {
                builder.append(productId);
                builder.append(",");
            }
            builder.deleteCharAt(builder.length() - 1);
            request.addParam("productid", builder.toString());
        }
        ((CtiHttpClient) client.httpClient).execute2(request, new ResponseListener(serverInfoCallback));
    }

    /**
     * Builds the same request as queryServerInfo, with three differences: the split product and
     * base plan lists, the extra channel-info parameter, and callback mode 1.
     */
    public void queryNewServerInfo(ICTICallback iCallback) {
        if (productIdMap == null || productIdMap.isEmpty()) {
            iCallback.callback(-1, "queryServerInfo productId is null !!!");
            return;
        }
        NetClient client = SharedClients.sharedClient;
        ServerInfoCallback serverInfoCallback = new ServerInfoCallback(iCallback, 1);
        ArrayList<String> productIds = new ArrayList<>(productIdMap.keySet());
        RequestBuilder request = new RequestBuilder();
        request.channel = channel;
        ArrayList<String> requestProductIds = request.productIds;
        if (!productIds.isEmpty()) {
            requestProductIds.addAll(productIds);
        }
        "release".equals(GlobalData.singleton().env);
        request.setUrl("https", "/cgi-bin/iap_query.fcg");
        request.addParam("cmd", "query_user_eligibility");
        request.addParam("query_type", "all");
        request.addParam("channel", request.channel);
        request.addParam("offer_id", GlobalData.singleton().offerID);
        request.addParam("openid", GlobalData.singleton().openID);
        request.addParam("openid", GlobalData.singleton().openID);
        request.addParam("openkey", GlobalData.singleton().openKey);
        request.addParam("pf", GlobalData.singleton().pf);
        request.addParam("pfkey", GlobalData.singleton().pfKey);
        request.addParam("session_id", GlobalData.singleton().sessionID);
        request.addParam("session_type", GlobalData.singleton().sessionType);
        request.addParam("encrypt_msg", "0");
        request.addParam("msg_len", "0");
        if (requestProductIds != null && !requestProductIds.isEmpty()) {
            StringBuilder productIdBuilder = new StringBuilder();
            StringBuilder basePlanIdBuilder = new StringBuilder();
            for (int i = 0; i < requestProductIds.size(); i++) {
                // 格式: productId&basePlanId, 无basePlanId时为"null"
                String entry = requestProductIds.get(i);
                // Only the first '&' splits the key, so "p1&b1&x" gives productId "p1" and
                // basePlanId "b1&x".
                int separatorIndex = entry.indexOf('&');
                String productId;
                String basePlanId;
                if (separatorIndex != -1) {
                    productId = entry.substring(0, separatorIndex);
                    basePlanId = entry.substring(separatorIndex + 1);
                } else {
                    productId = entry;
                    basePlanId = "null";
                }
                // A separator goes before every entry except the first, which keeps the two lists
                // aligned by index. For example, keys "p1&b1" and "p2" give productid "p1,p2" and
                // base_planid "b1,null".
                if (i > 0) {
                    productIdBuilder.append(",");
                    basePlanIdBuilder.append(",");
                }
                productIdBuilder.append(productId);
                basePlanIdBuilder.append(basePlanId);
            }
            String[] ids = {productIdBuilder.toString(), basePlanIdBuilder.toString()};
            request.addParam("productid", ids[0]);
            request.addParam("base_planid", ids[1]);
            // The channel info is itself shaped like a query string, so it is URL-encoded as a
            // whole and sent as one parameter value.
            String channelInfo = "gw_version=5.0&gw_package_name="
                    + CTIPayNewAPI.singleton().getApplicationContext().getPackageName() + "&base_planid=" + ids[1];
            try {
                request.addParam("gw_channel_info", URLEncoder.encode(channelInfo, "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ((CtiHttpClient) client.httpClient).execute2(request, new ResponseListener(serverInfoCallback));
    }
}
