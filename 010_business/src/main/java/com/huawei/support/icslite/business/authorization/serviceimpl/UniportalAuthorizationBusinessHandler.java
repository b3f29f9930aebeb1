/*
 * Runs a client's sign-in against an SSO token service and keeps the resulting session state.
 * login either auto-logs in with a locally stored mtoken or opens a web-view login page. The
 * mtoken is then exchanged at the token endpoint for a token and an ssouuid, which are saved
 * through the UniportalAuthDaoHandler singleton while the user id goes into loginInfo. Later reads
 * of the token or ssouuid check token validity first and mtoken validity second, refreshing over
 * the network when only the token has lapsed. Logout and mtoken invalidation codes clear the
 * stored state. Permission reminder data comes from remote endpoints and is kept for one minute in
 * a small static cache.
 */
package com.huawei.support.icslite.business.authorization.serviceimpl;

import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONReader;
import com.alibaba.fastjson2.JSONWriter;
import com.alibaba.fastjson2.TypeReference;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListener;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.eventbus.EventBusUtils;
import com.huawei.support.icscbb.util.json.JsonUtils;
import com.huawei.support.icscbb.util.response.ResultCode;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.authorization.convertors.UserPermissionInfoConverter;
import com.huawei.support.icslite.business.authorization.dao.UniportalAuthDaoHandler;
import com.huawei.support.icslite.business.authorization.dto.AuthoUrlDto;
import com.huawei.support.icslite.business.authorization.dto.AutoLoginMessageDto;
import com.huawei.support.icslite.business.authorization.dto.CsAuthErrorCode;
import com.huawei.support.icslite.business.authorization.dto.CsTokenResponseDto;
import com.huawei.support.icslite.business.authorization.dto.LoginParamsDto;
import com.huawei.support.icslite.business.authorization.dto.UserPermissionInfoDto;
import com.huawei.support.icslite.business.authorization.dto.UserPermissionInfoRespDo;
import com.huawei.support.icslite.business.authorization.service.UniportalAuthorizationBusiness;
import com.huawei.support.icslite.business.authorization.strategy.JfxLoginPageStrategyHandler;
import com.huawei.support.icslite.business.authorization.util.LoginUtils;
import com.huawei.support.icslite.business.common.dto.LoginInfo;
import com.huawei.support.icslite.business.common.dto.UrlDataDto;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkServiceHandler;
import com.huawei.support.icslite.business.common.serviceimpl.UrlDataServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.wsf.core.HWEncoder;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FileUtils;
import org.owasp.esapi.errors.EncodingException;

/**
 * 处理登录的业务类.
 */
public class UniportalAuthorizationBusinessHandler implements UniportalAuthorizationBusiness {
    private static final CommonLogger log =
        CommonLoggerFactory.getLogger(UniportalAuthorizationBusinessHandler.class);

    /**
     * Used by the static cache removal listener; the instance methods log through log.
     */
    private static final CommonLogger LOGGER =
        CommonLoggerFactory.getLogger(UniportalAuthorizationBusinessHandler.class);

    /**
     * Keys like this one are resolved to real URLs by getUrl at call time, not stored as URLs.
     */
    private static final String SSO_MANAGEMENT_URL_KEY = "oauth.ssomanagementurl";

    private static final String CS_SSO_MANAGEMENT_URL_KEY = "oauth.cs.ssomanagementurl";

    private static final String OAUTH_CS_AUTHORIZE_MTOKEN_URL_KEY = "oauth.cs.authorizemtokenurl";

    private static final String OAUTH_CS_AUTHORIZE_TOKEN_URL_KEY = "oauth.cs.authorizetokenurl";

    private static final String OAUTH_CS_AUTHORIZE_CS_LOGOUT_URL_KEY = "oauth.cs.authorizecslogouturl";

    private static final String ICS_LITE_SUPPORT_USER_PERMISSION_INFO_URL =
        "icslite.support.user.permission.accountinfo.url";

    private static final String ICS_LITE_SUPPORT_USER_PERMISSION_EXTENSION_URL =
        "icslite.support.user.permission.apply.activeaccount.url";

    /**
     * A path rather than a lookup key: getAuthoUrlDto appends it to the caller's root URL to build
     * the redirect URL.
     */
    private static final String ICSLITE_MTOKEN_AUTH_BASE_URL_KEY = "/api/oauth2/rest/v1/authorization";

    /**
     * 反馈历史链接.
     */
    private static final String HDX_FEED_BACK = "hdxFeedbackInfoDataV2";

    /**
     * 反馈历史链接.
     */
    private static final String ICS_FEED_BACK = "icsFeedbackInfoDataV2";

    /**
     * 反馈历史链接.
     */
    private static final String VIEW_FEED_BACK = "viewFeedback";

    /**
     * Resolved through NetworkServiceHandler.getMainUrl, while the upgrade-URL key below is read
     * with getUrlFromConfig.
     */
    private static final String CARRIER_USER_UPGRADE_INFO = "icslite.carrier.user.upgrade.info";

