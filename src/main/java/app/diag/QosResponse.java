/*
 * Holds one parsed QoS reply; the private constructor leaves fromJson as the only way to build
 * one, reading the keys error, message, result and privateip.
 */
package app.diag;

import org.json.JSONObject;

/**
 * QoS response parsed from JSON.
 * Holds error code, message, result and private IP.
 */
public class QosResponse {

    public int errorCode;
    public String message;
    public String result;
    public String privateIp;

    private QosResponse() {
    }

    public static QosResponse fromJson(JSONObject json) {
        QosResponse response = new QosResponse();
        // Missing keys default to 0 or "", so a reply without "error" reads as error code 0.
        response.errorCode = json.optInt("error", 0);
        response.message = json.optString("message", "");
        response.result = json.optString("result", "");
        response.privateIp = json.optString("privateip", "");
        return response;
    }

    @Override
    public String toString() {
        return "QosRsp2{" +
                "error=" + errorCode +
                ", message='" + message + '\'' +
                ", result='" + result + '\'' +
                ", privateIp='" + privateIp + '\'' +
                '}';
    }
}
