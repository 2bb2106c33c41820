/*
 * An SSLSocketFactory whose every override executes throw null, which raises NullPointerException,
 * so it never produces a socket or a cipher-suite list.
 */
package device.identity2;

import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

class NoOpSslSocketFactory extends SSLSocketFactory {

    static {
        String str = (String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{});
    }

    @Override
    public final Socket createSocket(String str, int i) {
        throw null;
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        throw null;
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        throw null;
    }

    @Override
    public final Socket createSocket(String str, int i, InetAddress inetAddress, int i2) {
        throw null;
    }

    @Override
    public final Socket createSocket(InetAddress inetAddress, int i) {
        throw null;
    }

    @Override
    public final Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress2, int i2) {
        throw null;
    }

    @Override
    public final Socket createSocket(Socket socket, String str, int i, boolean z) {
        throw null;
    }
}
