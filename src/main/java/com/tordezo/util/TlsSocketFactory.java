/*
 * SSL socket factory for Apache HttpClient that creates TLS sockets from its own SSLContext. That
 * context's trust managers come from a TrustManagerFactory initialised with the KeyStore passed
 * in. Layered sockets are checked against the host with the inherited hostname verifier.
 */
package com.tordezo.util;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

class TlsSocketFactory extends SSLSocketFactory {

	private static final String TAG = "SSLSocketFactoryEx";

	/**
	 * getInstance runs in the field initialiser, so if no TLS provider is available the
	 * constructor fails with NoSuchAlgorithmException.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	public TlsSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(truststore);
		// Passing null for the key managers and the random source lets the JSSE defaults apply.
		sslContext.init(null, tmf.getTrustManagers(), null);
	}

	@Override
	public Socket createSocket() throws IOException {
		LogUtil.info(TAG, "createSocket  ");
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		LogUtil.info(TAG, "createSocket  socket=" + socket + ",host=" + host + ",port=" + port + ",autoClose=" + autoClose);
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		// If the host does not match, verify throws an SSLException, and the socket is not
		// returned.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

}
