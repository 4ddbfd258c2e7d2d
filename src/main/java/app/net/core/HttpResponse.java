package app.net.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.cert.CertificateNotYetValidException;

import java.security.cert.CertificateExpiredException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;
import netstate.NetworkUtils;
import transport.RawResponse;

public final class HttpResponse {
    public int errorCode = -1;
    public String errorMsg = "default_resultMsg";

    public static RawResponse buildErrorResponse(int errorCode, String errorMsg) {
        RawResponse response = new RawResponse();
        response.exception = null;
        response.statusCode = 100;
        response.body = "{\"ret\": \"" + errorCode + "\", \"msg\":\"" + errorMsg + "\"}";
        return response;
    }

    public HttpResponse(Context context, RawResponse response) {
        if (response.isSuccess()) {
            // 请求成功
            if (!TextUtils.isEmpty(response.body) && !response.body.startsWith("{") && !response.body.endsWith("}")) {
                response.body = "{" + response.body + "}";
            }

            try {
                JSONObject originResult = new JSONObject(response.body);
                String parseCode = originResult.optString("ret");
                if (!TextUtils.isEmpty(parseCode)) {
                    try {
                        errorCode = Integer.parseInt(parseCode);
                        errorMsg = originResult.optString("msg");
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        errorCode = -103;
                        errorMsg = "The system is busy, please try again later";
                    }
                } else {
                    errorCode = -102;
                    errorMsg = "The system is busy, please try again later";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorCode = -101;
                errorMsg = "The system is busy, please try again later";
            }
        } else if (response.exception != null) {
            // 请求链路异常
            if (context == null) {
                Logger.error("CTIHttpResponse", "http-core, context null!");
                return;
            }

            if (response.exception instanceof ConnectTimeoutException) {
                errorCode = 20001;
                errorMsg = "Network connection timed out, please check the network";
            } else if (response.exception instanceof SocketTimeoutException) {
                errorCode = 20002;
                errorMsg = "The network response timed out, please check the network";
            } else if (response.exception instanceof IOException) {
                errorCode = 20005;
                errorMsg = "The network connection is abnormal, please check the network";
            } else {
                errorCode = 20000;
                errorMsg = "Network error, please try again later";
            }
            if (response.request != null && response.request.isHttps()) {
                Throwable temp = response.exception;
                while (temp != null) {
                    String errorHint = temp.toString();
                    boolean timeIssue = false;

                    if (temp instanceof CertificateExpiredException || temp instanceof CertificateNotYetValidException) {
                        timeIssue = true;
                    } else if (!TextUtils.isEmpty(errorHint)) {
                        if (errorHint.contains("validation time") && errorHint.contains("current time")) {
                            timeIssue = true;
                        } else if (errorHint.contains("GMT") && errorHint.contains("compared to")) {
                            timeIssue = true;
                        } else if (errorHint.contains("Could not validate certificate")) {
                            long time = System.currentTimeMillis() / 1000;
                            if (time > 0 && 1451577600 > time) {
                                timeIssue = true;
                            }
                        }
                    }

                    if (timeIssue) {
                        errorCode = 20100;
                        errorMsg = "Your device system time is incorrect, please change it" + formatErrorCode(errorCode);
                    }

                    String proxy = Proxy.getDefaultHost();
                    boolean isConnected = false;
                    try {
                        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                                .getActiveNetworkInfo();
                        isConnected = info != null && info.isConnected();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (isConnected) {
                        boolean isOnWifi = false;
                        try {
                            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                                    .getActiveNetworkInfo();
                            isOnWifi = info != null && info.isConnected() && "WIFI".equalsIgnoreCase(info.getTypeName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (isOnWifi) {
                            if (!TextUtils.isEmpty(proxy)
                                    && temp.toString().contains("Trust anchor for certification path not found")) {
                                errorCode = 20102;
                                errorMsg = "Your wifi has a proxy set up, please change it" + formatErrorCode(errorCode);
                            }
                        } else {
                            // 13 为 LTE 网络
                            boolean isOnLte = false;
                            try {
                                NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                                        .getActiveNetworkInfo();
                                if (info != null && info.isConnected() && "MOBILE".equalsIgnoreCase(info.getTypeName())) {
                                    TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                                    if (telManager.getNetworkType() == 13) {
                                        isOnLte = true;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!isOnLte) {
                                // 3、6、8、9、10 为 3G 网络
                                boolean isOn3G = false;
                                try {
                                    NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                                            .getActiveNetworkInfo();
                                    if (info != null && info.isConnected() && "MOBILE".equalsIgnoreCase(info.getTypeName())) {
                                        int networkType = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                                                .getNetworkType();
                                        isOn3G = networkType == 3 || networkType == 6
                                                || networkType == 8 || networkType == 9 || networkType == 10;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (!isOn3G) {
                                    try {
                                        NetworkUtils.checkNetwork(context);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    if (!(temp instanceof ConnectTimeoutException)
                            && !(temp instanceof SocketTimeoutException)
                            && !(temp instanceof UnknownHostException)
                            && errorCode != 20100 && errorCode != 20102) {
                        errorCode = 20101;
                        errorMsg = "The system is busy, please try again later" + formatErrorCode(errorCode);
                    }
                    temp = temp.getCause();
                }
            }
        } else {
            // 请求状态异常
            if (response.statusCode == HttpURLConnection.HTTP_OK) {
                if (TextUtils.isEmpty(response.body)) {
                    errorMsg = "Network connection returns empty results, please try again later";
                }
            } else {
                errorMsg = "Network error (error code" + response.statusCode + ")";
            }
        }
    }

    public static int parseRetCode(RawResponse response) {
        int retCode = -1;
        if (response == null || !response.isSuccess()) {
            return retCode;
        }

        try {
            JSONObject originResult = new JSONObject(response.body);
            String parseCode = originResult.optString("ret");
            retCode = Integer.parseInt(parseCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retCode;
    }

    public static String formatErrorCode(int errorCode) {
        return "(100-100-" + errorCode + ")";
    }
}
