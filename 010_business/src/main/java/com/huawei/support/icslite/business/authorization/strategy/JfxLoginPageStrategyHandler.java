/*
 * Shows a login web page in a JavaFX window and receives the login result from the page's
 * JavaScript. userAuthentication claims the shared IS_LOGIN_ING flag and queues start on the FX
 * thread. start sets JVM-wide HTTPS defaults, proxy system properties and cookies, then builds the
 * stage and web view and loads the page. On each new document an ExternalJavaConnector is exposed
 * to the page as window.external. When the page calls intoProgram, the token is saved, the window
 * closes, and either an auto-login event is posted or the redirect URL is requested. javaFxInit
 * starts the platform ahead of time under the same flag.
 */
package com.huawei.support.icslite.business.authorization.strategy;

import com.google.common.eventbus.AsyncEventBus;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.eventbus.EventBusUtils;
import com.huawei.support.icscbb.util.http.TrustAllCertsConfig;
import com.huawei.support.icscbb.util.json.JsonUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.authorization.dao.UniportalAuthDaoHandler;
import com.huawei.support.icslite.business.authorization.dto.AuthoUrlDto;
import com.huawei.support.icslite.business.authorization.dto.AutoLoginMessageDto;
import com.huawei.support.icslite.business.authorization.dto.CsAuthErrorCode;
import com.huawei.support.icslite.business.common.dto.ProxyDto;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkConnServiceHandler;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkServiceHandler;
import com.huawei.support.icslite.business.common.serviceimpl.ProxyServiceHandler;
import com.huawei.support.icslite.business.common.serviceimpl.UrlDataServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.io.IOException;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import netscape.javascript.JSObject;

/**
 * jfx Login page strategy handler
 *
 */
public class JfxLoginPageStrategyHandler implements LoginPageStrategy {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(JfxLoginPageStrategyHandler.class);
    /**
     * Allows only one login window at a time. It is set by compareAndSet in userAuthentication and
     * javaFxInit, and cleared on blank URLs, an unparsable URL, the close button, intoProgram and
     * the end of javaFxInit.
     */
    private static final AtomicBoolean IS_LOGIN_ING = new AtomicBoolean(Boolean.FALSE);
    private static final int SCENE_WIDTH = 1050;
    private static final int SCENE_HEIGHT = 700;
    private static final String USER_AGENT = "windowsprogram";
    private static final String WINDOW_MEMBER_NAME = "external";
    private static final String SCRIPT = "window";
    // for user cookies
    private static final CookieManager MANAGER = new CookieManager();
    private static final AsyncEventBus EVENT_BUS = EventBusUtils.INSTANCE.getEventBus();
    /**
     * Captured at class load, before start can replace the defaults, so the verifying factory and
     * verifier can be restored when the certificate-verify switch is on.
     */
    private static final SSLSocketFactory SSL_SOCKET_FACTORY = HttpsURLConnection.getDefaultSSLSocketFactory();
    private static final HostnameVerifier HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Read from the URL data; the value "1" makes javaFxInit return without starting JavaFX.
     */
    private static final String JAVAFX_INIT_SWITCH = "javafxInitSwitch";
    private static final String JAVAFX_INIT_SWITCH_CLOSE = "1";

    static {
        // Installing MANAGER as the default handler lets the web view's requests share the cookie
        // store that clearThenAddCookie fills and saveRememberAccountNameConfig reads.
        MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(MANAGER);
        // The web view's HTTP/2 loader (JavaFX 18+) ignores the HttpsURLConnection defaults start() sets.
        System.setProperty("com.sun.webkit.useHTTP2Loader", "false");
    }

    private JfxLoginPageStrategyHandler(){
        // singleton, use getInstance()
    }

