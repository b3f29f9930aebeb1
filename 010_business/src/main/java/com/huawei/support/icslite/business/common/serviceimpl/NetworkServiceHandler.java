/*
 * Holds a singleton's set of OkHttp clients and hands them out wrapped in HttpClientDto for
 * outgoing HTTP calls. init builds okHttpClient, hwOkHttpClient and networkTestOkHttpClient with
 * timeouts, a user-agent and OAuth interceptor and a proxy from ProxyServiceHandler; the
 * certificate-verify switch status then selects either the TrustAllCertsConfig TLS pieces or an
 * extra host-name check. The Houp client is built lazily with a client-certificate SSL context.
 * Each client getter first checks the network switch and reapplies the current proxy settings.
 * Request helpers run GET/POST through NetWorkUtil, log failures and return "" or empty, and parse
 * JSON replies into maps or ServiceResponse.
 */
package com.huawei.support.icslite.business.common.serviceimpl;

import com.huawei.springframework.security.web.csrf.BcRandomBuild;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.http.NetWorkUtil;
import com.huawei.support.icscbb.util.http.TrustAllCertsConfig;
import com.huawei.support.icscbb.util.http.dto.HttpClientDto;
import com.huawei.support.icscbb.util.http.exception.DownloadException;
import com.huawei.support.icscbb.util.http.exception.HoupDownloadException;
import com.huawei.support.icscbb.util.http.exception.NetWorkSwitchException;
import com.huawei.support.icscbb.util.json.JsonUtils;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.dto.CertificateDto;
import com.huawei.support.icslite.business.common.dto.CertificateStatus;
import com.huawei.support.icslite.business.common.dto.ProxyDto;
import com.huawei.support.icslite.business.common.exception.HoupCertException;
import com.huawei.support.icslite.business.common.service.NetworkService;
import com.huawei.support.icslite.business.common.serviceimpl.interceptors.OauthInterceptor;
import com.huawei.support.icslite.business.common.serviceimpl.interceptors.RequestInterceptorChainHandler;
import com.huawei.support.icslite.business.common.serviceimpl.interceptors.UserAgentInterceptor;
import com.huawei.support.icslite.business.common.util.HoupCertUtils;
import com.huawei.support.icslite.business.common.util.HoupHttpsUtils;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.wsf.core.HWEncoder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.owasp.esapi.errors.EncodingException;

/**
 * NetworkServiceHandler
 *
 */
public class NetworkServiceHandler implements NetworkService {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(NetworkServiceHandler.class);

    /**
     * Host names must be word characters, dots or hyphens followed by the configured suffix. The
     * suffix is read once, at class load, and joined as raw regex text, not quoted, so any regex
     * syntax in it keeps its regex meaning.
     */
    private static final Pattern ALLOW_PEER_HOST_COM = Pattern.compile(
            "[\\w.-]+" + ConfigServiceHandler.getInstance().get("server.domain.suffix"));

    /**
     * Keys of the map built by getNetworkData: NETWORK_CODE holds the reply's code and
     * NETWORK_DATA_JSON holds the raw reply.
     */
    private static final String NETWORK_DATA_JSON = "dataJson";

    /**
     * Stored as the code when the reply has no map content or no "code" entry.
     */
    private static final String RESULT_ERROR_CODE = "-1";

    private static final int PORT_MAX_NUM = 65535;

    private static final String NETWORK_CODE = "code";

    private static final int READ_TIMEOUT_SECOND = 60;

    private static final int CONNECT_TIMEOUT_SECOND = 30;

    private static final int NETWORK_TEST_CONNECT_TIMEOUT_SECOND = 3;

    /**
     * Kept as strings because they are passed as defaults to getOrSetDefault, and
     * getProxyTimeConfig then parses the result.
     */
    private static final String PROXY_READ_TIMEOUT_SECOND = "5";

    private static final String PROXY_CONNECT_TIMEOUT_SECOND = "5";

