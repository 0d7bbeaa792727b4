/*
 * Wraps the platform SSL socket factory from a default-initialised "TLS" context, falling back to
 * an "SSL" context when TLS cannot be obtained, and passes every socket it creates through
 * enableTls12 before returning it. The delegate is set only when initialisation succeeds, which is
 * what isReady reports, so the cipher-suite and createSocket methods need isReady() to be true
 * first.
 */
package com.uc.browser.download.downloader.impl.connection;

import android.os.Build;

import com.uc.browser.download.downloader.DownloadLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {
    private SSLSocketFactory delegate;
    /**
     * True only once the context initialised and the delegate was assigned.
     */
    private boolean ready;

    public TlsSocketFactory() {
        SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            DownloadLogger.error("SSLContext get TLS failed, try SSL:" + e);
            e.printStackTrace();
            sslContext = null;
        }
        if (sslContext == null) {
            try {
                sslContext = SSLContext.getInstance("SSL");
            } catch (NoSuchAlgorithmException e) {
                DownloadLogger.error("SSLContext get SSL failed");
                e.printStackTrace();
            }
        }
        // Both lookups failed: the factory stays not ready and the delegate stays null.
        if (sslContext == null) {
            return;
        }
        try {
            // Default trust managers, so server certificates are verified
            sslContext.init(null, null, null);
            this.delegate = sslContext.getSocketFactory();
            this.ready = true;
        } catch (KeyManagementException e) {
            e.printStackTrace();
            DownloadLogger.info("SSLContext init failed");
        }
    }

    public boolean isReady() {
        return this.ready;
    }

    // Turns on TLS 1.1 and 1.2 on Android versions where they are supported but not enabled by default
    private Socket enableTls12(Socket socket) {
        // Applies only on API levels 17 to 20; the enabled list is replaced rather than extended,
        // so on those levels TLS 1.0 is no longer enabled on the socket. Null and non-SSL sockets
        // pass through unchanged.
        if (Build.VERSION.SDK_INT > 16 && Build.VERSION.SDK_INT < 21 && socket != null && (socket instanceof SSLSocket)) {
            try {
                ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                DownloadLogger.warn("EnableTLSV12SocketFactory set v1.2 protocol failed");
            }
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket; the result goes through the same protocol
        // adjustment as new sockets.
        return enableTls12(this.delegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls12(this.delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls12(this.delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls12(this.delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls12(this.delegate.createSocket(address, port, localAddress, localPort));
    }
}