    /**
     * Get JfxLoginPageStrategyHandler Instance
     *
     * @return JfxLoginPageStrategyHandler
     */
    public static JfxLoginPageStrategyHandler getInstance() {
        // The holder class is loaded only on first call, so the instance is created lazily and
        // exactly once by the class loader.
        return JfxLoginPageStrategyHandlerHolder.INSTANCE;
    }

    /**
     * whether the auto login reminder applies, true when the configured value is "0"
     * @return remind status judgment result
     */
    public static boolean isAutoLoginRemind() {
        // getOrSetDefault stores "0" when the key is missing, so an unset value counts as reminder
        // on.
        return StringUtils.equals(ConfigServiceHandler.getInstance().getOrSetDefault("auth.cs.auto.login.dialog.remind", "0"), "0");
    }

    /**
     * get auto login switch, "0" by default
     * @return is auto login
     */
    public static String getAutoLoginSwitchStatus() {
        return ConfigServiceHandler.getInstance().getOrSetDefault("auth.cs.auto.login.switch.status", "0");
    }

    @Override
    public void userAuthentication(AuthoUrlDto authorizationDto) {
        // Only one caller can move the flag from false to true. A second call while a window is
        // open, or while javaFxInit holds the flag, logs a warning and returns.
        if (!IS_LOGIN_ING.compareAndSet(Boolean.FALSE, Boolean.TRUE)) {
            CodeCCUtils.INSTANCE.warnLog(log, "Login window is already exist.");
            return;
        }

        // Constructing a JFXPanel starts the JavaFX toolkit if it is not running.
        // setImplicitExit(false) keeps the platform alive after the login stage closes, so later
        // logins can open new stages. start runs via runLater because Stage and WebView must be
        // created on the FX thread.
        new JFXPanel();
        Platform.setImplicitExit(false);
        Platform.runLater(() -> start(authorizationDto.getAuthMtokenUrl(), authorizationDto.getAuthUserInfoUrl()));
    }

