/*
 * Adds trust for a certificate bundled in the app's assets to an Apache HttpClient. setContext
 * must be called first, to supply the static context used to open the asset. The registering
 * method builds a key store holding that certificate, wraps the store in a TlsSocketFactory and
 * registers it for https on port 443.
 */
package com.tordezo.util;

import android.content.Context;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;

public class SslCertificateUtil {

    private final static String TAG = SslCertificateUtil.class.getName();
    private static Context context;

    public static void setContext(Context context) {
        SslCertificateUtil.context = context;
    }

    /**
     * 添加七牛证书到httpclient
     *
     * @param httpClient
     */
    public static void addQiniuCertificate(HttpClient httpClient) {
        if (context == null) {
            LogUtil.error(TAG, "addQNCertificate failed,context == null");
            return;
        }
        try {
            // 获取assets下的证书文件流
            InputStream caInput = context.getAssets().open("srca.cer");

            // 获取证书
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            // load(null) creates an empty store, so the asset certificate is its only entry.
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(null);
            keyStore.setCertificateEntry("QINIU", cf.generateCertificate(caInput));
            caInput.close();
            TlsSocketFactory myClientSSLSocketFactory = new TlsSocketFactory(keyStore);

            // Registering under "https" replaces the client's existing https scheme. If anything
            // before this throws, the client is left unchanged and the error is only printed.
            httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", myClientSSLSocketFactory, 443));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
