/*
 * Robolectric tests of GrsSslConfig against a local TLS server. Each test starts a server that
 * presents one alias from the server.p12 resource, then connects through the socket factory
 * GrsSslConfig builds for the context. The tests check the handshake and the hostname verifier.
 * tearDown resets the singleton brand and closes the server, since both would otherwise carry into
 * the next test.
 */
package com.huawei.hms.framework.network.grs.ssl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.huawei.hms.framework.network.grs.GrsApp;

import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GrsSslConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private SSLServerSocket server;

    @After
    public void tearDown() throws Exception {
        GrsApp.getInstance().setBrand("");
        if (server != null) {
            server.close();
        }
    }

    /**
     * A server on 127.0.0.1 that presents the certificate under the alias from server.p12.
     */
    private int startServer(String alias) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("/server.p12")) {
            keys.load(in, password);
        }
        // Any alias other than "bundled" deletes "bundled", so the key manager can present only
        // the requested entry.
        keys.deleteEntry(alias.equals("bundled") ? "other" : "bundled");
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("PKIX");
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = (SSLServerSocket) tls.getServerSocketFactory()
                .createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // Accepts a single connection on a background thread and runs the server side of the
        // handshake.
        new Thread(() -> {
            try (SSLSocket accepted = (SSLSocket) server.accept()) {
                accepted.startHandshake();
            } catch (Exception ignored) {
                // the client's refusal ends the handshake here too
            }
        }).start();
        return server.getLocalPort();
    }

    private SSLSocket connect(int port) throws Exception {
        SSLSocket socket = (SSLSocket) GrsSslConfig.createSslSocketFactory(context)
                .createSocket("127.0.0.1", port);
        // A 10-second read timeout makes a stalled handshake fail the test instead of hanging it.
        socket.setSoTimeout(10000);
        return socket;
    }

    @Test
    public void trustsBundledCertificateAndVerifiesHostName() throws Exception {
        try (SSLSocket socket = connect(startServer("bundled"))) {
            socket.startHandshake();
            // With the bundled certificate's session, the verifier must accept localhost and
            // reject example.org.
            assertTrue(GrsSslConfig.getHostnameVerifier().verify("localhost", socket.getSession()));
            assertFalse(GrsSslConfig.getHostnameVerifier().verify("example.org", socket.getSession()));
        }
    }

    @Test
    public void refusesCertificateOutsideKeyStore() throws Exception {
        try (SSLSocket socket = connect(startServer("other"))) {
            // A certificate outside the bundled store must make the client's handshake throw.
            assertThrows(SSLException.class, socket::startHandshake);
        }
    }

    @Test
    public void brandWithoutKeyStoreThrowsAssertionError() {
        // A brand with no matching key store must make the factory throw AssertionError.
        GrsApp.getInstance().setBrand("otherbrand");
        assertThrows(AssertionError.class, () -> GrsSslConfig.createSslSocketFactory(context));
    }
}