    private void start(String authenticationUrl, String redirectUrl) {
        CodeCCUtils.INSTANCE.infoLog(log, "Start jfx login window.");
        // The flag is cleared here so that a later attempt is not blocked, even though no window
        // was shown.
        if (StringUtils.isAnyBlank(authenticationUrl, redirectUrl)) {
            IS_LOGIN_ING.set(Boolean.FALSE);
            return;
        }

        // "0" makes the trust-all factory and verifier the JVM-wide HttpsURLConnection defaults,
        // which the web view uses. Any other value restores the defaults captured at class load,
        // undoing an earlier "0" run.
        if (StringUtils.equals(NetworkConnServiceHandler.getInstance().getCertVerifySwitchStatus(), "0")) {
            HttpsURLConnection.setDefaultSSLSocketFactory(TrustAllCertsConfig.getSslSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(TrustAllCertsConfig.getHostnameVerifier());
            CodeCCUtils.INSTANCE.infoLog(log, "Set custom sslSocketFactory. ignore ssl verify.");
        } else {
            HttpsURLConnection.setDefaultSSLSocketFactory(SSL_SOCKET_FACTORY);
            HttpsURLConnection.setDefaultHostnameVerifier(HOSTNAME_VERIFIER);
            CodeCCUtils.INSTANCE.infoLog(log, "Set default sslSocketFactory.");
        }
        setProxy();
        URL url;
        try {
            // Parsing through URI rejects malformed strings. On failure the method logs, records a
            // failed operation, clears the flag and returns before any window exists.
            url = new URI(authenticationUrl).toURL();
        } catch (MalformedURLException | URISyntaxException e) {
            CodeCCUtils.INSTANCE.errorLog(log, CsAuthErrorCode.LOAD_LOGIN_PAGE_ERROR.getDescription(), e);
            OperationLogUtils.INSTANCE.failOperationLog("icslite-authorization-business-service",
                    "AUTHORIZATION", "Authorization failed. because " + CsAuthErrorCode.LOAD_LOGIN_PAGE_ERROR.getDescription());
            IS_LOGIN_ING.set(Boolean.FALSE);
            return;
        }

        CodeCCUtils.INSTANCE.infoLog(log, "Add event.");
        Stage primaryStage = new Stage();
        WebView webView = new WebView();
        WebEngine webEngine = webView.getEngine();

        // Listeners and the script bridge are attached before load so the first document and every
        // state change are observed.
        addListenerEvent(webEngine);
        addEvent(redirectUrl, primaryStage, webEngine);
        setStyle(primaryStage, webView);

        // Append the client marker to the user agent.
        String agent = webEngine.getUserAgent();
        // For example, an agent "Mozilla/5.0 (...)" becomes "Mozilla/5.0 (...) windowsprogram", so
        // the page can tell it runs inside this client.
        webEngine.setUserAgent(agent + " " + USER_AGENT);
        // Cookies are reset just before load so the first request carries only the remembered
        // account cookies and the language cookie.
        clearThenAddCookie();
        webEngine.setJavaScriptEnabled(true);

        CodeCCUtils.INSTANCE.infoLog(log, "Start load login page.");
        webEngine.load(url.toString());
    }

    private void addListenerEvent(WebEngine webEngine) {
        // load page listener.
        webEngine.getLoadWorker().stateProperty().addListener((obs, oldState, newState) -> {
            if (Worker.State.SUCCEEDED == newState) {
                CodeCCUtils.INSTANCE.infoLog(log, "Load finished...");
            } else if (Worker.State.FAILED == newState) {
                CodeCCUtils.INSTANCE.infoLog(log, "Load fail...");
            } else if (Worker.State.RUNNING == newState) {
                CodeCCUtils.INSTANCE.infoLog(log, "Loading...");
            } else {
                CodeCCUtils.INSTANCE.infoLog(log, "other...");
            }
        });
        webEngine.getLoadWorker().workDoneProperty()
                .addListener((obs, oldWorkDone, newWorkDone) -> {
                            double workDone = newWorkDone.doubleValue();
                            CodeCCUtils.INSTANCE.infoLog(log, "Load process: {0}%", workDone);
                        }
                );

        // load page exception listener.
        webEngine.getLoadWorker().exceptionProperty().addListener((obs, oldValue, newValue) -> {
            if (null != newValue) {
                CodeCCUtils.INSTANCE.errorLog(log, "Load page occur exception: {0}", newValue.getMessage());
            }
        });

        // current URL listener.
        webEngine.locationProperty().addListener((observable, oldValue, newValue) -> {
            // Only the part before "?" is logged, which keeps the query string out of the log. A
            // URL with no "?", or one that starts with "?", is not logged.
            int pos = newValue.indexOf("?");
            if (pos > 0) {
                String currentUrl = newValue.substring(0, pos);
                CodeCCUtils.INSTANCE.infoLog(log, "Current URL: {0}", currentUrl);
            }
        });
    }

    private void setProxy() {
        ProxyDto proxyDto = ProxyServiceHandler.getInstance().getProxyProperty(true);
        // Proxy types "1" and "2" set host, port, then credentials. Any other type clears the host
        // and port.
        if (StringUtils.equalsAny(proxyDto.getType(), "2", "1")) {
            setProxyWithoutAuthenticator(proxyDto.getAddress(), proxyDto.getPort());
            setProxyWithAuthenticator(proxyDto.getUsername(), proxyDto.getPassword());
            CodeCCUtils.INSTANCE.infoLog(log, "Set jfx login window proxy.");
        } else {
            resetProxy();
            CodeCCUtils.INSTANCE.infoLog(log, "Reset jfx login window proxy.");
        }
    }

    private void resetProxy() {
        // Empty values replace a proxy left by an earlier login. Basic is put back on the JDK's
        // tunneling-disabled scheme lists, undoing setProxyWithAuthenticator.
        System.setProperty("proxyHost", "");
        System.setProperty("proxyPort", "");

        System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "Basic");
        System.setProperty("jdk.https.auth.tunneling.disabledSchemes", "Basic");
    }

