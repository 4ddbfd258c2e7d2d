/*
 * Resolves a domain over HTTP(S) against the first configured DNS endpoint, using the IPv4 or IPv6
 * URL chosen at construction. resolve builds the URL once and then loops: it opens a connection,
 * either the default one or one bound to the network picked by netType, and reads one response
 * line. For HTTPS it splits off the source field, then decodes the payload with the config key and
 * type and turns it into an HttpDnsResponse. The loop stops on the first non-empty decoded
 * payload, when attempts reach retryCountMax, or when the timeoutMs budget runs out; any exception
 * yields the empty response.
 */
package com.jalnovel.oversea.httpdns;

import android.content.Context;
import android.net.Network;
import android.text.TextUtils;

import com.jalnovel.oversea.httpdns.base.log.DnsLog;
import com.jalnovel.oversea.httpdns.core.config.ConfigManager;
import com.jalnovel.oversea.httpdns.core.config.HttpUrlConfig;
import com.jalnovel.oversea.httpdns.core.config.HttpUrlConfigFactory;
import com.jalnovel.oversea.httpdns.core.config.HttpUrlConfigs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpDnsResolver2 implements DnsResolver<HttpDnsResponse> {
    private final Context context;
    private final int netType;
    private final boolean inet6;
    private HttpUrlConfigs configs;

    private final int retryCountMax;
    private int timeoutMs;
    /**
     * Never reset, so it counts attempts across every resolve call on this instance, and those
     * calls share retryCountMax between them.
     */
    private int attempts = 0;

    public String getIpVersion() {
        return inet6 ? "v6" : "v4";
    }

    @Override
    public int getAttempts() {
        return attempts;
    }

    public HttpDnsResolver2(Context context, int netType, int retryCountMax, int timeout, boolean inet6, HttpUrlConfigs configs) {
        this.context = context;
        this.netType = netType;
        this.retryCountMax = retryCountMax;
        this.timeoutMs = timeout;
        this.inet6 = inet6;
        this.configs = configs;

        if (configs == null || configs.mConfigs.isEmpty()) {
            this.configs = HttpUrlConfigFactory.createDefault();
        }
    }

    @Override
    public HttpDnsResponse resolve(String domain) {
        HttpDnsResponse dnsResponse = HttpDnsResponse.empty();

        if (TextUtils.isEmpty(domain)) {
            return dnsResponse;
        }

        // A zero or negative retry count returns the shared empty response without sending any
        // request.
        if (retryCountMax <= 0) {
            DnsLog.d("HttpDns[%s](domain:%s) skip then return, for retryCount:%d, timeout:%d",
                    getIpVersion(), domain, retryCountMax, timeoutMs);
            return dnsResponse;
        }

        DnsLog.d("HttpDns[%s](domain:%s) start, retryCount:%d, timeout:%d",
                getIpVersion(), domain, retryCountMax, timeoutMs);

        BufferedReader reader = null;
        try {
            URLConnection conn = null;
            String raw = null;
            String decContent = "";
            String ipSource = String.valueOf(-1);
            String ipsSuffix = "";

            // Only element 0 of the config list is used; later entries are never tried.
            final HttpUrlConfig config = configs.mConfigs.get(0);

            final String key = config.key;
            String type = config.getType();
            String httpDnsUrl;

            if (inet6) {
                httpDnsUrl = ConfigManager.getHttpDnsInet6Url(config, domain);
            } else {
                httpDnsUrl = ConfigManager.getHttpDnsUrl(config, domain);
            }

            DnsLog.d("HttpDns[%s](domain:%s), config:%s, url:%s", getIpVersion(), domain, config.describe(false), httpDnsUrl);


            final long beginTime = System.currentTimeMillis();
            int leftTime = timeoutMs - (int) (System.currentTimeMillis() - beginTime);

            // Example: with timeoutMs 3000 and retryCountMax 3, if the first attempt decodes
            // nothing and takes 1200 ms, the second attempt runs with leftTime 1800.
            while (TextUtils.isEmpty(decContent) && attempts < retryCountMax && leftTime > 0) {
                attempts++;

                // 默认使用系统原始连接建立
                if (netType <= -1 || netType >= 5) {
                    conn = new URL(httpDnsUrl).openConnection();
                } else { // 根据netType绑定网络,建立连接
                    final BoundNetwork boundNetwork = NetworkSelector.select(context, netType);

                    if (boundNetwork == null) {
                        conn = null;
                    } else {
                        final Network network = boundNetwork.getNetwork();
                        if (network != null) {
                            conn = network.openConnection(new URL(httpDnsUrl));
                        } else {
                            conn = null;
                        }
                    }
                }

                if (conn != null) {
                    conn.setRequestProperty("Cache-Control", "no-store");
                    if (config.isHttps()) {
                        ((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String s, SSLSession sslSession) {
                                HostnameVerifier hv =
                                        HttpsURLConnection.getDefaultHostnameVerifier();
                                if (config.verifyHost.equals("pass")) {
                                    return hv.verify(s, sslSession);
                                } else {
                                    return hv.verify(config.verifyHost, sslSession);
                                }
                            }
                        });
                    }
                    // Each attempt gets the whole remaining budget for connecting, and the same
                    // amount again for reading.
                    conn.setConnectTimeout(leftTime);
                    conn.setReadTimeout(leftTime);
                    // The reader from an earlier attempt is closed before it is replaced; the
                    // finally block closes the last one.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            // Ignore
                        }
                        reader = null;
                    }
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

                    if (attempts > 0) {
                        Thread.sleep(50L);
                    }
                    raw = reader.readLine(); // 读取返回值

                    if (raw == null) {
                        raw = "";
                    }

                    // Reset on each attempt so that a previous attempt's source and suffix do not
                    // carry over.
                    ipSource = String.valueOf(0);
                    ipsSuffix = "";
                    // The HTTPS body is "source,payload". A source other than "0" stores the
                    // second field, if any, as ipsSuffix and clears raw, so no payload is decoded
                    // on that attempt.
                    if (config.isHttps()) {
                        // Examples: "0,abc" decodes "abc" with source "0"; "3,x" keeps source "3"
                        // and suffix "x" and decodes ""; a lone "5" first sets source "-1" and
                        // then overwrites it with "5"; a lone "0" keeps source "-1" and decodes
                        // "".
                        String[] content = raw.split(",");
                        if (content.length < 2) {
                            ipSource = String.valueOf(-1);
                        }
                        if (!content[0].equals("0")) {
                            ipSource = content[0];
                            ipsSuffix = content.length < 2 ? "" : content[1];
                            raw = "";
                        } else {
                            raw = content.length < 2 ? "" : content[1];
                        }
                    }

                    if (config.isHttps()) {
                        // HTTPS payloads are decoded with the config key as well as the type;
                        // plain ones by type only.
                        decContent = ResponseDecoder.decode(raw, key, type);
                    } else {
                        decContent = ResponseDecoder.decode(raw, type);
                    }
                    // Each attempt's result replaces dnsResponse, so the last attempt's response
                    // is returned even when its decoded content is empty.
                    dnsResponse = DnsResponseFactory.create(decContent, ConfigManager.isIsCooperator(key));
                    dnsResponse.ipSource = ipSource;
                    dnsResponse.ipSuffix = ipsSuffix;

                    DnsLog.i("HttpDns[%s][%s](domain:%s), retry:%d/%d, leftTime:%d, rawLen:%d, raw:%s, decContent:%s",
                            getIpVersion(), config.isHttps() ? "oversea" : "internal",
                            domain, attempts, retryCountMax, leftTime, raw.length(), raw, decContent);
                }

                leftTime = timeoutMs - (int) (System.currentTimeMillis() - beginTime);
            }
        } catch (Exception e) {
            // Any failure, including a timeout or an interrupted sleep, discards results from
            // earlier attempts and returns the empty response.
            dnsResponse = HttpDnsResponse.empty();
            DnsLog.e(e, "HttpDns[%s](domain:%s) exception", getIpVersion(), domain);
        } finally {
            // 关闭字符流
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }

        return dnsResponse;
    }

    @Override
    public String toString() {
        return "HttpDnsImpl{" +
                "mResolve4Inet6=" + inet6 +
                ", mRetryCountMax=" + retryCountMax +
                '}';
    }
}
