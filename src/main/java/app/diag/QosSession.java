package app.diag;

import org.json.JSONObject;

/**
 * A started QoS session (step 3): its id and timeout in seconds; startTime is when it was parsed.
 */
public class QosSession {
    public int errno;
    public String errmsg;
    public String sessionId;
    public int timeout;
    public long startTime;

    public static QosSession fromJson(JSONObject json) {
        QosSession s = new QosSession();
        s.errno = json.optInt("errno", 0);
        s.errmsg = json.optString("errmsg", "");
        s.sessionId = json.optString("sessionId", "");
        s.timeout = json.optInt("timeout", 0);
        s.startTime = System.currentTimeMillis();
        return s;
    }
}
