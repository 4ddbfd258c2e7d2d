package app.net.core;

import android.text.TextUtils;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import transport.RawResponse;

public final class TlsSettingsInterceptor extends BaseInterceptor {
    private static final String KEY_HTTPS_PROTOCOL = "https.protocols";
    private static final String VALUE_HTTPS_PROTOCOL = "TLSv1";

    public final FlagThreadLocal protocolFlag = new FlagThreadLocal(0);
    public final FlagThreadLocal certFlag = new FlagThreadLocal(1);
    public final FlagThreadLocal socketFlag = new FlagThreadLocal(2);
    public final String certificate;

    public TlsSettingsInterceptor() {
        this.certificate = null;
    }

    @Override
    public final void afterRequest(HttpRequest request, RawResponse response) {
        if (protocolFlag.get()) {
            protocolFlag.set(false);
            request.resetProperty(KEY_HTTPS_PROTOCOL, VALUE_HTTPS_PROTOCOL);
        }

        if (certFlag.get()) {
            certFlag.set(false);
            request.hostnameVerifier = null;
        }

        if (socketFlag.get()) {
            socketFlag.set(false);
            request.sslSocketFactory = null;
        }
    }

    @Override
    public final void beforeRequest(HttpRequest request) {
        if (request == null || !request.isHttps() || !request.isCustomCertEnabled()) {
            return;
        }

        if (request.hostnameVerifier == null && request.sslSocketFactory == null) {
            String origin;
            if (TextUtils.isEmpty(KEY_HTTPS_PROTOCOL)
                    || (origin = request.properties.get(KEY_HTTPS_PROTOCOL)) == null
                    || !VALUE_HTTPS_PROTOCOL.equals(origin)) {
                request.putProperty(KEY_HTTPS_PROTOCOL, VALUE_HTTPS_PROTOCOL);
                protocolFlag.set(true);
            }

            try {
                SSLContext ssl = SSLContext.getInstance("TLSv1");

                if (request.isCustomCertEnabled()) {
                    TrustManager[] trustManagers = new TrustManager[1];
                    trustManagers[0] = new CustomTrustManager(certificate);
                    SecureRandom random = new SecureRandom();
                    ssl.init(null, trustManagers, random);
                    request.hostnameVerifier = new AllowNoneHostnameVerifier();
                    certFlag.set(true);
                } else {
                    ssl.init(null, null, new SecureRandom());
                }

                SSLSocketFactory factory = ssl.getSocketFactory();
                if (factory != null) {
                    request.sslSocketFactory = factory;
                }
                socketFlag.set(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