    private static final String TLS_VERSION = "TLSv1.2";

    /**
     * Length of the random password that both locks and unlocks the temporary key store in
     * getSslContextByCertInfo.
     */
    private static final int SCRECT_KEY_LENGTH = 64;

    /**
     * Stays null until initHoupHttpClient or getHoupOkHttpClient builds it. changeHoupHttpClient
     * can point it at the same instance as hwOkHttpClient. The fields are volatile so that
     * rebuilds by init or the proxy update become visible to other threads.
     */
    private volatile OkHttpClient houpOkHttpClient;

    private volatile OkHttpClient okHttpClient;

    private volatile OkHttpClient hwOkHttpClient;

    private volatile OkHttpClient networkTestOkHttpClient;

    private NetworkServiceHandler() {
        // Building the singleton runs init, which reads the certificate switch and proxy settings
        // at that moment.
        init();
    }

    /**
     * getInstance
     *
     * @return single BusinessHandler
     */
    public static NetworkServiceHandler getInstance() {
        // The holder class is loaded on the first call, so the instance is created lazily, and the
        // JVM's class initialisation creates it once.
        return NetworkBusinessHandlerHolder.INSTANCE;
    }

    /**
     * getHostnameVerifier
     *
     * @return HostnameVerifier
     */
    private static HostnameVerifier getHostnameVerifier() {
        // A host passes only if checkHostName accepts it and OkHttp's standard verifier accepts
        // the session's certificate for it. checkHostName runs first, so a pattern mismatch skips
        // the certificate check.
        return (hostname, session) -> {
            String peerHost = session.getPeerHost();
            return checkHostName(hostname, peerHost) && OkHostnameVerifier.INSTANCE.verify(hostname, session);
        };
    }

    /**
     * getHoupOkHttpClient
     *
     * @return OkHttpClient
     */
    private OkHttpClient getHoupOkHttpClient() {
        // Lazy build on first use, so callers that never touch the Houp client never load
        // certificates.
        if (Objects.isNull(houpOkHttpClient)) {
            initHoupHttpClient();
        }
        return houpOkHttpClient;
    }

