/*
 * Wraps the platform's default SSL socket factory. Each createSocket variant gets a socket from
 * that factory and passes it through noSSLv3 before returning it. That step removes "SSLv3" from
 * the socket's enabled protocols and registers a listener that records when the handshake
 * completes, which getSslEnd reads. Non-SSL sockets pass through unchanged, and the cipher suite
 * queries go straight to the default factory.
 */
package com.lorreno.common.rest.client;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The platform's TLS sockets without SSLv3, noting when the last handshake ended.
 */
public class NoSSLv3SocketFactory extends SSLSocketFactory {
    /**
     * The default factory is read once, when this object is built, so later changes to
     * HttpsURLConnection's default do not reach it.
     */
    private final SSLSocketFactory delegate = HttpsURLConnection.getDefaultSSLSocketFactory();
    /**
     * The field is volatile because handshake listeners may write it on other threads while
     * getSslEnd reads it.
     */
    private volatile long sslEnd;

    /**
     * When the last handshake ended (System.currentTimeMillis), 0 before any.
     */
    public long getSslEnd() {
        return sslEnd;
    }

    private Socket noSSLv3(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket ssl = (SSLSocket) socket;
            List<String> protocols = new ArrayList<>();
            for (String protocol : ssl.getEnabledProtocols()) {
                // For example, enabled protocols {"SSLv3", "TLSv1", "TLSv1.2"} become {"TLSv1",
                // "TLSv1.2"}.
                if (!"SSLv3".equals(protocol)) {
                    protocols.add(protocol);
                }
            }
            ssl.setEnabledProtocols(protocols.toArray(new String[0]));
            // Every socket from this factory writes the same field, so with concurrent handshakes
            // getSslEnd gives the most recent one to finish.
            ssl.addHandshakeCompletedListener(event -> sslEnd = System.currentTimeMillis());
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // This is the layered form: the TLS socket is built over the existing socket s, and it is
        // filtered the same way as the others.
        return noSSLv3(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return noSSLv3(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return noSSLv3(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return noSSLv3(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return noSSLv3(delegate.createSocket(address, port, localAddress, localPort));
    }
}
