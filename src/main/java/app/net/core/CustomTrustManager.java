package app.net.core;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class CustomTrustManager implements X509TrustManager {

    public X509TrustManager delegate;

    public CustomTrustManager(String root){
        initTrustManager(root);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (delegate == null) {
            throw new CertificateException("Trust manager not initialized");
        }
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        if (delegate == null) {
            return new X509Certificate[0];
        }
        return delegate.getAcceptedIssuers();
    }

    private void initTrustManager(String root) {
        if (TextUtils.isEmpty(root)) {
            return;
        }

        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            InputStream certStream = new ByteArrayInputStream(root.getBytes());
            X509Certificate ca = (X509Certificate) factory.generateCertificate(certStream);
            certStream.close();
            KeyStore.TrustedCertificateEntry trustAnchor = new KeyStore.TrustedCertificateEntry(ca);
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(null, null);
            store.setEntry("ca_root", trustAnchor, null);
            TrustManagerFactory factory2 = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory2.init(store);
            TrustManager[] tms = factory2.getTrustManagers();

            for (TrustManager tm : tms) {
                if (tm instanceof X509TrustManager) {
                    delegate = (X509TrustManager) tm;
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