    /**
     * checkHostName
     *
     * @param hostname hostname
     * @param peerHost peerHost
     * @return result
     */
    private static boolean checkHostName(String hostname, String peerHost) {
        // Example: hostname "a.b" and peerHost "A.B" pass this case-insensitive step. Both must
        // then fully match ALLOW_PEER_HOST_COM.
        if (!StringUtils.equalsIgnoreCase(hostname, peerHost)) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "PeerHost and hostname not equal");
            return false;
        }

        if (ALLOW_PEER_HOST_COM.matcher(hostname).matches() && ALLOW_PEER_HOST_COM.matcher(peerHost).matches()) {
            return true;
        }
        CodeCCUtils.INSTANCE.warnLog(LOGGER, "PeerHost and hostname mismatch the allowed patterns");
        return false;
    }

    /**
     * Exactly one of body or bodyJson is given by the two doPostByCert overloads. Any failure is
     * logged and turned into "", so callers cannot tell an error from an empty reply.
     */
    private String getPostString(String url, Map<String, String> body, String bodyJson,
            Map<String, String> headers) {
        try {
            // A null certificate status is blank, so getHttpClientForHoup skips its status check
            // and only the network switch can stop the call.
            HttpClientDto httpClientDto = getHttpClientForHoup(null).newBuilder()
                    .url(url).headers(headers).params(body).body(bodyJson).build();
            return HoupHttpsUtils.parseResult(NetWorkUtil.post(httpClientDto));
        } catch (NetWorkSwitchException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Failed to doPostByCert with NetWorkSwitchException.", e);
        } catch (DownloadException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Failed to doPostByCert with DownloadException.", e);
        } catch (Exception e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Failed to doPostByCert with Exception.", e);
        }
        return "";
    }

    @Override
    public String doGetByCert(String url, Map<String, String> headers) {
        try {
            HttpClientDto httpClientDto = getHttpClientForHoup(null).newBuilder().url(url).headers(headers).build();
            return HoupHttpsUtils.parseResult(NetWorkUtil.get(httpClientDto));
        } catch (NetWorkSwitchException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Failed to doGetByCert with NetWorkSwitchException.", e);
        } catch (DownloadException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Failed to doGetByCert with DownloadException.", e);
        } catch (Exception e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Failed to doGetByCert with Exception.", e);
        }
        return "";
    }

    @Override
    public String doPostByCert(String url, String body, Map<String, String> headers) {
        return getPostString(url, null, body, headers);
    }

    @Override
    public String doPostByCert(String url, Map<String, String> body, Map<String, String> headers) {
        return getPostString(url, body, null, headers);
    }

    /**
     * Always starts from fresh clients. It is run by the constructor and by initHttpClient, and it
     * never touches houpOkHttpClient.
     */
    private void init() {
        okHttpClient = new OkHttpClient();
        hwOkHttpClient = new OkHttpClient();
        networkTestOkHttpClient = new OkHttpClient();
        // Status "0" gives all three clients the TrustAllCertsConfig socket factory, trust manager
        // and host verifier. Otherwise only hwOkHttpClient and networkTestOkHttpClient get
        // getHostnameVerifier; okHttpClient keeps OkHttp's default host verifier.
        if (StringUtils.equals(NetworkConnServiceHandler.getInstance().getCertVerifySwitchStatus(), "0")) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Trust all cert.");
            okHttpClient = getTrustClientBuilder(okHttpClient).build();
            hwOkHttpClient = getTrustClientBuilder(hwOkHttpClient).build();
            networkTestOkHttpClient = getNetWorkTestTrustClientBuilder(networkTestOkHttpClient).build();
        } else {
            okHttpClient = getClientBuilder(okHttpClient).build();
            hwOkHttpClient = getClientBuilder(hwOkHttpClient).hostnameVerifier(getHostnameVerifier()).build();
            networkTestOkHttpClient = getNetWorkTestClientBuilder(networkTestOkHttpClient).hostnameVerifier(
                    getHostnameVerifier()).build();
        }
    }

    @Override
    public void initHoupHttpClient() {
        // Rebuilt from a new client each time. If certificate setup fails, the builder still
        // yields a client, but without the client-certificate socket factory.
        houpOkHttpClient = getHoupClientBuilder(new OkHttpClient()).build();
    }

    @Override
    public void changeHoupHttpClient() {
        // Both fields then refer to one client object. A later updateHttpClientForProxy rebuilds
        // each field separately, so they stop being shared.
        houpOkHttpClient = hwOkHttpClient;
    }

    private OkHttpClient.Builder getClientBuilder(OkHttpClient client) {
        // Uses a 60 s read timeout and a 30 s connect timeout, with the proxy taken from the
        // current settings.
        OkHttpClient.Builder builder = getDefaultClientBuilder(client, READ_TIMEOUT_SECOND, CONNECT_TIMEOUT_SECOND);
        ProxyDto proxyProperty = ProxyServiceHandler.getInstance().getProxyProperty(true);
        return setProxy(builder, proxyProperty);
    }

    private OkHttpClient.Builder getNetWorkTestClientBuilder(OkHttpClient client) {
        // Same as getClientBuilder except the connect timeout is 3 s, so connectivity tests fail
        // fast.
        OkHttpClient.Builder builder = getDefaultClientBuilder(client, READ_TIMEOUT_SECOND,
                NETWORK_TEST_CONNECT_TIMEOUT_SECOND);
        ProxyDto proxyProperty = ProxyServiceHandler.getInstance().getProxyProperty(true);
        return setProxy(builder, proxyProperty);
    }

    private OkHttpClient.Builder getNetWorkTestTrustClientBuilder(OkHttpClient client) {
        OkHttpClient.Builder builder = getNetWorkTestClientBuilder(client);
        // Set after the proxy step, so these TLS settings override OkHttp's defaults on the same
        // builder.
        builder.sslSocketFactory(TrustAllCertsConfig.getSslSocketFactory(),
                TrustAllCertsConfig.getX509TrustManager());
        builder.hostnameVerifier(TrustAllCertsConfig.getHostnameVerifier());
        return builder;
    }

    private OkHttpClient.Builder getTrustClientBuilder(OkHttpClient client) {
        OkHttpClient.Builder builder = getClientBuilder(client);
        builder.sslSocketFactory(TrustAllCertsConfig.getSslSocketFactory(),
                TrustAllCertsConfig.getX509TrustManager());
        builder.hostnameVerifier(TrustAllCertsConfig.getHostnameVerifier());
        return builder;
    }

    private OkHttpClient.Builder getDefaultClientBuilder(OkHttpClient client, int readTimeout, int connectTimeout) {
        // Every call creates new interceptor instances. They run in the order added: the
        // user-agent interceptor first, then the OAuth one.
        return client.newBuilder()
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .addInterceptor(new UserAgentInterceptor())
                .addInterceptor(new OauthInterceptor(
                        new RequestInterceptorChainHandler(UrlDataServiceHandler.getInstance(),
                                CertificateBusinessHandler.getInstance())));
    }

    private OkHttpClient.Builder getProxyClientBuilder(OkHttpClient client) {
        // Timeouts come from configuration, and getOrSetDefault stores "5" when a key is missing.
        // No proxy is set here; getHttpClientForProxyTest relies on this builder as is.
        OkHttpClient.Builder proxyOkHttpClient = getDefaultClientBuilder(client,
                getProxyTimeConfig("network.proxy.test.read.timeout",
                        PROXY_READ_TIMEOUT_SECOND),
                getProxyTimeConfig("network.proxy.test.connect.timeout",
                        PROXY_CONNECT_TIMEOUT_SECOND));
        if (StringUtils.equals(NetworkConnServiceHandler.getInstance().getCertVerifySwitchStatus(), "0")) {
            proxyOkHttpClient.sslSocketFactory(TrustAllCertsConfig.getSslSocketFactory(),
                    TrustAllCertsConfig.getX509TrustManager());
            // getHttpClientForProxyTest later calls hostnameVerifier again, which replaces the
            // verifier set here.
            proxyOkHttpClient.hostnameVerifier(TrustAllCertsConfig.getHostnameVerifier());
        }
        return proxyOkHttpClient;
    }

    private int getProxyTimeConfig(String configKey, String defaultValue) {
        // A non-numeric configured value throws NumberFormatException, and this method does not
        // catch it.
        return Integer.parseInt(
                ConfigServiceHandler.getInstance().getOrSetDefault(configKey, defaultValue));
    }

    @Override
    public void initHttpClient() {
        init();
    }

    @Override
    public HttpClientDto getHttpClientForHoup(String certificateStatus) throws DownloadException {
        // With the switch closed, NetWorkSwitchException (a DownloadException, as the throws
        // clause permits) ends the call before any status check.
        checkNetworkSwitch();
        // A non-blank status must equal the ISSUED or UPDATING certificate code; any other value
        // throws HoupDownloadException carrying that status.
        if (StringUtils.isNotBlank(certificateStatus) && !StringUtils.equalsAny(certificateStatus,
                CertificateStatus.ISSUED_CERTIFICATE.getCode(), CertificateStatus.UPDATING_CERTIFICATE.getCode())) {
            throw new HoupDownloadException(certificateStatus);
        }
        // updateProxy returns a new client built from the shared one. The field itself is not
        // changed, so each call picks up the latest proxy settings.
        return new HttpClientDto.Builder().httpClient(updateProxy(getHoupOkHttpClient())).build();
    }

    @Override
    public HttpClientDto getHttpClientForHuawei() throws NetWorkSwitchException {
        checkNetworkSwitch();
        return new HttpClientDto.Builder().httpClient(updateProxy(hwOkHttpClient)).build();
    }

    @Override
    public HttpClientDto getNetworkTestHttpClientForHuawei() throws NetWorkSwitchException {
        checkNetworkSwitch();
        // The short-connect-timeout client, otherwise handled like hwOkHttpClient.
        return new HttpClientDto.Builder().httpClient(updateProxy(networkTestOkHttpClient)).build();
    }

    @Override
    public HttpClientDto getHttpClientDefault() throws NetWorkSwitchException {
        checkNetworkSwitch();
        return new HttpClientDto.Builder().httpClient(updateProxy(okHttpClient)).build();
    }

    @Override
    public HttpClientDto getHttpClientForProxyTest() throws NetWorkSwitchException {
        checkNetworkSwitch();
        // A new client is built on every call and never cached or passed through updateProxy, so
        // it carries no proxy from ProxyServiceHandler.
        OkHttpClient proxyTestOkHttpClient = new OkHttpClient();
        proxyTestOkHttpClient = getProxyClientBuilder(proxyTestOkHttpClient).hostnameVerifier(
                getHostnameVerifier()).build();
        return new HttpClientDto.Builder().httpClient(proxyTestOkHttpClient).build();
    }

    @Override
    public void updateHttpClientForProxy() {
        // networkTestOkHttpClient is not rewritten here, but its getter reapplies the proxy on
        // each call anyway. getHoupOkHttpClient builds the Houp client first if it is still null.
        okHttpClient = updateProxy(okHttpClient);
        hwOkHttpClient = updateProxy(hwOkHttpClient);
        houpOkHttpClient = updateProxy(getHoupOkHttpClient());
    }

    private OkHttpClient updateProxy(OkHttpClient client) {
        ProxyDto proxyProperty = ProxyServiceHandler.getInstance().getProxyProperty(true);
        return setProxy(client.newBuilder(), proxyProperty).build();
    }

    private OkHttpClient.Builder setProxy(OkHttpClient.Builder builder, ProxyDto proxyProperty) {
        // No proxy when settings are missing, the type is "0" or the address or port is blank.
        // Example: address set and port "8080" gives an HTTP proxy on 8080. Port "abc" or "70000"
        // is logged and falls back to NO_PROXY.
        if (proxyProperty == null || StringUtils.equals(proxyProperty.getType(), "0")
                || StringUtils.isAnyBlank(proxyProperty.getAddress(), proxyProperty.getPort())) {
            return builder.proxy(Proxy.NO_PROXY);
        }
        try {
            int port = checkPort(proxyProperty.getPort());
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Use proxy proxyAddress: {0}", proxyProperty.getAddress());
            // The proxy type is always HTTP. The username and password are captured when the
            // builder is made, so later settings changes need a rebuild. OkHttp calls the
            // authenticator when the proxy challenges.
            return builder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyProperty.getAddress(), port)))
                    .proxyAuthenticator((route, response) -> setProxyAuthenticator(response,
                            proxyProperty.getUsername(), proxyProperty.getPassword()));
        } catch (NumberFormatException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Port transform error,please input 0-65535", e);
        } catch (IllegalArgumentException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Port must in 0-65535", e);
        }
        return builder.proxy(Proxy.NO_PROXY);
    }

    private OkHttpClient.Builder getHoupClientBuilder(OkHttpClient client) {
        OkHttpClient.Builder builder = getClientBuilder(client);
        // Status "0" is the same switch value that init tests.
        boolean isCloseSsl = StringUtils.equals(NetworkConnServiceHandler.getInstance().getCertVerifySwitchStatus(),
                "0");
        try {
            // getSslSocketFactory and getSystemDefaultX509TrustManager throw the unchecked
            // HoupCertException. Catching it here leaves the builder with the plain TLS setup from
            // getClientBuilder.
            SSLSocketFactory sslSocketFactory = getSslSocketFactory(isCloseSsl);
            if (isCloseSsl) {
                // 关闭校验时，请求证书也不校验
                builder.hostnameVerifier(TrustAllCertsConfig.getHostnameVerifier());
                builder.sslSocketFactory(sslSocketFactory, TrustAllCertsConfig.getX509TrustManager());
            } else {
                // In this branch the SSL context was initialised with null trust managers, which
                // means the JSSE default. The matching system X509TrustManager is handed to OkHttp
                // with the factory, and no custom host verifier is set.
                builder.sslSocketFactory(sslSocketFactory, getSystemDefaultX509TrustManager());
            }
        } catch (HoupCertException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Failed to getHoupClientBuilder.");
        }
        return builder;
    }

    private X509TrustManager getSystemDefaultX509TrustManager() {
        try {
            // Initialising with a null KeyStore loads the JVM's default trust store. The first
            // manager is cast on the assumption that it is the X509 one.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (ArrayUtils.isEmpty(trustManagers)) {
                throw new HoupCertException("Can not find any trustManagers.");
            }
            return (X509TrustManager) trustManagers[0];
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Init trustManager failed with exception.", e);
            throw new HoupCertException("Init trustManager failed.");
        }
    }

    private SSLContext getSslContextByCertInfo(boolean isCloseSsl) {
        // A null array makes SSLContext.init use the default trust managers. The switch-off case
        // supplies the TrustAllCertsConfig manager instead.
        TrustManager[] trustAllCerts = isCloseSsl ? new TrustManager[] {TrustAllCertsConfig.getX509TrustManager()}
                : null;
        try {
            CertificateDto certificateDto = CertificateBusinessHandler.getInstance().getCertificateDto();
            HoupCertUtils.verifyCertificatesExist(certificateDto);
            SSLContext sslContext = SSLContext.getInstance(TLS_VERSION);
            // addProvider does nothing when a provider of that name is already installed, so
            // calling it on every rebuild adds no duplicates.
            Security.addProvider(new BouncyCastleProvider());
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(
                    KeyManagerFactory.getDefaultAlgorithm());
            // A fresh random password both protects the in-memory key store and unlocks its key in
            // keyManagerFactory.init. The two must be the same string or key recovery fails.
            String secretKey = HoupCertUtils.getRandomString(SCRECT_KEY_LENGTH);
            keyManagerFactory.init(
                    HoupCertUtils.createKeyStore(certificateDto.getPrivateKey(), certificateDto.getCertificate(),
                            secretKey), secretKey.toCharArray());
            BcRandomBuild bcRandomBuild = new BcRandomBuild();
            // The key managers present the stored certificate as the client certificate, with
            // randomness from the BcRandomBuild generator.
            sslContext.init(keyManagerFactory.getKeyManagers(), trustAllCerts, bcRandomBuild.buildBcSecureRandom());
            return sslContext;
        } catch (UnrecoverableKeyException | CertificateException | NoSuchAlgorithmException | KeyStoreException
                | IOException | KeyManagementException e) {
            // Any of the listed failures is logged and becomes null, which getSslSocketFactory
            // turns into HoupCertException.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Failed to getSslContextByCertInfo with exception.", e);
        }
        return null;
    }

    private SSLSocketFactory getSslSocketFactory(boolean isCloseSsl) {
        SSLContext sslContext = getSslContextByCertInfo(isCloseSsl);
        if (Objects.isNull(sslContext)) {
            throw new HoupCertException("Failed to get sslContext.");
        }
        SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
        if (Objects.isNull(sslSocketFactory)) {
            throw new HoupCertException("Failed to get sslSocketFactory.");
        }
        return sslSocketFactory;
    }

    private int checkPort(String port) {
        // Accepts 1 to 65535. For example, "0" and "65536" throw IllegalArgumentException, and "x"
        // throws NumberFormatException from parseInt.
        int checkPort = Integer.parseInt(port);
        if (checkPort < 1 || checkPort > PORT_MAX_NUM) {
            throw new IllegalArgumentException(port);
        }
        return checkPort;
    }

    private Request setProxyAuthenticator(Response response, String username, String password) {
        // With a blank username or password, the failed request is returned unchanged with no
        // credentials added.
        if (StringUtils.isAnyBlank(username, password)) {
            return response.request();
        }
        // Produces a "Basic" header value from the username and password for the
        // Proxy-Authorization header.
        String credential = Credentials.basic(username, password);
        return response.request().newBuilder()
                .header("Proxy-Authorization", credential)
                .build();
    }

    /**
     * checkNetworkSwitch
     *
     * @throws NetWorkSwitchException NetWorkSwitchException
     */
    private void checkNetworkSwitch() throws NetWorkSwitchException {
        // 网络开关关闭，则抛出异常
        if (NetworkConnServiceHandler.getInstance().isClosed()) {
            // Every client getter calls this first, so closing the switch stops all outgoing calls
            // except sendGetRequest.
            CodeCCUtils.INSTANCE.debugLog(LOGGER, "Http method invoke, but network switch is not opened.");
            throw new NetWorkSwitchException("Network status is closed.");
        }
    }

    /**
     * 获取 url
     *
     * @param key url key
     * @return url
     */
    @Override
    public String getMainUrl(String key) {
        try {
            // This method returns "" when the switch is closed instead of throwing.
            checkNetworkSwitch();
        } catch (NetWorkSwitchException e) {
            // 网络开关关闭, 则返回""
            return "";
        }
        return UrlDataServiceHandler.getInstance().getUrlFromConfig(key);
    }

    @Override
    public String getResponseJson(String url, String originBusiness) {
        // Stays "" when the switch is closed or the download fails. Both cases are logged with
        // originBusiness to name the caller.
        String json = "";
        try {
            HttpClientDto builder = getHttpClientForHuawei();
            builder = builder.newBuilder().url(url).build();
            json = NetWorkUtil.get(builder);
        } catch (NetWorkSwitchException e) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "{0},The network connection switch is not turned on.", e,
                    originBusiness);
        } catch (DownloadException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "{0},getNetWorkData is DownloadException.", e, originBusiness);
        }
        return json;
    }

    /**
     * 获取完整返回数据
     *
     * @param url 主机地址 + 路径
     * @param originBusiness originBusiness
     * @return 返回数据code + json信息
     */
    @Override
    public Map<String, String> getNetworkData(String url, String originBusiness) {
        String json = this.getResponseJson(url, originBusiness);
        Map<String, Object> jsonInfoMap = JsonUtils.stringToMap(json);
        String resultCode;
        // Example: {"code":200,...} gives "200", while {"msg":"x"} or an empty reply gives "-1".
        if (MapUtils.isEmpty(jsonInfoMap)) {
            resultCode = RESULT_ERROR_CODE;
        } else {
            Object codeObject = jsonInfoMap.get(NETWORK_CODE);
            // 获取失败代码赋值为-1
            resultCode = codeObject == null ? RESULT_ERROR_CODE : codeObject.toString();
        }
        // Both keys are always present, with the raw JSON kept even when the code is "-1".
        Map<String, String> networkMap = new HashMap<>();
        networkMap.put(NETWORK_CODE, resultCode);
        networkMap.put(NETWORK_DATA_JSON, json);
        return networkMap;
    }

    /**
     * 获取完整返回数据
     *
     * @param url 主机地址 + 路径
     * @param params 参数
     * @param originBusiness originBusiness
     * @return 返回数据code + json信息
     */
    @Override
    public Map<String, String> getNetworkData(String url, List<String> params, String originBusiness) {
        List<String> encodeParams = new ArrayList<>();
        // Null params count as an empty list. A parameter that fails encoding is dropped, so later
        // values shift into earlier %s slots.
        Optional.ofNullable(params).orElseGet(ArrayList::new).forEach(param -> {
            try {
                encodeParams.add(HWEncoder.encodeForURL(param));
            } catch (EncodingException e) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "{0} is EncodingException", e, param);
            }
        });
        // With fewer values than format specifiers, String.format throws
        // MissingFormatArgumentException, which this method does not catch.
        return getNetworkData(String.format(Locale.ENGLISH, url, encodeParams.toArray()), originBusiness);
    }

    /**
     * sendGetRequest
     *
     * @param url 主机地址
     * @param visitDescription 访问描述
     * @return String
     */
    public String sendGetRequest(String url, String visitDescription) {
        // Uses a bare new OkHttpClient, so none of the configured timeouts, proxy, interceptors,
        // TLS settings or network switch apply.
        Request request = new Request.Builder().url(url).get().build();
        OkHttpClient client = new OkHttpClient.Builder().build();
        try (Response response = client.newCall(request).execute()) {
            // Returns the body only for a 2xx reply with a body. Other replies and IO errors give
            // "".
            if (response.isSuccessful() && ObjectUtils.isNotEmpty(response.body())) {
                return response.body().string();
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "{0} sendGetRequest is IOException", e, visitDescription);
        }
        return "";
    }

    /**
     * 发送请求,返回响应值
     *
     * @param url 路径
     * @param param 参数
     * @param isPost 是否为post请求
     * @return 响应,失败则为空
     */
    public Optional<ServiceResponse<Object>> sendRequest(String url, Map<String, String> param, boolean isPost) {
        return sendRequestCommon(url, null, param, isPost);
    }

    /**
     * 发送请求,返回响应值
     *
     * @param url 路径
     * @param body body
     * @param isPost 是否为post请求
     * @return 响应,失败则为空
     */
    public Optional<ServiceResponse<Object>> sendRequestBody(String url, String body, boolean isPost) {
        return sendRequestCommon(url, body, null, isPost);
    }

    private Optional<ServiceResponse<Object>> sendRequestCommon(String url, String body, Map<String, String> param,
            boolean isPost) {
        // A blank url returns empty before the network switch is checked.
        if (StringUtils.isBlank(url)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Send request but url is blank.");
            return Optional.empty();
        }
        try {
            // Goes through hwOkHttpClient, so the switch check and current proxy apply. params and
            // body are set only when non-empty.
            HttpClientDto.Builder clientDtoBuilder = getHttpClientForHuawei().newBuilder().url(url);
            if (MapUtils.isNotEmpty(param)) {
                clientDtoBuilder.params(param);
            }
            if (StringUtils.isNotBlank(body)) {
                clientDtoBuilder.body(body);
            }
            HttpClientDto clientDto = clientDtoBuilder.build();
            String result = isPost ? NetWorkUtil.post(clientDto) : NetWorkUtil.get(clientDto);
            if (StringUtils.isNotBlank(result)) {
                Map<String, Object> responseMap = JsonUtils.stringToMap(result);
                // The reply map's "msg" must be a String and its "code" an Integer. Other types
                // throw ClassCastException, which is not caught here.
                return Optional.of(ServiceResponse.getServiceResponse((String) responseMap.get("msg"),
                        (Integer) responseMap.get("code"), responseMap.get("data")));
            }
        } catch (NetWorkSwitchException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Send request but occur network switch exception.", e);
        } catch (DownloadException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Send request but occur download exception.", e);
        }
        // Reached on a blank reply or a logged switch or download exception.
        return Optional.empty();
    }

    private static class NetworkBusinessHandlerHolder {
        /**
         * Created when NetworkBusinessHandlerHolder is first loaded, which happens only inside
         * getInstance.
         */
        private static final NetworkServiceHandler INSTANCE = new NetworkServiceHandler();
    }
}
