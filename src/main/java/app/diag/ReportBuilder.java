package app.diag;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import report.ReportSink;

/**
 * Collects the params of one report in order and sends them as one event. After send the params
 * are cleared unless setKeepParams(true) was called.
 */
public class ReportBuilder {
    private final String eventName;
    private final Map<String, String> params = new LinkedHashMap<>();
    private boolean keepParams = false;

    public ReportBuilder(String eventName) {
        this.eventName = eventName;
    }

    public ReportBuilder add(String key, String value) {
        params.put(key, value);
        return this;
    }

    public ReportBuilder setKeepParams(boolean keep) {
        this.keepParams = keep;
        return this;
    }

    public String getParamsJson() {
        return new JSONObject(params).toString();
    }

    public void send() {
        Logger.d("report " + eventName + ":" + getParamsJson());
        ReportSink.send(eventName, params);
        if (!keepParams) {
            params.clear();
        }
    }
}
