/*
 * Supplies TLS pieces for an OkHttpClient that accept every server certificate chain and every
 * host name. One X509TrustManager is built when the class loads and is shared. getX509TrustManager
 * returns it, and getSslSocketFactory wraps it in a new TLSv1.2 SSLContext on each call, so the
 * two can be passed together to an OkHttp builder. getHostnameVerifier returns a verifier that
 * answers true for any host.
 */
package com.huawei.support.icscbb.util.http;

import com.huawei.springframework.security.web.csrf.BcRandomBuild;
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

/**
 * okhttpClient 信任所有证书 util
 */
public class TrustAllCertsConfig {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(TrustAllCertsConfig.class);

    /**
     * Created once at class initialization and shared by every socket factory this class builds.
     */
    private static final X509TrustManager X_509_TRUST_MANAGER = createX509TrustManager();

    private TrustAllCertsConfig() {
    }

    /**
     * 使用 okhttpClient 获取 Factory
     *
     * @return SSLSocketFactory
     */
    public static SSLSocketFactory getSslSocketFactory() {
        SSLSocketFactory sslSocketFactory = null;
        try {
            // The shared manager is the context's only trust manager, so its empty checks decide
            // which server chains pass.
            TrustManager[] trustAllCerts = new TrustManager[] {X_509_TRUST_MANAGER};
            BcRandomBuild bcRandomBuild = new BcRandomBuild();
            // Requests TLSv1.2 by name. If the provider lacks it, NoSuchAlgorithmException is
            // logged and null is returned.
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            // Null key managers let the provider's default apply; the randomness comes from
            // BcRandomBuild.
            sslContext.init(null, trustAllCerts, bcRandomBuild.buildBcSecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "GetSocketFactory error.", e);
        }
        // Callers must handle null, which is returned when context setup fails.
        return sslSocketFactory;
    }

    /**
     * 返回接受所有主机名的 HostnameVerifier
     *
     * @return HostnameVerifier
     */
    public static HostnameVerifier getHostnameVerifier() {
        // Creates a new lambda on each call that returns true whatever the host or session.
        return (hostname, session) -> true;
    }

    /**
     * 返回 TrustManager
     *
     * @return X509TrustManager
     */
    public static X509TrustManager getX509TrustManager() {
        return X_509_TRUST_MANAGER;
    }

    /**
     * 创建 X509TrustManager
     * @return X509TrustManager
     */
    private static X509TrustManager createX509TrustManager() {
        return new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
                // 不做校验，信任所有证书
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
                // 不做校验，信任所有证书
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // Returns an empty array, not null, so no issuer is advertised.
                return new X509Certificate[0];
            }
        };
    }
}