    private void setProxyWithoutAuthenticator(String proxyHost, String proxyPort) {
        // A blank host or port leaves whatever proxy properties were set before unchanged.
        if (StringUtils.isAnyBlank(proxyHost, proxyPort)) {
            CodeCCUtils.INSTANCE.warnLog(log, "SetProxyWithoutAuthenticator proxyHost or proxyPort is blank.");
            return;
        }
        System.setProperty("proxyHost", proxyHost);
        System.setProperty("proxyPort", proxyPort);
    }

    private void setProxyWithAuthenticator(String proxyUser, String proxyPassword) {
        if (StringUtils.isAnyBlank(proxyUser, proxyPassword)) {
            CodeCCUtils.INSTANCE.warnLog(log, "SetProxyWithAuthenticator User or Password is blank.");
            return;
        }
        // Emptying the disabled-scheme lists lets Basic authentication be used for proxy tunnels.
        // The default Authenticator is JVM-wide and answers proxy challenges with these
        // credentials.
        System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");
        System.setProperty("jdk.https.auth.tunneling.disabledSchemes", "");
        Authenticator.setDefault(new ProxyAuthenticator(proxyUser, proxyPassword));
    }

    private void clearThenAddCookie() {
        // Dropping all stored cookies removes values from earlier sessions, so later reads of the
        // store only see this session's cookies.
        MANAGER.getCookieStore().removeAll();

        // Cookies are injected by handing the manager a synthetic Set-Cookie response header for
        // the base URL plus "/". For example, {"Set-Cookie": ["lang=en", ...]} stores a lang
        // cookie against that host.
        Map<String, List<String>> resPonseHeaderds = new HashMap<>();
        resPonseHeaderds.put("Set-Cookie", getCookies(getCookieMap()));
        String authUrlNoParams = UrlDataServiceHandler.getInstance().getUniportalUrl() + "/";
        try {
            MANAGER.put(URI.create(authUrlNoParams), resPonseHeaderds);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(log, CsAuthErrorCode.JAVAFX_SET_COOKIE_EXCEPTION.getDescription(), e);
        }
    }

    private Map<String, String> getCookieMap() {
        // The map returned by the DAO is modified by adding "lang". A blank language setting
        // yields the cookie "lang=".
        Map<String, String> rememberAccountNameCookieMap = UniportalAuthDaoHandler.getInstance().getRememberAccountNameCookieMap();
        String lang = StringUtils.defaultIfBlank(ConfigServiceHandler.getInstance().get("system.lang"), "");
        rememberAccountNameCookieMap.put("lang", lang);
        return rememberAccountNameCookieMap;
    }

    private List<String> getCookies(Map<String, String> cookieMap) {
        List<String> cookies = new ArrayList<>();
        // Each entry becomes a bare "name=value" string with no attributes, in the map's iteration
        // order.
        cookieMap.forEach((cookieKey, cookieValue) -> cookies.add(cookieKey + "=" + cookieValue));
        return cookies;
    }

    private void setStyle(Stage primaryStage, WebView webView) {
        Scene scene = new Scene(webView, SCENE_WIDTH, SCENE_HEIGHT);
        primaryStage.setScene(scene);
        // initStyle must precede the first show(). Centering and always-on-top are applied after
        // the stage is visible.
        primaryStage.initStyle(StageStyle.DECORATED);
        primaryStage.show();
        primaryStage.centerOnScreen();
        primaryStage.setAlwaysOnTop(true);
        primaryStage.getIcons().add(new Image(JfxLoginPageStrategyHandler.class.getClassLoader()
                .getResourceAsStream("pic/login_logo.png")));
    }