    private static final String CARRIER_COMMON_USER_UPGRADE_URL = "icslite.carrier.common.user.upgrade.url";

    /**
     * Single cache key for the current user's permission info; clearAuthInfo invalidates it on a
     * full logout.
     */
    private static final String USER_INFO = "userInfo";

    /**
     * 重定向白名单集合.
     */
    private static final List<String> REDIRECT_WHITE_LIST =
        Arrays.asList(getUrl(HDX_FEED_BACK), getUrl(ICS_FEED_BACK), getUrl(VIEW_FEED_BACK));

    /**
     * Error messages from the token endpoint that mean the stored mtoken can no longer be used;
     * mtokenAuth clears auth state when it sees one.
     */
    private static final List<String> MTOKEN_INVALIDATION_CODES = Collections.unmodifiableList(Arrays.asList(
        "IDC-03-00015", "IDC-03-00018", "IDC-03-00022", "IDC-03-00056"));

    /**
     * Shared type token so getResponseDataMap can parse JSON into a Map<String, Object> without
     * building a new reference each call.
     */
    private static final TypeReference<Map<String, Object>> MAP_TYPE_REFERENCE = new TypeReference<Map<String, Object>>() {
    };

    /**
     * Static, but assigned only from the private constructor, which the holder class runs once.
     */
    private static Cache<String, UserPermissionInfoDto> cachePool;

    /**
     * Holds the login status and user id; filled by mtokenAuthSaveUserInfo and reset by
     * clearAuthInfo.
     */
    private final LoginInfo loginInfo = new LoginInfo();

    /**
     * Private so that only the holder class can create the instance, which also makes cachePool
     * get built exactly once.
     */
    private UniportalAuthorizationBusinessHandler() {
        initPool();
    }

    /**
     * initPool.
     */
    private synchronized void initPool() {
        cachePool = initCachePool();
    }

    /**
     * Lazy holder idiom: the JVM initialises the holder class, and so builds the instance, on the
     * first call only, with class-initialisation locking making that thread-safe.
     */
    public static UniportalAuthorizationBusinessHandler getInstance() {
        return UniportalAuthorizationBusinessHandlerHolder.INSTANCE;
    }

    private static Cache<String, UserPermissionInfoDto> initCachePool() {
        // Keys may be paths, so only the last name segment is logged; for the USER_INFO key this
        // is just "userInfo".
        RemovalListener<String, UserPermissionInfoDto> listener = notification -> {
            String fileName = FileUtils.getFile(notification.getKey()).getName();
            CodeCCUtils.INSTANCE.debugLog(LOGGER, "Data key: {0} is removed from localRecord!", fileName);
        };
        // Entries expire one minute after they are written, and the cache holds at most two.
        return CacheBuilder.newBuilder()
            .maximumSize(2)
            .expireAfterWrite(1, TimeUnit.MINUTES)
            .removalListener(listener)
            .build();
    }

    /**
     * Looks the key up with no scene and an empty default, returning the main URL. The static
     * whitelist also calls this, so it runs during class initialisation.
     */
    private static String getUrl(String key) {
        UrlDataDto urlDataDto = UrlDataServiceHandler.getInstance().getUrlOrDefault(null, key, false, "");
        return urlDataDto.getMainUrl();
    }

    @Override
    public void csLogOut() {
        // With an invalid mtoken there is nothing valid to revoke, so only local state is cleared
        // and no request is sent.
        if (isMtokenInValid()) {
            clearAuthInfo(false);
            return;
        }
        String oauthLogOutUrl = getUrl(OAUTH_CS_AUTHORIZE_CS_LOGOUT_URL_KEY);
        Map<String, String> bodies = buildBody();
        // The ssouuid is read straight from the DAO rather than through getSsoUuid, which could
        // start a token refresh.
        bodies.put("ssouuid", UniportalAuthDaoHandler.getInstance().getSsoUuid());
        Optional<ServiceResponse<Object>> response =
            NetworkServiceHandler.getInstance().sendRequest(oauthLogOutUrl, bodies, true);
        boolean isPresent = response.isPresent();
        // A missing response and an ERROR code both count as failure; a message exists only when a
        // response came back.
        if (!isPresent || response.get().getCode() == ResultCode.ERROR.getReusltCode()) {
            OperationLogUtils.INSTANCE.failOperationLog(
                "icslite-authorization-business-service",
                "AUTHORIZATION",
                "Log out");
            String msg = isPresent ? response.get().getMsg() : "";
            CodeCCUtils.INSTANCE.errorLog(log, "Failed to log out and error code is {0} : ", msg);
        } else {
            OperationLogUtils.INSTANCE.successOperationLog(
                "icslite-authorization-business-service",
                "AUTHORIZATION",
                "log out");
        }
        // Local state is cleared whatever the server answered, so a failed remote logout still
        // logs the user out here.
        clearAuthInfo(false);
        // After clearing, the login params take the current MAC address as device id, but only if
        // the address is not blank and the DAO still returns login params.
        String macAddress = LoginUtils.getMacAddress();
        if (StringUtils.isBlank(macAddress)) {
            CodeCCUtils.INSTANCE.errorLog(log, "CsLogOut getMacAddress is null");
            return;
        }
        Optional<LoginParamsDto> loginParamsDto =
            UniportalAuthDaoHandler.getInstance().getLoginParamsDto();
        if (loginParamsDto.isPresent()) {
            loginParamsDto.get().setDeviceId(macAddress);
        }
    }

