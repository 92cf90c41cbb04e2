/*
 * Sets up TLS for GRS network calls: it supplies one shared hostname verifier and builds an SSL
 * socket factory whose trust comes from a BKS key store read from the app's assets.
 */
package com.huawei.hms.framework.network.grs.ssl;

import sslkit.KeyStoreTrustManager;
import sslkit.SecureSslSocketFactory;

import sslverify.HostnameVerifierImpl;

import android.content.Context;

import com.huawei.hms.framework.network.grs.GrsApp;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class GrsSslConfig {
    public static HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    /**
     * The same verifier instance is returned to every caller of getHostnameVerifier.
     */
    private static final HostnameVerifier hostnameVerifier = new HostnameVerifierImpl();

    /**
     * Creates an SSLSocketFactory that trusts the brand's bundled grs_sp.bks key store.
     */
    public static SSLSocketFactory createSslSocketFactory(Context context) {
        try {
            // The asset name is the brand string that GrsApp returns for "/", followed by
            // grs_sp.bks, so each brand reads its own key store; a missing asset raises
            // IOException.
            InputStream keyStoreStream = context.getAssets().open(
                    GrsApp.getInstance().getBrand("/") + "grs_sp.bks");
            KeyStoreTrustManager trustManager = new KeyStoreTrustManager(keyStoreStream, "");
            return new SecureSslSocketFactory(trustManager);
        } catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
            // Any load or setup failure becomes an AssertionError, so callers get neither a
            // checked exception nor a null factory.
            throw new AssertionError(e);
        }
    }
}