    private void addEvent(String redirectUrl, Stage primaryStage, WebEngine webEngine) {
        // javascript call java connector
        ExternalJavaConnector externalJavaConnector = new ExternalJavaConnector(redirectUrl, primaryStage);

        // JavaScript execution callback
        webEngine.documentProperty().addListener((observable, oldValue, newValue) -> {
            Object object = webEngine.executeScript(SCRIPT);
            if (object instanceof JSObject window) {
                window.setMember(WINDOW_MEMBER_NAME, externalJavaConnector);
            }
        });

        // Triggered after the close button is clicked.
        primaryStage.setOnCloseRequest(event -> new CloseEventHandler().handle(event));
        // webEngine error log
        recordErrorMessageLog(webEngine);
    }

    private void recordErrorMessageLog(WebEngine webEngine) {
        webEngine.setOnError(event -> CodeCCUtils.INSTANCE.errorLog(log, "webEngine.error: {0}", event.toString()));

        // This second state listener logs load exceptions, and the RUNNING and FAILED states, at
        // error level. This adds to the info logging registered in addListenerEvent.
        webEngine.getLoadWorker().stateProperty().addListener((observable, oldValue, newValue) -> {
            Throwable exception = webEngine.getLoadWorker().getException();
            if (exception != null) {
                CodeCCUtils.INSTANCE.errorLog(log, "webEngine.exception", exception);
            }
            if (StringUtils.equalsAny(newValue.toString(), Worker.State.RUNNING.toString(), Worker.State.FAILED.toString())) {
                CodeCCUtils.INSTANCE.errorLog(log, "webEngine.state: {0}", newValue);
            }
        });
    }

    /**
     * javaFx initialization
     */
    public void javaFxInit() {
        // A switch value of "1" skips initialization and leaves the flag untouched.
        if (isNotInitializedJavaFx()) {
            CodeCCUtils.INSTANCE.warnLog(log, "JavaFxInit switch is close.");
            return;
        }
        // Shares the login flag so that initialization cannot overlap a real login window.
        if (!IS_LOGIN_ING.compareAndSet(Boolean.FALSE, Boolean.TRUE)) {
            CodeCCUtils.INSTANCE.warnLog(log, "When javaFxInit login window is already exist.");
            return;
        }
        try {
            CodeCCUtils.INSTANCE.infoLog(log, "JavaFx init start.");
            new JFXPanel();
            Platform.setImplicitExit(false);
            // As soon as the new JFXPanel is created, the JavaFx platform is initialized.
            Platform.runLater(() -> {
                new Stage();
                new WebView();
            });
        } catch (Exception e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Init javafx error.", e);
        }
        // IS_LOGIN_ING shift
        IS_LOGIN_ING.compareAndSet(Boolean.TRUE, Boolean.FALSE);
        CodeCCUtils.INSTANCE.infoLog(log, "JavaFx init end.");
    }

    private boolean isNotInitializedJavaFx() {
        return StringUtils.equals(UrlDataServiceHandler.getInstance()
                .getUrlEntry(null, JAVAFX_INIT_SWITCH, false), JAVAFX_INIT_SWITCH_CLOSE);
    }

    private static final class JfxLoginPageStrategyHandlerHolder {
        private static final JfxLoginPageStrategyHandler INSTANCE = new JfxLoginPageStrategyHandler();
    }

    /**
     * proxy authenticator
     *
     */
    public static class ProxyAuthenticator extends Authenticator {
        private final String proxyUser;
        private final String proxyPassword;

