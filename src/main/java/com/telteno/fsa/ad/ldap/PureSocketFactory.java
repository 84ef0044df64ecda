package com.telteno.fsa.ad.ldap;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory for LDAPS connections, named by LdapEnum in the JNDI property
 * java.naming.ldap.factory.socket. JNDI gets the instance through the static getDefault(). The
 * sockets are SSL sockets of the JVM's default SSL context, so the server certificate is checked
 * against the standard JSSE trust store (javax.net.ssl.trustStore settings).
 */
public class PureSocketFactory extends SocketFactory {

    private static PureSocketFactory instance;

    private final SSLSocketFactory delegate;

    private PureSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    /**
     * Prepares the shared factory; LdapEnum calls it before opening an LDAPS context. Calling it
     * again keeps the factory already made.
     */
    public static synchronized void init() {
        if (instance == null) {
            SSLSocketFactory sslSocketFactory;
            try {
                sslSocketFactory = SSLContext.getDefault().getSocketFactory();
            } catch (NoSuchAlgorithmException e) {
                sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
            }
            instance = new PureSocketFactory(sslSocketFactory);
        }
    }

    /**
     * The factory JNDI uses (made by init if that has not run yet).
     */
    public static synchronized SocketFactory getDefault() {
        init();
        return instance;
    }

    @Override
    public Socket createSocket() throws IOException {
        return delegate.createSocket();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}
