package app.diag;

import org.json.JSONObject;

/**
 * Step 3 request: start QoS for the local address and the game server addresses.
 */
public class QosSpeed {
    public String appId;
    public String sdkVersion;
    public int type;
    public String localIp;
    public String openId;
    public String phoneResult;
    public String showIps;

    public QosSpeed(String appId, String sdkVersion, int type, String localIp, String openId, String phoneResult, String showIps) {
        this.appId = appId;
        this.sdkVersion = sdkVersion;
        this.type = type;
        this.localIp = localIp;
        this.openId = openId;
        this.phoneResult = phoneResult;
        this.showIps = showIps;
    }

    /**
     * Returns "" if serialization throws.
     */
    public String toJsonString() {
        try {
            JSONObject json = new JSONObject();
            json.put("appid", appId);
            json.put("sdkver", sdkVersion);
            json.put("type", type);
            json.put("localip", localIp);
            json.put("openid", openId);
            json.put("result", phoneResult);
            json.put("showips", showIps);
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