    @Override
    public Map<String, Object> getAuthorizedInfo() {
        return loginInfo.getLoginInfo();
    }

    @Override
    public boolean isLogin() {
        // Requires the map to hold a Boolean under "status", since the cast unboxes it.
        Map<String, Object> loginInfoMap = loginInfo.getLoginInfo();
        return (boolean) loginInfoMap.get("status");
    }

    /**
     * 获取用户权限提醒信息。
     * 优先返回普通用户的升级信息，否则返回用户权限提醒信息。
     *
     * @return UserPermissionInfoDto 用户通用权限信息
     */
    public UserPermissionInfoDto getUserPermissionInfo() {
        // Upgrade info takes priority over the permission reminder. Whichever is found is cached
        // under USER_INFO, which restarts its one-minute expiry. If neither is found, nothing is
        // cached and null is returned.
        Optional<UserPermissionInfoDto> commonUserUpgradeInfoOptional =
            UniportalAuthorizationBusinessHandler.getInstance().getCommonUserUpgradeInfo();
        if (commonUserUpgradeInfoOptional.isPresent()) {
            cachePool.put(USER_INFO, commonUserUpgradeInfoOptional.get());
            return commonUserUpgradeInfoOptional.get();
        }
        Optional<UserPermissionInfoDto> userPermissionInfoDtoOptional =
            UniportalAuthorizationBusinessHandler.getInstance().getUserPermissionRemindInfo();
        if (userPermissionInfoDtoOptional.isPresent()) {
            cachePool.put(USER_INFO, userPermissionInfoDtoOptional.get());
            return userPermissionInfoDtoOptional.get();
        }
        return null;
    }

    /**
     * 使用缓存池中的用户权限信息。
     *
     * @return UserPermissionInfoDto 用户通用权限信息
     */
    public UserPermissionInfoDto getUserPermissionInfoWithCache() {
        // A hit within a minute of the last write avoids any network call; a miss falls through to
        // the full fetch.
        UserPermissionInfoDto userPermissionInfoCache = cachePool.getIfPresent(USER_INFO);
        if (Objects.nonNull(userPermissionInfoCache)) {
            return userPermissionInfoCache;
        }
        UserPermissionInfoDto userPermissionInfo = getUserPermissionInfo();
        if (Objects.nonNull(userPermissionInfo)) {
            return userPermissionInfo;
        }
        return null;
    }

    @Override
    public Optional<UserPermissionInfoDto> getUserPermissionRemindInfo() {
        // userId is only checked for being present and is not sent in the request.
        String userId = loginInfo.getUserId();
        String lang = ConfigServiceHandler.getInstance().get("system.lang");
        String userPermissionInfoUrlTemplate = getUrl(ICS_LITE_SUPPORT_USER_PERMISSION_INFO_URL);
        if (!isParamVerified(userId, "userId") || !isParamVerified(lang, "lang")
            || !isParamVerified(userPermissionInfoUrlTemplate, "userPermissionInfoUrlTemplate")) {
            return Optional.empty();
        }
        // The language is appended as a query parameter, so a template ending in /info with lang
        // zh becomes /info?lang=zh. The template itself also passes through String.format.
        String userPermissionInfoUrl =
            String.format(Locale.ENGLISH, userPermissionInfoUrlTemplate.concat("?lang=%s"), lang);
        Optional<ServiceResponse<Object>> userInfoResp =
            NetworkServiceHandler.getInstance().sendRequest(userPermissionInfoUrl, null, false);
        if (!userInfoResp.isPresent()) {
            CodeCCUtils.INSTANCE.errorLog(log, "Failed to getUserPermissionRemindInfo.");
            return Optional.empty();
        }
        if (userInfoResp.get().getCode() == ResultCode.ERROR.getReusltCode()) {
            CodeCCUtils.INSTANCE.errorLog(
                log, "Failed to getUserPermissionRemindInfo errorCode : {0}", userInfoResp.get().getCode());
            return Optional.empty();
        }
        Object data = userInfoResp.get().getData();
        if (Objects.isNull(data)) {
            CodeCCUtils.INSTANCE.errorLog(log, "getUserPermissionRemindInfo data is null.");
            return Optional.empty();
        }
        // The response data is re-serialised to JSON and parsed into the response type before the
        // converter maps it to the DTO.
        return Optional.ofNullable(UserPermissionInfoConverter.INSTANCE.respDoToUserPermissionInfoDto(
            JSONObject.parseObject(JsonUtils.objectToString(data), UserPermissionInfoRespDo.class)));
    }

