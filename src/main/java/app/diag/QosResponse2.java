package app.diag;

import org.json.JSONObject;

/**
 * The QoS server's answer to step 1 (the device and network report): whether and how QoS may be
 * requested. Missing keys read as 0 / "".
 */
public class QosResponse2 {
    public int errno;
    public String errmsg;
    public int isQos;
    public int qosModelJudge;
    public int maxReqTimes;
    public int modelSwitch;
    public String qosModel;
    public int ensureAdj1;
    public int ensureAdj2;
    public String phoneNumUrl;

    public static QosResponse2 fromJson(JSONObject json) {
        QosResponse2 r = new QosResponse2();
        r.errno = json.optInt("errno", 0);
        r.errmsg = json.optString("errmsg", "");
        r.isQos = json.optInt("isQos", 0);
        r.qosModelJudge = json.optInt("qosModelJudge", 0);
        r.maxReqTimes = json.optInt("maxReqTimes", 0);
        r.modelSwitch = json.optInt("modelSwitch", 0);
        r.qosModel = json.optString("qosModel", "");
        r.ensureAdj1 = json.optInt("ensureAdj1", 0);
        r.ensureAdj2 = json.optInt("ensureAdj2", 0);
        r.phoneNumUrl = json.optString("phoneNumUrl", "");
        return r;
    }
}
