/*
 * Image downloader for the image-loading library that makes HTTPS connections trust a certificate
 * bundled as an app asset. Each constructor builds an SSL socket factory from that certificate.
 * createConnection then puts this factory and a logging hostname verifier on each HTTPS connection
 * the base class opens. If building the factory fails, the error is logged and connections keep
 * the platform's default socket factory.
 */
package com.tordezo.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class HttpsImageDownloader extends BaseImageDownloader {

    private final static String TAG = HttpsImageDownloader.class.getName();
    private SSLSocketFactory sslSocketFactory;
    private HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            LogUtil.info(TAG, "verify hostname=" + hostname + ",session=" + session);
            // Only logs; the result is the answer of the platform's default verifier.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);

        }
    };

    public HttpsImageDownloader(Context context) {
        super(context);

        LogUtil.info(TAG, "HttpsImageloaderDownload");

        try {
            initSslSocketFactory();
        } catch (Exception e) {
            LogUtil.error(TAG, "getStreamFromNetwork error:" + e.getMessage());
        }
    }

    public HttpsImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
        LogUtil.info(TAG, "HttpsImageloaderDownload connectTimeout=" + connectTimeout + ",readTimeout=" + readTimeout);

        try {
            initSslSocketFactory();
        } catch (Exception e) {
            LogUtil.error(TAG, "getStreamFromNetwork error:" + e.getMessage());
        }
    }

    @Override
    protected HttpURLConnection createConnection(String imageUri, Object extra) throws IOException {

        // Plain HTTP connections pass through unchanged.
        HttpURLConnection conn = super.createConnection(imageUri, extra);

        if (conn instanceof HttpsURLConnection) {
            if (sslSocketFactory != null) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
            }
            ((HttpsURLConnection) conn).setHostnameVerifier(hostnameVerifier);
        }

        return conn;
    }

    private void initSslSocketFactory() throws Exception {
        LogUtil.info(TAG, "initSSLSocketFactory ");
        SSLContext sslContext = SSLContext.getInstance("TLS");
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null) creates an empty store, so once the entry below is added, that certificate is
        // the only trust anchor.
        keyStore.load(null);
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // context is the field set by the base constructor, so this must run after super().
        InputStream certificateStream = context.getAssets().open("srca.cer");
        keyStore.setCertificateEntry("QINIU", certificateFactory.generateCertificate(certificateStream));
        // init must come after setCertificateEntry, because the factory reads the store's entries
        // at this point.
        trustManagerFactory.init(keyStore);
        certificateStream.close();
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        sslSocketFactory = sslContext.getSocketFactory();
    }
}