    @Override
    public String getUserPermissionExtensionInfo() {
        // Every failure path returns an empty string rather than null, so callers can test with
        // isBlank.
        String userPermissionExtensionUrlTemplate = getUrl(ICS_LITE_SUPPORT_USER_PERMISSION_EXTENSION_URL);
        String userId = loginInfo.getUserId();
        // userId only gates the call; the request goes to the configured URL without it.
        if (!isParamVerified(userId, "userId")
            || !isParamVerified(userPermissionExtensionUrlTemplate, "userPermissionExtensionUrlTemplate")) {
            return "";
        }
        Optional<ServiceResponse<Object>> userPermissionExtensionInfo =
            NetworkServiceHandler.getInstance().sendRequest(userPermissionExtensionUrlTemplate, null, true);
        if (!userPermissionExtensionInfo.isPresent()) {
            CodeCCUtils.INSTANCE.errorLog(log, "Failed to getUserPermissionExtensionInfo.");
            return "";
        }
        if (userPermissionExtensionInfo.get().getCode() == ResultCode.ERROR.getReusltCode()) {
            CodeCCUtils.INSTANCE.errorLog(
                log, "Failed to getUserPermissionExtensionInfo errorCode : {0}", userPermissionExtensionInfo.get().getCode());
            return "";
        }
        Object data = userPermissionExtensionInfo.get().getData();
        // A blank string counts as no data, the same as null.
        if (Objects.isNull(data) || (data instanceof String && StringUtils.isBlank((String) data))) {
            CodeCCUtils.INSTANCE.errorLog(log, "getUserPermissionExtensionInfo data is null.");
            return "";
        }
        return data.toString();
    }

    /**
     * Rejects null or blank values and logs the parameter name, not its value.
     */
    private boolean isParamVerified(String param, String paramName) {
        if (StringUtils.isBlank(param)) {
            CodeCCUtils.INSTANCE.warnLog(log, "{0} is blank", paramName);
            return false;
        }
        return true;
    }

    /**
     * 获取逐步升级的普通用户升级信息。
     *
     * @return UserPermissionInfoDto
     */
    @Override
    public Optional<UserPermissionInfoDto> getCommonUserUpgradeInfo() {
        // Resolution goes through NetworkServiceHandler, unlike the getUrl lookups used elsewhere
        // in this class.
        String userUpgradeInfoUrl = NetworkServiceHandler.getInstance().getMainUrl(CARRIER_USER_UPGRADE_INFO);
        if (StringUtils.isBlank(userUpgradeInfoUrl)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Get carrier user upgrade info url fail.");
            return Optional.empty();
        }
        String responseJson =
            NetworkServiceHandler.getInstance().getResponseJson(userUpgradeInfoUrl, "get carrier common user info");
        // On a JSON parse failure the map stays null, so the flow ends at the final "responseJson
        // fail" log.
        Map<String, Object> responseMap = null;
        try {
            responseMap = JsonUtils.stringToMap(responseJson);
        } catch (JsonUtils.JsonException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Get common user upgrade info jsonException.", e);
        }
        // The "data" field has to be a JSON object; any other shape is treated as a failed
        // response.
        if (!MapUtils.isEmpty(responseMap) && responseMap.get("data") instanceof Map) {
            @SuppressWarnings("unchecked") Map<String, Object> userInfoMap = (Map<String, Object>) responseMap.get("data");
            if (MapUtils.isEmpty(userInfoMap)) {
                CodeCCUtils.INSTANCE.errorLog(log, "Get data from userInfoMap fail.");
                return Optional.empty();
            }
            // String.valueOf turns a missing key into the text "null", which is why "null" is one
            // of the accepted upgrade states.
            String userType = String.valueOf(userInfoMap.get("userType"));
            String upgradeState = String.valueOf(userInfoMap.get("upgradeStatus"));
            // Only type E_PT with a blank, missing or listed upgrade status leads to an upgrade
            // prompt. For example, {"userType":"E_PT"} gives upgradeState "null" and matches,
            // while any other userType returns empty.
            if (StringUtils.equals(userType, "E_PT") && (StringUtils.isBlank(upgradeState)
                || StringUtils.equalsAny(upgradeState, "null", "103", "106", "402"))) {
                // Two steps: the config gives an endpoint, and a GET on that endpoint returns the
                // actual upgrade URL.
                String getUpgradeUrl =
                    UrlDataServiceHandler.getInstance().getUrlFromConfig(CARRIER_COMMON_USER_UPGRADE_URL);
                String upgradeUrl =
                    NetworkServiceHandler.getInstance().sendGetRequest(getUpgradeUrl, "get carrier common user upgrade url");
                if (StringUtils.isBlank(upgradeUrl)) {
                    CodeCCUtils.INSTANCE.errorLog(log, "Get carrier common user upgrade url fail.");
                    return Optional.empty();
                }
                UserPermissionInfoDto userPermissionInfoDto = new UserPermissionInfoDto();
                userPermissionInfoDto.setUserName(loginInfo.getUserId());
                userPermissionInfoDto.setUserType("2");
                userPermissionInfoDto.setCommonUserUpgradeUrl(upgradeUrl);
                return Optional.of(userPermissionInfoDto);
            }
            return Optional.empty();
        }
        CodeCCUtils.INSTANCE.errorLog(log, "Get data from responseJson fail.");
        return Optional.empty();
    }

