// Stand-in for the outside library's host name verifier: hands on to okhttp's verifier, which
// accepts a session only when the peer's certificate names the host.
package sslverify;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.internal.tls.OkHostnameVerifier;

public class HostnameVerifierImpl implements HostnameVerifier {
    @Override
    public boolean verify(String host, SSLSession session) {
        return OkHostnameVerifier.INSTANCE.verify(host, session);
    }
}
