/*
 * Adapts an SSLContext to Apache HttpClient's socket-factory API. Connections made through it get
 * their TLS sockets from that context's factory, including sockets layered over an existing plain
 * socket.
 */
package com.belvilia.https;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * An Apache SSLSocketFactory whose sockets come from the given SSLContext's socket factory.
 */
public class CustomSSLSocketFactory extends SSLSocketFactory {

    private final SSLContext sslContext;

    public CustomSSLSocketFactory(SSLContext sslContext) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        // The null key store only satisfies the super constructor; the two overrides below take
        // their sockets from sslContext instead.
        super((KeyStore) null);
        this.sslContext = sslContext;
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}