    @Override
    public boolean isValidLogin() {
        // Order matters: the local token check is cheap, an invalid mtoken rules out a refresh,
        // and only then is a network refresh tried, which also saves the new token.
        if (isTokenValid()) {
            return true;
        }
        if (isMtokenInValid()) {
            CodeCCUtils.INSTANCE.errorLog(log, "Check login invalidation, because : mtoken invalid");
            return false;
        }
        if (isRefreshedToken()) {
            return true;
        }
        CodeCCUtils.INSTANCE.errorLog(log, "Check login invalidation, because : refreshedToken invalid");
        return false;
    }

    @Override
    public Map<String, Object> getSsoCookieInfo() {
        Map<String, Object> responseMap = new HashMap<>();
        // actionUrl is always returned; ssoCookie stays an empty map unless the call succeeds with
        // Map data.
        String actionUrl = getUrl(SSO_MANAGEMENT_URL_KEY);
        responseMap.put("actionUrl", actionUrl);
        Optional<ServiceResponse<Object>> response =
            NetworkServiceHandler.getInstance().sendRequest(getUrl("oauth.ssocookieurl"), null, false);
        Map<String, Object> ssoCookies = Collections.emptyMap();
        // Success is tested against SUCCESS here, whereas most other calls in this class only rule
        // out ERROR.
        if (response.isPresent() && response.get().getCode() == ResultCode.SUCCESS.getReusltCode()
            && response.get().getData() != null) {
            Object responseData = response.get().getData();
            if (responseData instanceof Map) {
                ssoCookies = getResponseDataMap(JsonUtils.objectToString(responseData));
            }
        }
        responseMap.put("ssoCookie", ssoCookies);
        return responseMap;
    }

    @Override
    public void login(String appReqRootUrl) {
        // After a successful auto-login, the result is announced on the event bus and no login
        // page opens.
        if (hasAutoLogin()) {
            EventBusUtils.INSTANCE.getEventBus().post(new AutoLoginMessageDto(true, false));
            return;
        }
        openWebViewLogin(appReqRootUrl);
    }

    /**
     * If no auth URL can be built, the failure only goes to the operation log and no page opens.
     */
    private void openWebViewLogin(String homeBaseUrl) {
        Optional<AuthoUrlDto> authorizationDto = getAuthoUrlDto(homeBaseUrl);
        if (authorizationDto.isPresent()) {
            JfxLoginPageStrategyHandler.getInstance().userAuthentication(authorizationDto.get());
        } else {
            recordeFailOperationLog(CsAuthErrorCode.AUTHO_URL_DTO_EMPTY.getDescription());
        }
    }

