/*
 * Delegates all socket creation and cipher-suite queries to a wrapped factory, then passes each
 * created socket through enableAll, which turns on every protocol the socket supports. Cipher
 * suites are left exactly as the delegate reports them.
 */
package com.application.aware.safetylink.data.rest;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps a socket factory so that each socket enables every protocol it supports. Old Android
 * versions support TLS 1.1 and 1.2 but leave them off.
 */
public class CompleteSSLSocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory delegate;

    public CompleteSSLSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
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
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket; it gets the same treatment, or connections
        // made this way would keep only the delegate's default protocols.
        return enableAll(delegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableAll(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableAll(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableAll(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableAll(delegate.createSocket(address, port, localAddress, localPort));
    }

    private static Socket enableAll(Socket socket) {
        // A non-SSL socket is returned untouched. The enabled list must be set before the
        // handshake, which starts on first I/O, so doing it at creation takes effect.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(((SSLSocket) socket).getSupportedProtocols());
        }
        return socket;
    }
}