        /**
         * The authenticator is installed process-wide by setProxyWithAuthenticator. It returns the
         * same user and password for every challenge.
         */
        public ProxyAuthenticator(String proxyUser, String proxyPassword) {
            this.proxyUser = proxyUser;
            this.proxyPassword = proxyPassword;
        }

        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(proxyUser, proxyPassword.toCharArray());
        }
    }

    /**
     * the event when clicking the close button
     *
     */
    public static class CloseEventHandler implements EventHandler<Event> {
        @Override
        public void handle(Event event) {
            // Clearing the flag lets the next userAuthentication open a new window.
            IS_LOGIN_ING.compareAndSet(Boolean.TRUE, Boolean.FALSE);
        }
    }

    /**
     * javascript inner methods
     *
     */
    public static class ExternalJavaConnector {
        /**
         * Holds the user-info URL from AuthoUrlDto, requested after login when the auto-login
         * reminder does not apply.
         */
        private final String redirectUrl;

        private final Stage globalPrimaryStage;

        public ExternalJavaConnector(String redirectUrl, Stage globalPrimaryStage) {
            this.redirectUrl = redirectUrl;
            this.globalPrimaryStage = globalPrimaryStage;
        }

        // js call java
        public void intoProgram(String javaScriptData) {
            // The page passes Base64-encoded JSON. Invalid Base64 throws IllegalArgumentException
            // before anything is saved. For example, decoded {"mtoken":"abc"} saves "abc"; without
            // an mtoken, errorMsg is logged. In both cases the remember-account cookies are saved
            // and the window closes.
            byte[] decode = Base64.getDecoder().decode(javaScriptData);
            Map<String, Object> valueMap = JsonUtils.stringToMap(new String(decode, StandardCharsets.UTF_8));
            String mtoken = (String) valueMap.get("mtoken");
            if (StringUtils.isNotBlank(mtoken)) {
                UniportalAuthDaoHandler.getInstance().saveMtokenAndMacAddress(mtoken);
            } else {
                String errorMsg = (String) valueMap.get("errorMsg");
                CodeCCUtils.INSTANCE.errorLog(log, errorMsg);
            }
            saveRememberAccountNameConfig();
            if (null != globalPrimaryStage) {
                globalPrimaryStage.close();
            }

            // With the auto-login switch at "0" and the reminder on, an AutoLoginMessageDto(false,
            // true) is posted on the async event bus instead of the request. Otherwise the
            // redirect URL is requested directly.
            if (StringUtils.equals(getAutoLoginSwitchStatus(), "0") && isAutoLoginRemind()) {
                EVENT_BUS.post(new AutoLoginMessageDto(false, true));
            } else {
                NetworkServiceHandler.getInstance().sendGetRequest(redirectUrl, "IDaas2.0 mtokenToTaken");
            }
            // The flag is released last. An exception in the steps above skips this release.
            IS_LOGIN_ING.compareAndSet(Boolean.TRUE, Boolean.FALSE);

        }

        private void saveRememberAccountNameConfig() {
            // Reads the cookies the page set during login from the shared store filled through
            // MANAGER.
            List<HttpCookie> cookies = MANAGER.getCookieStore().getCookies();
            Map<String, String> rememberAccountNameConfigMap = new HashMap<>();
            for (HttpCookie cookie : cookies) {
                String cookieName = cookie.getName();
                if (StringUtils.equals(cookieName, "rememberAccountNameMobile")) {
                    String value = cookie.getValue();
                    // A rememberAccountNameMobile value of "false", in any case, deletes the local
                    // record and returns without saving anything. That cookie name is matched
                    // exactly, while loginAccountMobile is matched ignoring case.
                    if (StringUtils.equalsIgnoreCase(value, "false")) {
                        // account name is not remembered, delete the local record
                        UniportalAuthDaoHandler.getInstance().deleteLocalRememberAccountNameFile();
                        return;
                    }
                    rememberAccountNameConfigMap.put(cookieName, value);
                }
                if (StringUtils.equalsIgnoreCase(cookieName, "loginAccountMobile")) {
                    rememberAccountNameConfigMap.put(cookieName, cookie.getValue());
                }
            }
            // For example, cookies rememberAccountNameMobile=true and loginAccountMobile=x produce
            // a two-entry map. getCookieMap reads it back as cookies for the next login.
            UniportalAuthDaoHandler.getInstance().saveRememberAccountNameConfig(rememberAccountNameConfigMap);
        }
    }
}