    private Optional<AuthoUrlDto> getAuthoUrlDto(String homeBaseUrl) {
        // homeBaseUrl is concatenated with a fixed path here, so the result always contains that
        // path.
        String authMtokenUrl = homeBaseUrl + ICSLITE_MTOKEN_AUTH_BASE_URL_KEY;
        if (StringUtils.isBlank(authMtokenUrl)) {
            CodeCCUtils.INSTANCE.errorLog(log, CsAuthErrorCode.AUTH_MTOKEN_URL_BLANK.getDescription());
            return Optional.empty();
        }
        // Line separators are stripped before parsing; URI.create throws IllegalArgumentException
        // on invalid syntax, and normalize removes "." and "x/.." segments.
        String redirectUrl = URI.create(verifyUrl(authMtokenUrl)).normalize().toString();
        String authUserInfoUrl = null;
        // An encoding failure is logged and leaves authUserInfoUrl null, which the blank check
        // below then rejects.
        try {
            authUserInfoUrl = getAuthorizationUrl();
        } catch (EncodingException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "GetAuthorizationUrl encodingException.", e);
        }
        if (StringUtils.isBlank(authUserInfoUrl)) {
            CodeCCUtils.INSTANCE.errorLog(log, CsAuthErrorCode.AUTH_USER_INFO_URL_BLANK.getDescription());
            return Optional.empty();
        }
        return Optional.of(new AuthoUrlDto(authUserInfoUrl, redirectUrl));
    }

    @Override
    public boolean mtokenAuthSaveUserInfo(boolean isAutoLogin) {
        // Only manual login checks the mtoken here; hasAutoLogin checks the local mtoken itself
        // before passing true.
        if (!isAutoLogin && isMtokenInValid()) {
            clearAuthInfo(false);
            recordeFailOperationLog(CsAuthErrorCode.MTOKEN_INVALID.getDescription());
            return false;
        }
        Map<String, Object> tokenAndUuidMap = mtokenAuth(isAutoLogin);
        if (MapUtils.isEmpty(tokenAndUuidMap)) {
            return false;
        }
        // Relies on fastjson2 returning nested objects as JSONObject when it parses into
        // Map<String, Object>.
        JSONObject csToken = (JSONObject) tokenAndUuidMap.get("token");
        if (csToken == null || csToken.isEmpty()) {
            recordeFailOperationLog(CsAuthErrorCode.CSTOKEN_BLANK.getDescription());
            return false;
        }
        // The token JSON is stored as received, and the DTO parsed from it is used only for
        // validation and the uid.
        String csTokenJson = csToken.toJSONString(new JSONWriter.Feature[0]);
        CsTokenResponseDto csTokenResponseDto = LoginUtils.getTokenDto(csTokenJson, CsTokenResponseDto.class);
        if (csTokenResponseDto == null
            || csTokenResponseDto.getToken() == null
            || csTokenResponseDto.getUserInfo() == null) {
            recordeFailOperationLog(CsAuthErrorCode.CSTOKEN_RESPONSE_DTO_BLANK.getDescription());
            return false;
        }
        String ssouuid = (String) tokenAndUuidMap.get("ssouuid");
        saveAuthInfo(csTokenJson, ssouuid);
        // loginInfo is updated only after the token and ssouuid have been saved.
        loginInfo.set(csTokenResponseDto.getUserInfo().getUid());
        return true;
    }

    /**
     * The description fills the {0} placeholder of the operation log message.
     */
    private void recordeFailOperationLog(String description) {
        OperationLogUtils.INSTANCE.failOperationLog(
            "icslite-authorization-business-service",
            "AUTHORIZATION",
            "Authorization failed. because {0}",
            description);
    }

    @Override
    public boolean isTokenValid() {
        // Delegates the age check to the DAO, using the token and its timestamp keys with the
        // limit 1500000L.
        return UniportalAuthDaoHandler.getInstance().isTokenOrMtokenValid("token", "token_timestamp", 1500000L);
    }

    @Override
    public synchronized Map<String, String> getSsoUuidInfo() {
        // Returns an empty map when either the action URL or the uuid is missing, so the two keys
        // are always present together.
        Map<String, String> responseMap = new HashMap<>();
        String actionUrl = getUrl(CS_SSO_MANAGEMENT_URL_KEY);
        if (StringUtils.isBlank(actionUrl)) {
            return responseMap;
        }
        // May refresh the token over the network; getSsoUuid locks the same monitor, so the nested
        // synchronized call re-enters it.
        Optional<String> ssoUuid = getSsoUuid();
        if (!ssoUuid.isPresent()) {
            return responseMap;
        }
        responseMap.put("ssoUuid", ssoUuid.get());
        responseMap.put("actionUrl", actionUrl);
        return responseMap;
    }

    @Override
    public synchronized Optional<CsTokenResponseDto.TokenDto> getSsoToken() {
        // Empty when the token is unavailable or the stored object is not a TokenDto.
        Optional<Object> ssotoken = getAuthOptional("token");
        if (ssotoken.isPresent()) {
            Object tokenObject = ssotoken.get();
            if (tokenObject instanceof CsTokenResponseDto.TokenDto) {
                return Optional.of((CsTokenResponseDto.TokenDto) tokenObject);
            }
        }
        return Optional.empty();
    }

    @Override
    public synchronized Optional<String> getSsoUuid() {
        // Empty when no ssouuid is available or the stored value is not a String.
        Optional<Object> ssouuid = getAuthOptional("ssouuid");
        if (ssouuid.isPresent()) {
            Object uuidObject = ssouuid.get();
            if (uuidObject instanceof String) {
                return Optional.of((String) uuidObject);
            }
        }
        return Optional.empty();
    }

    /**
     * Checks in order: with no stored token it returns empty without any network call; a valid
     * token is read directly; an invalid mtoken clears all state; otherwise one refresh is tried
     * before reading.
     */
    private Optional<Object> getAuthOptional(String authInfoNanme) {
        if (UniportalAuthDaoHandler.getInstance().isTokenOrMtokenBlank("token")) {
            return Optional.empty();
        }
        if (isTokenValid()) {
            return getAuthInfo(authInfoNanme);
        }
        if (isMtokenInValid()) {
            clearAuthInfo(false);
            return Optional.empty();
        }
        if (isRefreshedToken()) {
            return getAuthInfo(authInfoNanme);
        }
        return Optional.empty();
    }

    /**
     * Only "ssouuid" and "token" are recognised; any other name gives empty.
     */
    private synchronized Optional<Object> getAuthInfo(String authInfoNanme) {
        if (StringUtils.equals(authInfoNanme, "ssouuid")) {
            return Optional.ofNullable(UniportalAuthDaoHandler.getInstance().getSsoUuid());
        }
        if (StringUtils.equals(authInfoNanme, "token")) {
            return Optional.ofNullable(UniportalAuthDaoHandler.getInstance().getSsoToken());
        }
        return Optional.empty();
    }

    @Override
    public boolean hasAutoLogin() {
        // Switch value "0" turns auto-login off; any other value, including blank, lets it
        // continue.
        if (StringUtils.equals(JfxLoginPageStrategyHandler.getAutoLoginSwitchStatus(), "0")) {
            CodeCCUtils.INSTANCE.warnLog(log, "auto login AutoLogInSwitchStatus is OFF");
            return false;
        }
        if (!UniportalAuthDaoHandler.getInstance().isLocalMtokenValid()) {
            CodeCCUtils.INSTANCE.warnLog(log, "auto login LocalMtoken is Invalidation");
            return false;
        }
        // The stored device id replaces the one in the login params so that buildBody sends it
        // with the mtoken.
        String localDeviceId = UniportalAuthDaoHandler.getInstance().getLocalDeviceId();
        if (StringUtils.isNotBlank(localDeviceId)) {
            Optional<LoginParamsDto> loginParamsDto =
                UniportalAuthDaoHandler.getInstance().getLoginParamsDto();
            if (loginParamsDto.isPresent()) {
                loginParamsDto.get().setDeviceId(localDeviceId);
            }
        }
        // Passing true means invalidation codes during this attempt only delete the mtoken file
        // and leave the session state in place.
        boolean isSuccess = mtokenAuthSaveUserInfo(true);
        if (isSuccess) {
            CodeCCUtils.INSTANCE.infoLog(log, "Auto login success");
        } else {
            CodeCCUtils.INSTANCE.warnLog(log, "Auto login failed");
        }
        return isSuccess;
    }

    public boolean isPassingRedirectWhiteList(String redirectUrl) {
        // Prefix match against the three feedback URLs resolved once at class initialisation.
        return REDIRECT_WHITE_LIST.stream().anyMatch(redirectwhiteStr -> StringUtils.startsWith(redirectUrl, redirectwhiteStr));
    }

    private boolean isMtokenInValid() {
        // 验证mtoken是否有效
        return !UniportalAuthDaoHandler.getInstance()
            .isTokenOrMtokenValid("mtoken", "mtoken_timestamp", 31104000000L);
    }

    public boolean isRefreshedToken() {
        // Exchanges the stored mtoken for a fresh token and ssouuid and saves both, but leaves
        // loginInfo unchanged.
        Map<String, Object> tokenAndUuidMap = mtokenAuth(false);
        if (MapUtils.isEmpty(tokenAndUuidMap)) {
            return false;
        }
        Optional<CsTokenResponseDto> csToken = getCsToken(tokenAndUuidMap);
        if (!csToken.isPresent()) {
            return false;
        }
        // Saves the DTO re-serialised, whereas mtokenAuthSaveUserInfo saves the JSON exactly as
        // received.
        String csTokenJson = JsonUtils.objectToString(csToken.get());
        UniportalAuthDaoHandler.getInstance().saveToken(csTokenJson);
        saveSsoUuid((String) tokenAndUuidMap.get("ssouuid"));
        return true;
    }

    /**
     * Empty if the map is empty, the token entry is not a JSONObject, or the token JSON cannot be
     * parsed into the DTO.
     */
    private Optional<CsTokenResponseDto> getCsToken(Map<String, Object> tokenAndUuidMap) {
        if (MapUtils.isEmpty(tokenAndUuidMap)) {
            return Optional.empty();
        }
        String csTokenJsonStr = getCsTokenJsonStr(tokenAndUuidMap);
        if (StringUtils.isBlank(csTokenJsonStr)) {
            return Optional.empty();
        }
        return Optional.ofNullable(LoginUtils.getTokenDto(csTokenJsonStr, CsTokenResponseDto.class));
    }

    private String getCsTokenJsonStr(Map<String, Object> tokenAndUuidMap) {
        Object tokenJsonObject = tokenAndUuidMap.get("token");
        if (tokenJsonObject instanceof JSONObject) {
            return ((JSONObject) tokenJsonObject).toJSONString(new JSONWriter.Feature[0]);
        }
        CodeCCUtils.INSTANCE.errorLog(log, "Failed to obtain the cstoken.");
        return "";
    }

    private Map<String, Object> mtokenAuth(boolean isAutoLogin) {
        // Returns an empty map on any failure, which callers use as the failure signal; on success
        // the map carries "token" and "ssouuid".
        String oauthTokenUrl = getUrl(OAUTH_CS_AUTHORIZE_TOKEN_URL_KEY);
        Map<String, String> bodies = buildBody();
        Optional<ServiceResponse<Object>> tokenResp =
            NetworkServiceHandler.getInstance().sendRequest(oauthTokenUrl, bodies, true);
        Map<String, Object> responseDataMap = Collections.emptyMap();
        if (!tokenResp.isPresent()) {
            CodeCCUtils.INSTANCE.errorLog(log, "Failed to obtain the token and uuid.");
            return responseDataMap;
        }
        if (tokenResp.get().getCode() == ResultCode.ERROR.getReusltCode()) {
            // The endpoint's error code comes in the message field, which is then matched against
            // MTOKEN_INVALIDATION_CODES.
            String errorCode = tokenResp.get().getMsg();
            CodeCCUtils.INSTANCE.errorLog(
                log, "Web failed to get token an error code : {0}", errorCode);
            OperationLogUtils.INSTANCE.failOperationLog(
                "icslite-authorization-business-service",
                "AUTHORIZATION",
                "Authorization failed.");
            if (MTOKEN_INVALIDATION_CODES.contains(errorCode)) {
                // With isAutoLogin true, clearAuthInfo deletes only the mtoken file and keeps the
                // session state.
                clearAuthInfo(isAutoLogin);
            }
            return responseDataMap;
        }
        return getResponseDataMap(JsonUtils.objectToString(tokenResp.get().getData()));
    }

    private Map<String, String> buildBody() {
        // Without login params the body stays empty, so the request carries no mtoken or device
        // data.
        Map<String, String> bodies = new HashMap<>();
        Optional<LoginParamsDto> loginParamsDto =
            UniportalAuthDaoHandler.getInstance().getLoginParamsDto();
        if (!loginParamsDto.isPresent()) {
            return bodies;
        }
        bodies.put("mtoken", UniportalAuthDaoHandler.getInstance().getMtoken());
        bodies.put("deviceId", loginParamsDto.get().getDeviceId());
        bodies.put("clientIp", loginParamsDto.get().getClientIp());
        // 将当前微应用版本传输给后台
        bodies.put("version", loginParamsDto.get().getVersion());
        return bodies;
    }

    private void saveAuthInfo(String tokenResult, String ssouuid) {
        // The token is saved even when the ssouuid is blank; saveSsoUuid then only logs.
        UniportalAuthDaoHandler.getInstance().saveToken(tokenResult);
        saveSsoUuid(ssouuid);
    }

    private void saveSsoUuid(String ssouuid) {
        if (StringUtils.isBlank(ssouuid)) {
            CodeCCUtils.INSTANCE.errorLog(log, CsAuthErrorCode.SSOUUID_BLANK.getDescription());
            return;
        }
        UniportalAuthDaoHandler.getInstance().saveSsoUuid(ssouuid);
    }

    /**
     * 获取认证界面Url
     *
     * @return 认证界面Url，获取失败时为空字符串
     */
    private String getAuthorizationUrl() throws EncodingException {
        // Fills the template from scene UNIPORTAL.NGINX with the encoded lang, version and
        // deviceId, in that order. The template therefore needs three %s placeholders in the same
        // order.
        Optional<LoginParamsDto> loginParamsDto =
            UniportalAuthDaoHandler.getInstance().getLoginParamsDto();
        if (!loginParamsDto.isPresent()) {
            CodeCCUtils.INSTANCE.errorLog(log, "GetAuthorizationUrl loginParamsDto is null");
            return "";
        }
        String idaasAuthUrl = UrlDataServiceHandler.getInstance()
            .getUrlFromSceneAndKey("UNIPORTAL.NGINX", OAUTH_CS_AUTHORIZE_MTOKEN_URL_KEY);
        if (StringUtils.isBlank(idaasAuthUrl)) {
            return "";
        }
        return String.format(Locale.ENGLISH, idaasAuthUrl,
            HWEncoder.encodeForURL(loginParamsDto.get().getLang()),
            HWEncoder.encodeForURL(loginParamsDto.get().getVersion()),
            HWEncoder.encodeForURL(loginParamsDto.get().getDeviceId()));
    }

    private Map<String, Object> getResponseDataMap(String data) {
        // Parses the JSON into a mutable map whose nested objects are what callers read under
        // "token" and "ssouuid".
        return JSONObject.parseObject(data, MAP_TYPE_REFERENCE, new JSONReader.Feature[0]);
    }

    /**
     * The mtoken file is always deleted. An auto-login failure stops there, while any other caller
     * also resets loginInfo, drops the cached permission info and clears the DAO.
     */
    private void clearAuthInfo(boolean isAutoLogin) {
        // 删除本地mtoken文件
        UniportalAuthDaoHandler.getInstance().deleteLocalMtokenFile();
        if (isAutoLogin) {
            return;
        }
        loginInfo.reset();
        cachePool.invalidate(USER_INFO);
        UniportalAuthDaoHandler.getInstance().clear();
    }

    /**
     * Removes only the platform's own line separator (for example \r\n on Windows), so other line
     * breaks stay in the URL.
     */
    private String verifyUrl(String url) {
        if (StringUtils.isBlank(url)) {
            return "";
        }
        return url.replace(System.lineSeparator(), "");
    }

    /**
     * Loaded only on the first getInstance call, which builds the single instance and its cache.
     */
    private static final class UniportalAuthorizationBusinessHandlerHolder {
        private static final UniportalAuthorizationBusinessHandler INSTANCE =
            new UniportalAuthorizationBusinessHandler();
    }
}
