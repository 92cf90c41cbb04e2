// Stand-in for the outside TLS library's trust manager: trusts the certificates of a BKS key
// store read from a stream.
package sslkit;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class KeyStoreTrustManager implements X509TrustManager {
    private final X509TrustManager delegate;

    public KeyStoreTrustManager(InputStream keyStoreStream, String password)
            throws IOException, NoSuchAlgorithmException {
        try (InputStream in = keyStoreStream) {
            KeyStore keyStore = KeyStore.getInstance("BKS");
            keyStore.load(in, password.toCharArray());
            TrustManagerFactory factory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            delegate = (X509TrustManager) factory.getTrustManagers()[0];
        } catch (NoSuchAlgorithmException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
