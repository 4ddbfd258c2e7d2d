package app.diag;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import report.ReportSink;

/**
 * Sends a failed native result to the report server, the text base64-encoded under its code.
 */
public abstract class ResUpdater {
    public static void sendResBase64(int code, String data) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("code", String.valueOf(code));
        params.put("data", data == null ? "" : Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        ReportSink.send("MNA_RES", params);
    }
}
