/*
 * Holds one speed sample with its signal and location values and turns it into a JSON string.
 */
package app.diag;

import com.melvatia.sdk.base.jni.MnaJniWrapper;

import org.json.JSONObject;

public class SpeedReport {
    public String appId;
    public String cellId;
    public int cqi;
    public int dbm;
    public String delays;
    public int delay;
    public double gpsLat;
    public double gpsLon;
    public int rsrp;
    public int rsrq;
    public String sdkVersion;
    public int signal;
    public int sinr;
    public int stage;
    public long timestamp;
    public int type;
    public String openId;
    public int forceQos;

    public SpeedReport(String appId, String sdkVersion, int type, String openId, int delay, int stage, int signal, double gpsLat, double gpsLon, String cellId, int dbm, int sinr, int rsrp, int rsrq, String delays, long timestamp, int cqi, int forceQos) {
        this.appId = appId;
        this.sdkVersion = sdkVersion;
        this.type = type;
        this.openId = openId;
        this.delay = delay;
        this.stage = stage;
        this.signal = signal;
        this.gpsLat = gpsLat;
        this.gpsLon = gpsLon;
        this.cellId = cellId;
        this.dbm = dbm;
        this.sinr = sinr;
        this.rsrp = rsrp;
        this.rsrq = rsrq;
        this.delays = delays;
        this.timestamp = timestamp;
        this.cqi = cqi;
        this.forceQos = forceQos;
    }

    /**
     * Builds a JSON object whose keys partly differ from the field names, such as gpslat, pcellid
     * and forceqos. cppvalue is computed afresh from the native getInfo with the current time in
     * milliseconds, so repeated calls give different output. A null string field leaves its key
     * out. A NaN or infinite coordinate makes put throw, and the method then returns "" because
     * res is set only after every put has succeeded.
     */
    public String toJsonString() {
        String res = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", this.appId);
            jsonObject.put("sdkver", this.sdkVersion);
            jsonObject.put("type", this.type);
            jsonObject.put("openId", this.openId);
            jsonObject.put("cppvalue", MnaJniWrapper.getInfo(System.currentTimeMillis() + ""));
            jsonObject.put("delay", this.delay);
            jsonObject.put("stage", this.stage);
            jsonObject.put("signal", this.signal);
            jsonObject.put("gpslat", this.gpsLat);
            jsonObject.put("gpslon", this.gpsLon);
            jsonObject.put("pcellid", this.cellId);
            jsonObject.put("dbm", this.dbm);
            jsonObject.put("sinr", this.sinr);
            jsonObject.put("rsrp", this.rsrp);
            jsonObject.put("rsrq", this.rsrq);
            jsonObject.put("delays", this.delays);
            jsonObject.put("timestamp", this.timestamp);
            jsonObject.put("cqi", this.cqi);
            jsonObject.put("forceqos", this.forceQos);
            res = jsonObject.toString();
            return res;
        } catch (Exception e) {
            return res;
        }
    }
}
