/*
 * Builds the pooled Apache HttpClient 5 connection manager used for HTTP and HTTPS. The HTTPS
 * socket factory depends on the cached configuration and has three modes. It can accept any server
 * certificate without host name checks, trust only certificates imported from configured JKS, CER
 * or PEM files and PEM strings, or use default trust. The TLS protocol name is read from a system
 * property or environment variable and checked against a deny list first. Import failures are
 * logged and rethrown as IllegalArgumentException, which getConnectionManager wraps again.
 */
package com.huawei.his.xarmor.dm.sdk.util;

import com.huawei.his.xarmor.dm.algorithm.util.CommonUtils;
import com.huawei.his.xarmor.dm.engine.random.RandomUtils;
import com.huawei.his.xarmor.dm.sdk.constants.Constant;
import com.huawei.his.xarmor.dm.sdk.exception.DmSdkRuntimeException;
import com.huawei.his.xarmor.dm.sdk.factory.DMLoggerWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.socket.ConnectionSocketFactory;
import org.apache.hc.client5.http.socket.PlainConnectionSocketFactory;
import org.apache.hc.client5.http.ssl.DefaultHostnameVerifier;
import org.apache.hc.client5.http.ssl.HttpsSupport;
import org.apache.hc.client5.http.ssl.NoopHostnameVerifier;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.core5.http.config.Registry;
import org.apache.hc.core5.http.config.RegistryBuilder;
import org.apache.hc.core5.ssl.SSLContextBuilder;
import org.apache.hc.core5.ssl.SSLContexts;
import org.apache.hc.core5.ssl.TrustStrategy;

public class ConnectionManagerUtils {
    private static final DMLoggerWrapper LOGGER = new DMLoggerWrapper(ConnectionManagerUtils.class);
    /**
     * The configured name is upper-cased before comparison, so only an exact match to an entry, in
     * any letter case, is rejected.
     */
    private static final List<String> NON_SECURE_PROTOCOLS = Arrays.asList("SSL2.0", "SSL3.0", "TLS1.0", "TLS1.1");

    /**
     * Each call builds a new pool with its own SSL setup, capped at 200 connections in total. Any
     * failure, including a rejected protocol, surfaces as IllegalArgumentException with the cause
     * attached.
     */
    protected static PoolingHttpClientConnectionManager getConnectionManager() {
        try {
            SSLConnectionSocketFactory sslSocket = initSSLSocket();
            Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", new PlainConnectionSocketFactory())
                    .register("https", sslSocket)
                    .build();
            PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(registry);
            connectionManager.setMaxTotal(200);
            return connectionManager;
        } catch (Exception ex) {
            throw new IllegalArgumentException("init ssl connection socket factory failed", ex);
        }
    }

    private static void checkProtocol(String protocol) {
        if (NON_SECURE_PROTOCOLS.contains(protocol.toUpperCase(Locale.ROOT))) {
            throw new DmSdkRuntimeException("insecure communication protocol.");
        }
    }

