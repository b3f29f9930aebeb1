/*
 * Builds TLS components that do no certificate or hostname checks. A single X509TrustManager
 * returns from both check methods without throwing. getSslSocketFactory wraps that manager in a
 * TLSv1.2 SSLContext, and getHostnameVerifier returns a verifier that answers true for every host.
 * getX509TrustManager hands out the same manager the factory was built with, so the two can be
 * supplied together to an API that wants both.
 */
package com.huawei.support.icscbb.util.http;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class TrustAllCertsConfig {
    private static final CommonLogger LOGGER =
            CommonLoggerFactory.getLogger(TrustAllCertsConfig.class);
    /**
     * Created once when the class loads and shared by every factory this class returns.
     */
    private static final X509TrustManager X_509_TRUST_MANAGER = createX509TrustManager();

    private TrustAllCertsConfig() {

    }

    /**
     * 获取信任所有证书的SocketFactory
     *
     * @return SSLSocketFactory/null
     */
    public static SSLSocketFactory getSslSocketFactory() {
        // Stays null if the context cannot be created or initialised, so callers must handle a
        // null factory.
        SSLSocketFactory sslSocketFactory = null;
        try {
            final TrustManager[] trustAllCerts = {X_509_TRUST_MANAGER};
            // Each call builds a new context and pins the protocol name to TLSv1.2.
            final SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            // With null key managers no client certificate is presented, and with a null
            // SecureRandom the default source is used.
            sslContext.init(null, trustAllCerts, null);
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "GetSocketFactory error.", e);
        }
        return sslSocketFactory;
    }

    /**
     * 主机验证方法
     *
     * @return obj
     */
    public static HostnameVerifier getHostnameVerifier() {
        // The lambda ignores the hostname and the session and accepts every host.
        return (hostname, session) -> true;
    }

    /**
     * 获得X509信任管理器
     *
     * @return 信任管理器
     */
    public static X509TrustManager getX509TrustManager() {
        return X_509_TRUST_MANAGER;
    }

    private static X509TrustManager createX509TrustManager() {
        return new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            // Returning without an exception means every server chain is accepted.
            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
                // 不检查
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // An empty array gives peers no list of accepted issuers.
                return new X509Certificate[0];
            }
        };
    }
}
