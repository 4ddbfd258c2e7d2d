/*
 * Talks to the Wi-Fi gateway's HTTP API. reportRouterLogs sends an encoded event string and
 * returns the router's errcode or a local negative code. requestRouterInfo fetches vendor
 * information and then a status, filling a RouterInfo whose marker records how far it got. Both
 * need Wi-Fi and a valid gateway IP and make blocking HTTP calls with a timeout of 1000, so they
 * belong off the main thread.
 */
package app.diag;

import android.content.Context;
import android.text.TextUtils;

import com.melvatia.sdk.base.utils.HttpUtils;
import com.melvatia.sdk.base.utils.NetworkInfoUtils;
import com.melvatia.sdk.base.utils.WifiUtil;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 路由器相关信息
 */
public abstract class RouterHelper {

    public static int reportRouterLogs(Context context, int probeCode, String result) {

        // Probe codes 0 and -5 return fixed codes before any network check; every later failure
        // has its own code, and any exception maps to -777008.
        if (probeCode == 0) {
            return -777005;
        } else if (probeCode == -5) {
            return -777009;
        }

        try {

            if (!NetworkInfoUtils.isWifiNetwork(context)) {
                return -777003;
            }
            String routerIp = WifiUtil.getWifiGatewayIp(context);
            if (!IpUtils.isValidIp(routerIp)) {
                return -777004;
            }

            String huaweiEventUrl = "http://" + routerIp + "/api/dfx/externalEvents";
            // result is URL encoded as UTF-8 before it is appended to the query.
            String rpt = "?version=1&sender=1&action=" + URLEncoder.encode(result, "UTF-8");
            huaweiEventUrl = huaweiEventUrl + rpt;
            byte[] tmp = HttpUtils.httpGet(huaweiEventUrl, 1000);
            // The bytes are decoded with the platform default charset; an empty body returns
            // -777006 before any JSON parsing.
            String tmps = new String(tmp);
            if (TextUtils.isEmpty(tmps)) {
                return -777006;
            }
            JSONObject jsonObject = new JSONObject(tmps);
            Logger.f("reportHuaweiRouterLogs STEP3 req:" + huaweiEventUrl + ", rsp:" + jsonObject.toString());
            // A reply without errcode yields -777007.
            return jsonObject.optInt("errcode", -777007);

        } catch (Exception e) {
            Logger.e("reportHuaweiRouterLogs exception:" + e);
            return -777008;
        }
    }

    private static String buildRouterUrl(String routerIp, String path) {
        return "http://" + routerIp + path;
    }

    /**
     * 请求路由器信息，请在异步线程中调用
     */
    public static RouterInfo requestRouterInfo(Context context) {

        // The marker goes from -1 to 0 once requests start, to 1 after vendor info, and to 2 when
        // the status reports active "1"; -2, -3, -4 and -6 mark failure points. An empty reply
        // returns with the marker as it stands, e.g. 0 when the first request returns nothing.
        RouterInfo ret = new RouterInfo();
        try {

            if (!NetworkInfoUtils.isWifiNetwork(context)) {
                ret.marker = -2;
                return ret;
            }
            String routerIp = WifiUtil.getWifiGatewayIp(context);
            if (!IpUtils.isValidIp(routerIp)) {
                ret.marker = -3;
                return ret;
            }
            ret.marker = 0;
            byte[] tmp = HttpUtils.httpGet(buildRouterUrl(routerIp, "/api/system/vendorInfo"), 1000);
            String tmps = new String(tmp);
            if (TextUtils.isEmpty(tmps)) {
                return ret;
            }
            Logger.f("requestHuaweiRouterInfo STEP1 rsp:" + tmps);
            JSONObject vendorInfoRoot = new JSONObject(tmps);
            if (vendorInfoRoot.has("vendor") && vendorInfoRoot.has("id")) {
                ret.marker = 1;
                ret.vendor = vendorInfoRoot.optString("vendor", ret.vendor);
                ret.id = vendorInfoRoot.optString("id", ret.id);
            } else {
                ret.marker = -6;
                // A vendor reply lacking vendor or id keeps the raw body, truncated, as errReason.
                ret.errReason = NetUtils.truncateTo256(tmps);
                return ret;
            }

            tmp = HttpUtils.httpGet(buildRouterUrl(routerIp, "/api/ntwk/higameStatus"), 1000);
            tmps = new String(tmp);
            if (TextUtils.isEmpty(tmps)) {
                return ret;
            }
            Logger.f("requestHuaweiRouterInfo STEP2 rsp:" + tmps);
            JSONObject higameStatusRoot = new JSONObject(tmps);

            if (higameStatusRoot.has("active") && higameStatusRoot.has("errReason")) {
                ret.active = higameStatusRoot.optString("active", ret.vendor);
                ret.errReason = NetUtils.truncateTo256(higameStatusRoot.optString("errReason", ret.errReason));

                // Only the exact string "1" counts as active; any other value leaves the marker at
                // 1.
                if ("1".equals(ret.active)) {
                    ret.marker = 2;
                }

            } else {
                ret.errReason = NetUtils.truncateTo256(tmps);
                return ret;
            }

        } catch (Exception e) {
            // Any exception, including a JSON parse error, sets -4 and overrides a marker reached
            // earlier.
            ret.marker = -4;
            ret.errReason = NetUtils.truncateTo256(e.getMessage());
            Logger.e("requestHuaweiRouterInfo exception:" + e);
        }
        Logger.f("requestHuaweiRouterInfo info:" + ret.toString());
        return ret;
    }

    public static class RouterInfo {
        /**
         * 路由器厂家
         */
        public String vendor = "-1";
        /**
         * -1-初始态, 0-已开始请求, 1-已获取厂家信息, 2-higame 已激活, 其余负数为失败
         */
        public int marker = -1;
        public String id = "-1";
        public String active = "-1";
        public String errReason = "-1";

        /**
         * Joins id, vendor, active and errReason with "##" and leaves out the marker; e.g. id A,
         * vendor B, active 1, errReason ok gives "A##B##1##ok".
         */
        public String toKey() {
            return id + "##" + vendor + "##" + active + "##" + errReason;
        }

        @Override
        public String toString() {
            return "{marker=" + marker + ", vendor='" + vendor + '\'' + ", id='" + id + '\'' + ", active='" + active + '\'' + ", errReason='" + errReason + '\'' + '}';
        }
    }
}