    /**
     * Trust strategy that reports every certificate chain as trusted; it is used only in the
     * ignore-certificate mode.
     */
    private static class HandlerTrustStrategy implements TrustStrategy {
        public boolean isTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            return true;
        }
    }

    private static SSLConnectionSocketFactory initSSLSocket() throws NoSuchAlgorithmException,
            KeyStoreException, KeyManagementException, CertificateException, IOException {
        // This protocol name is passed to the SSL context, and TLSv1.2 is used when none is
        // configured.
        String protocol = CommonUtils.getSystemPropertyOrEnvVar(Constant.DM_CERT_HTTPS_PROTOCOLS,
                "TLSv1.2");
        checkProtocol(protocol);
        SSLContextBuilder sslContextBuilder = SSLContexts.custom()
                .setProtocol(protocol)
                .setSecureRandom(RandomUtils.getInstance().getFastRandom());
        // The config is checked for null before the mode flags are read; with no cached config,
        // the default branch runs.
        if (DMCacheUtils.getConfig() != null && DMCacheUtils.isIgnoreCertificate()) {
            // Every server certificate is accepted, and NoopHostnameVerifier skips the host name
            // check.
            SSLContext sslContext = sslContextBuilder
                    .loadTrustMaterial(new HandlerTrustStrategy())
                    .build();
            return new SSLConnectionSocketFactory(sslContext, NoopHostnameVerifier.INSTANCE);
        } else if (DMCacheUtils.getConfig() != null && DMCacheUtils.isImportCertificate()) {
            KeyStore trustStore = KeyStore.getInstance("jks");
            // load(null, null) initializes an empty in-memory JKS store, which must happen before
            // entries can be added.
            trustStore.load(null, null);
            handlerImportCertificates(trustStore);
            // A null trust strategy means peers are validated against the imported certificates
            // only, together with standard host name verification.
            SSLContext sslContext = sslContextBuilder.loadTrustMaterial(trustStore, null).build();
            return new SSLConnectionSocketFactory(sslContext, new DefaultHostnameVerifier());
        } else {
            // No trust material is added here, so the SSL context falls back to the platform's
            // default trust managers.
            return new SSLConnectionSocketFactory(sslContextBuilder.build(),
                    HttpsSupport.getDefaultHostnameVerifier());
        }
    }

    /**
     * Adds the configured certificate files first and then the inline PEM strings. An exception
     * from any entry stops the import.
     */
    private static void handlerImportCertificates(KeyStore trustStore) throws CertificateException {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

        List<String> filePaths = DMCacheUtils.getConfig().getCertificateFileList();
        if (!CollectionUtils.isEmpty(filePaths)) {
            for (String certName : filePaths) {
                // Blank names and the DEFAULT marker are skipped. The suffix check is
                // case-sensitive, and names with any other suffix are ignored without notice.
                if (StringUtils.isBlank(certName) || "DEFAULT".equals(certName)) {
                    continue;
                } else if (certName.endsWith(".jks")) {
                    handlerFileByJks(trustStore, certName);
                } else if (certName.endsWith(".cer")) {
                    handlerFileByCer(certificateFactory, trustStore, certName);
                } else if (certName.endsWith(".pem")) {
                    handlerFileByPem(certificateFactory, trustStore, certName);
                }
            }
        }

        List<String> certificateStrList = DMCacheUtils.getConfig().getCertificateStrList();
        if (!CollectionUtils.isEmpty(certificateStrList)) {
            for (String certStr : certificateStrList) {
                // Each string must hold exactly one PEM certificate block in the form
                // handlerPemStr expects.
                handlerPemStr(certStr, trustStore, certificateFactory);
            }
        }
    }

    /**
     * Copies the certificate of each alias in a password-protected JKS file into the trust store
     * under the same alias. A KeyStore replaces an existing trusted-certificate entry with the
     * same alias, so an alias repeated across files keeps the last one.
     */
    private static void handlerFileByJks(KeyStore trustStore, String certName) {
        // jks文件加密密码
        String trustJks = DMCacheUtils.getConfig().getTrustJksInfo();
        // The store password comes from the cached config and must be non-blank before the file is
        // opened.
        if (StringUtils.isBlank(trustJks)) {
            throw new IllegalArgumentException("\u975e\u6cd5\u53c2\u6570:The jks file is incorrectly configured.");
        }
        // jks文件信任
        try (InputStream cerStream = createFileInputStream(certName)){
            // A missing file gives a null stream and an empty file reports zero available bytes.
            // Both fail here and, like any load error, are rethrown from the catch with only a
            // message.
            if (cerStream == null || cerStream.available() <= 0) {
                throw new IllegalArgumentException("\u975e\u6cd5\u53c2\u6570:The file size is empty.");
            }
            KeyStore jksStore = KeyStore.getInstance("jks");
            jksStore.load(cerStream, trustJks.toCharArray());
            for (String alias : Collections.list(jksStore.aliases())) {
                // Aliases whose entry holds no certificate are skipped.
                if (jksStore.getCertificate(alias) != null) {
                    trustStore.setCertificateEntry(alias, jksStore.getCertificate(alias));
                }
            }
        } catch (Exception exception) {
            LOGGER.error("httpClientService exception:", exception);
            throw new IllegalArgumentException("httpClientService handlerFileByJks exception");
        }
    }

    /**
     * Reads one X.509 certificate from the file into the trust store under a generated alias.
     */
    private static void handlerFileByCer(CertificateFactory certificateFactory, KeyStore trustStore, String certName) {
        try (InputStream cerStream = createFileInputStream(certName)) {
            // 判断证书为不为空
            if (cerStream == null || cerStream.available() <= 0) {
                throw new IllegalArgumentException("The file size is empty.");
            }

            // 为证书生成别名
            String alias = System.currentTimeMillis() + String.valueOf(RandomUtils.getInstance().getFastRandom().nextInt(1000));
            trustStore.setCertificateEntry(alias, certificateFactory.generateCertificate(cerStream));
        } catch (Exception exception) {
            LOGGER.error("httpClientService exception:", exception);
            throw new IllegalArgumentException("httpClientService handlerFileByCer exception");
        }
    }

    private static void handlerFileByPem(CertificateFactory certificateFactory, KeyStore trustStore, String certName) {
        byte[] fileBytes = fileToBytes(certName);
        // The whole file is decoded as UTF-8 and handled as a single PEM block.
        String pemContent = new String(fileBytes, StandardCharsets.UTF_8);
        handlerPemStr(pemContent, trustStore, certificateFactory);
    }

    /**
     * Reads the file in 1024-byte chunks. Any error is logged and rethrown, so a returned array is
     * never null.
     */
    private static byte[] fileToBytes(String filePath) {
        byte[] buffer = null;
        try (FileInputStream fileInputStream = new FileInputStream(filePath)) {
            try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                byte[] bytes = new byte[1024];
                int n;
                while ((n = fileInputStream.read(bytes)) != -1) {
                    byteArrayOutputStream.write(bytes, 0, n);
                }
                buffer = byteArrayOutputStream.toByteArray();
            }
        } catch (Exception exception) {
            LOGGER.error("fileToBytes exception:", exception);
            throw new IllegalArgumentException("fileToBytes exception", exception);
        }
        return buffer;
    }

    private static void handlerPemStr(String certNameStr, KeyStore trustStore, CertificateFactory certificateFactory) {
        // Line breaks are removed so the header and footer can be cut by position. The text must
        // start with the BEGIN header and contain the END footer. These string steps run before
        // the try, so a malformed block fails with an unwrapped StringIndexOutOfBoundsException.
        certNameStr = StringUtils.remove(certNameStr, "\n");
        certNameStr = StringUtils.remove(certNameStr, "\r");
        certNameStr = certNameStr.substring("-----BEGIN CERTIFICATE-----".length());
        certNameStr = certNameStr.substring(0, certNameStr.lastIndexOf("-----END CERTIFICATE-----"));
        // Spaces are dropped because the basic Base64 decoder rejects any character outside its
        // alphabet.
        certNameStr = StringUtils.remove(certNameStr, " ");
        try (InputStream cerStream = new ByteArrayInputStream(Base64.getDecoder().decode(certNameStr))) {
            // 判断证书为不为空
            if (cerStream.available() <= 0) {
                throw new IllegalArgumentException("The file size is empty.");
            }

            // 为证书生成别名
            String alias = System.currentTimeMillis() + String.valueOf(RandomUtils.getInstance().getFastRandom().nextInt(1000));
            trustStore.setCertificateEntry(alias, certificateFactory.generateCertificate(cerStream));
        } catch (Exception exception) {
            LOGGER.error("httpClientService exception:", exception);
            throw new IllegalArgumentException("httpClientService handlerPemStr exception");
        }
    }

    /**
     * Returns null instead of throwing when the path does not exist, and the callers' null check
     * reports it.
     */
    private static InputStream createFileInputStream(final String fileName) {
        try {
            File file = new File(fileName);
            if (file.exists()) {
                return new FileInputStream(file);
            } else {
                return null;
            }
        } catch (FileNotFoundException e) {
            LOGGER.error("httpClientService exception: FileNotFoundException");
            return null;
        }
    }
}
