/*
 * Serves the authorization endpoints under /api/oauth2: browser login, token authorization,
 * one-time auto-login, handing out SSO cookie UUIDs, permission reminders and logout, mostly by
 * delegating to the authorization business handler singleton. Static atomic flags are shared by
 * all requests and coordinate one-shot behaviour: auto-login is attempted at most once for the
 * life of the class, SSO cookie info is handed out once after it is marked pending, the permission
 * reminder is served once after a successful authorization, and a failure is reported once through
 * /success. Authorization results arrive from the token endpoint, the auto-login endpoint, or
 * AutoLoginMessageDto events received after init registers the bean on the event bus. Every result
 * goes through handlerAuthResult, which updates the flags, starts asynchronous follow-up tasks and
 * tells the front end over WebSocket that no dialog is needed.
 */
package com.huawei.support.icslite.controller.authorization;

import com.alibaba.fastjson2.JSON;
import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.Subscribe;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.eventbus.EventBusUtils;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.authorization.dto.AutoLoginMessageDto;
import com.huawei.support.icslite.business.authorization.dto.CsAuthErrorCode;
import com.huawei.support.icslite.business.authorization.dto.UserPermissionInfoDto;
import com.huawei.support.icslite.business.authorization.serviceimpl.UniportalAuthorizationBusinessHandler;
import com.huawei.support.icslite.business.authorization.util.LoginUtils;
import com.huawei.support.icslite.business.common.serviceimpl.CertificateBusinessHandler;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkConnServiceHandler;
import com.huawei.support.icslite.business.downloadmanage.service.impl.DownloadOperationServiceHandler;
import com.huawei.support.icslite.business.offlinedownload.service.impl.OfflineDownloadSingleServiceHandler;
import com.huawei.support.icslite.business.preferences.serviceimpl.StatementServiceHandler;
import com.huawei.support.icslite.business.uemreport.serviceimpl.UemReportBusinessHandler;
import com.huawei.support.icslite.business.upgrade.serviceimpl.UpgradeBusinessHandler;
import com.huawei.support.icslite.business.websocket.service.dto.WebsocketMessageDto;
import com.huawei.support.icslite.config.common.constant.ConfigValueConstants;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.listener.WebSocketMessageHandler;
import com.huawei.support.icslite.util.ControllerUtils;

import jakarta.annotation.PostConstruct;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.validation.constraints.NotBlank;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.collections4.MapUtils;
import org.hibernate.validator.constraints.Length;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Controller 接口返回数据统一返回 ServiceResponse
 */
@Controller
@Validated
@RequestMapping("/api/oauth2")
@GranulationTag({"ICS Lite", "XLite"})
public class UniportalAuthorizationController {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(UniportalAuthorizationController.class);

    /**
     * 当前是否是鉴权成功状态, 默认为鉴权成功
     */
    private static final AtomicBoolean IS_AUTHORIZATION = new AtomicBoolean(Boolean.TRUE);

    /**
     * 当前是否设置过sso相关cookie
     */
    private static final AtomicBoolean IS_SET_SSOCOOKIE = new AtomicBoolean(Boolean.FALSE);

    /**
     * 当前是否在设置sso相关cookie
     */
    private static final AtomicBoolean IS_SETTING_SSOCOOKIE = new AtomicBoolean(Boolean.FALSE);

    /**
     * 是否允许自动登录，仅允许一次
     */
    private static final AtomicBoolean IS_ALLOWED_AUTO_LOGIN = new AtomicBoolean(Boolean.TRUE);

    /**
     * 是否应该获取用户权限信息：鉴权通过后设置成true，其他情况设置成false
     * 例如：启动时为false，登出时设置成false，登录时鉴权通过后设置成true.
     */
    private static final AtomicBoolean SHOULD_GET_USER_PERMISSION_INFO = new AtomicBoolean(Boolean.FALSE);

    // Module name written into every operation log entry made by this controller.
    private static final String MODULE_SERVICE = "icslite-service-authorization";

    /**
     * 异步消息总线
     */
    private static final AsyncEventBus EVENT_BUS = EventBusUtils.INSTANCE.getEventBus();

    /**
     * SSI写页面值的时间戳
     */
    private volatile long writePageCookieTimestamp = Long.MAX_VALUE;

    // Read by getRequestBaseUrl to build the login base address.
    @Autowired
    private HttpServletRequest request;

    // Written by openUrl when it redirects to a decoded address.
    @Autowired
    private HttpServletResponse response;

    /**
     * 类加载完成时注册当前类作为消息订阅者
     */
    @PostConstruct
    public void init() {
        // Registration is what lets receiveAutoLogInMessage receive AutoLoginMessageDto posts;
        // because the bus is asynchronous, those posts are handled on the bus executor and not on
        // a request thread.
        EVENT_BUS.register(this);
    }

    /**
     * 登录验证接口，以请求的基本url发起登录
     *
     * @return 返回ok
     */
    @ResponseBody
    @GetMapping(value = "rest/v1/authentication", produces = {"application/json;charset=UTF-8"})
    public ServiceResponse<String> idaas2CsAuthenticate() {
        // The success log is written before login is attempted, so it records the call and not its
        // outcome.
        OperationLogUtils.INSTANCE.successOperationLog(MODULE_SERVICE, "AUTHORIZATION", "user mtoken authorization.");
        String baseUrl = getRequestBaseUrl();
        UniportalAuthorizationBusinessHandler.getInstance().login(baseUrl);
        return ServiceResponse.getSuccResponse("ok");
    }

    /**
     * 获取用户权限提醒信息，仅在鉴权成功后首次调用且为support场景时返回已拉取到的权限信息，
     * 否则返回shouldRemind字段为false
     *
     * @return 用户权限信息实体类
     */
    @ResponseBody
    @GetMapping(value = "permissionreminder/userinfo", produces = {"application/json;charset=UTF-8"})
    public ServiceResponse<UserPermissionInfoDto> getUserPermissionRemindInfo() {
        UserPermissionInfoDto normalUserPermissionInfoDto = new UserPermissionInfoDto();
        // The compareAndSet runs first and uses up the one-shot flag. After a successful
        // authorization, a call in a non-support scene therefore still clears the flag and returns
        // shouldRemind false. If the flag is already false, the scene is never checked.
        if (!SHOULD_GET_USER_PERMISSION_INFO.compareAndSet(true, false) || !isCarrierScene()) {
            normalUserPermissionInfoDto.setShouldRemind(false);
            return ServiceResponse.getSuccResponse(normalUserPermissionInfoDto);
        }
        // Reached only once per successful authorization. A null result falls through to the
        // shouldRemind false response below.
        UserPermissionInfoDto userPermissionInfo =
            UniportalAuthorizationBusinessHandler.getInstance().getUserPermissionInfo();
        if (userPermissionInfo != null) {
            return ServiceResponse.getSuccResponse(userPermissionInfo);
        }
        normalUserPermissionInfoDto.setShouldRemind(false);
        return ServiceResponse.getSuccResponse(normalUserPermissionInfoDto);
    }

    // Compares the configured "system.ics.scene" value with the support constant, ignoring case.
    private boolean isCarrierScene() {
        String scene = ConfigServiceHandler.getInstance().get("system.ics.scene");
        return StringUtils.equalsIgnoreCase(scene, ConfigValueConstants.SYSTEM_ICS_SCENE_SUPPORT);
    }

    /**
     * 查询是否拉到用户权限信息
     *
     * @return 成功和失败的返回值
     */
    @ResponseBody
    @PostMapping(value = "permissionreminder/extension", produces = {"application/json;charset=UTF-8"})
    public ServiceResponse<String> getUserPermissionExtensionInfo() {
        OperationLogUtils.INSTANCE.successOperationLog(MODULE_SERVICE, "AUTHORIZATION", "user permission extension.");
        String userPermissionExtensionInfo =
            UniportalAuthorizationBusinessHandler.getInstance().getUserPermissionExtensionInfo();
        // A blank value from the business handler becomes an error response with the message "data
        // is blank" instead of an empty success.
        if (StringUtils.isBlank(userPermissionExtensionInfo)) {
            return ServiceResponse.getError("data is blank");
        }
        return ServiceResponse.getSuccResponse(userPermissionExtensionInfo);
    }

    /**
     * 用户选择不再提醒权限信息
     *
     * @return 操作的返回值, 成功为true
     */
    @ResponseBody
    @PostMapping(value = "permissionreminder/noremind", produces = {"application/json;charset=UTF-8"})
    public ServiceResponse<Boolean> setUserPermissionNoRemind() {
        // Stores "1" under permission.dialog.remind.signal and returns the set call's own boolean
        // result as the response data.
        return ServiceResponse.getSuccResponse(ConfigServiceHandler.getInstance()
            .set("permission.dialog.remind.signal", "1"));
    }

    /**
     * 解码Base64编码的地址，通过重定向白名单校验后重定向到该地址
     *
     * @param openUrl Base64编码的重定向地址
     * @return 操作的返回值
     */
    @ResponseBody
    @GetMapping(value = "/authorization/{openUrl}", produces = {MediaType.APPLICATION_JSON_VALUE})
    public ServiceResponse<String> openUrl(@PathVariable("openUrl")
    @NotBlank(message = "openUrl cannot be blank")
    @Length(max = 2048, message = "openUrl length is not standard.") String openUrl) {
        String redirectUrl;
        try {
            // The path segment is limited to 2048 characters before decoding. Malformed Base64
            // makes the decoder throw IllegalArgumentException, which the catch below turns into
            // the redirect-failure error.
            redirectUrl = new String(Base64.getDecoder().decode(openUrl), StandardCharsets.UTF_8);
            // The decoded address must pass the business handler's redirect whitelist; a rejected
            // address returns an error and the response is left untouched.
            if (!UniportalAuthorizationBusinessHandler.getInstance().isPassingRedirectWhiteList(redirectUrl)) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "sendRedirect openUrl fail because url not in redirectwhitelist");
                return ServiceResponse.getError(CsAuthErrorCode.SEND_REDIRECT_OPENURL_FAIL.getDescription());
            }
            response.sendRedirect(redirectUrl);
            response.setStatus(302);
        } catch (IOException | IllegalArgumentException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, CsAuthErrorCode.SEND_REDIRECT_OPENURL_FAIL.getDescription(), e);
            return ServiceResponse.getError(CsAuthErrorCode.SEND_REDIRECT_OPENURL_FAIL.getDescription());
        }
        return ServiceResponse.getSuccResponse("ok");
    }

    /**
     * token鉴权并保存用户信息，然后处理鉴权结果
     */
    @ResponseBody
    @GetMapping(value = "rest/v1/authorization", produces = {MediaType.APPLICATION_JSON_VALUE})
    public void oauth2Authorize() {
        OperationLogUtils.INSTANCE.successOperationLog(MODULE_SERVICE, "AUTHORIZATION", "user token authorization.");
        // The boolean outcome of token authorization and user-info saving decides which branch
        // handlerAuthResult takes.
        boolean isSuccess = UniportalAuthorizationBusinessHandler.getInstance().mtokenAuthSaveUserInfo(false);
        handlerAuthResult(isSuccess);
    }

    /**
     * 自动登录接口
     *
     * @return 控制前端是否显示弹框
     */
    @ResponseBody
    @PostMapping(value = "rest/v1/autologin", produces = {MediaType.APPLICATION_JSON_VALUE})
    public ServiceResponse<Boolean> autoLogin() {
        // 只执行一次自动登录
        if (!IS_ALLOWED_AUTO_LOGIN.compareAndSet(Boolean.TRUE, Boolean.FALSE)) {
            // The first call clears the flag whether or not its attempt succeeds, so every later
            // call returns false without trying again.
            return ServiceResponse.getSuccResponse(Boolean.FALSE);
        }
        CodeCCUtils.INSTANCE.infoLog(LOG, "Auto Login Start");
        // 尝试自动登录
        boolean isAutoLoginSuccess = UniportalAuthorizationBusinessHandler.getInstance().hasAutoLogin();

        // On failure this returns false and does not call handlerAuthResult, so IS_AUTHORIZATION
        // stays unchanged here. A failure still reaches handlerAuthResult if an
        // AutoLoginMessageDto with isAuthSuccess false is posted.
        if (!isAutoLoginSuccess) {
            return ServiceResponse.getSuccResponse(Boolean.FALSE);
        }
        // Success goes through the same handling as token authorization: the SSO cookie is marked
        // pending, the permission reminder is enabled and the background tasks start.
        handlerAuthResult(true);

        return ServiceResponse.getSuccResponse(Boolean.TRUE);
    }

    /**
     * 给前端页面返回UUID
     *
     * @return 处理结果
     */
    @ResponseBody
    @PostMapping(value = "/ssocookieuuid", produces = {"application/json;charset=UTF-8"})
    public ServiceResponse<Map<String, String>> getSsoCookieUuid() {
        // When the network switch reports closed, an error is returned without contacting the
        // business handler.
        if (isNetworkSwitchClose()) {
            return ServiceResponse.getError();
        }

        // 当token失效后重新登录或当前SSI写页面的值过期，需要重新写入页面值
        if (!UniportalAuthorizationBusinessHandler.getInstance().isTokenValid()
            || !LoginUtils.isValidPeriodOk(writePageCookieTimestamp, 1500000L)) {
            // An invalid token, or a stale timestamp from the last handout as judged by
            // LoginUtils, marks the cookie info as pending again.
            IS_SET_SSOCOOKIE.compareAndSet(Boolean.FALSE, Boolean.TRUE);
        }
        // The first compareAndSet uses up the pending mark, and the second lets only one request
        // fetch at a time. If another request is already fetching, this call still clears the
        // pending mark and returns plain success.
        if (IS_SET_SSOCOOKIE.compareAndSet(Boolean.TRUE, Boolean.FALSE)
            && IS_SETTING_SSOCOOKIE.compareAndSet(Boolean.FALSE, Boolean.TRUE)) {
            Map<String, String> ssoCookieInfo =
                UniportalAuthorizationBusinessHandler.getInstance().getSsoUuidInfo();
            // An empty result releases the in-progress flag and leaves the timestamp unchanged, so
            // the next call checks the token and period again.
            if (MapUtils.isEmpty(ssoCookieInfo)) {
                IS_SETTING_SSOCOOKIE.set(Boolean.FALSE);
                return ServiceResponse.getSuccess();
            }
            // The timestamp is recorded before the in-progress flag is released, so the next
            // request's validity check sees the new value.
            writePageCookieTimestamp = System.currentTimeMillis();
            IS_SETTING_SSOCOOKIE.set(Boolean.FALSE);
            return ServiceResponse.getSuccResponse(ssoCookieInfo);
        }
        return ServiceResponse.getSuccess();
    }

    /**
     * 获取uuid
     *
     * @return uuid
     */
    @ResponseBody
    @PostMapping(value = "/ssouuid", produces = {"application/json;charset=UTF-8"})
    public ServiceResponse<String> getSsoUuid() {
        // Same network-switch guard as the cookie UUID endpoint.
        if (isNetworkSwitchClose()) {
            return ServiceResponse.getError();
        }
        Optional<String> ssoUuid = UniportalAuthorizationBusinessHandler.getInstance().getSsoUuid();
        // An absent UUID is returned as an empty string inside a success response, not as an
        // error.
        return ServiceResponse.getSuccResponse(ssoUuid.orElse(""));
    }

    /**
     * 登出接口
     *
     * @return 响应结果
     */
    @ResponseBody
    @PostMapping(value = "/cslogout.do", produces = {"application/json;charset=UTF-8"})
    public ServiceResponse<Object> csLogOut() {
        // 登出前上报所有缓存
        UemReportBusinessHandler.getInstance().asyReportAllCache();
        // 执行登出
        UniportalAuthorizationBusinessHandler.getInstance().csLogOut();
        // 设置用户信息不可用
        SHOULD_GET_USER_PERMISSION_INFO.set(Boolean.FALSE);
        // Runs asynchronously, so logout returns before the download task count is updated. The
        // login path makes the same call with "login".
        ControllerUtils.runAsyncTask(() -> OfflineDownloadSingleServiceHandler.getInstance()
            .updateSupportDownloadTasksNum("logout"));
        // Download tasks are resumed after logout, just as they are after a successful login.
        ControllerUtils.runAsyncTask(() -> DownloadOperationServiceHandler.getInstance().continueDownloadTasks());
        // 登出时进行缓存清理
        UemReportBusinessHandler.getInstance().cleanUemReportApplyCachePool();
        // 登出成功操作日志
        OperationLogUtils.INSTANCE.successOperationLog(MODULE_SERVICE, "AUTHORIZATION", "user logout.");
        return ServiceResponse.getSuccess();
    }

    /**
     * 获取登录的授权信息
     *
     * @return 登录的授权信息
     */
    @ResponseBody
    @GetMapping(value = "/status", produces = {"application/json;charset=UTF-8"})
    public ServiceResponse<Map<String, Object>> getAuthorizedInfo() {
        // Returns the business handler's map unchanged.
        return ServiceResponse.getSuccResponse(UniportalAuthorizationBusinessHandler.getInstance().getAuthorizedInfo());
    }

    /**
     * 获取是否成功授权，查询后将状态重置为成功
     *
     * @return true处于认证成功状态
     */
    @ResponseBody
    @GetMapping(value = "/success", produces = {"application/json;charset=UTF-8"})
    public ServiceResponse<Boolean> isAuthorizationSuccess() {
        boolean isSuccess = true;
        // IS_AUTHORIZATION is set false only by a failed handlerAuthResult. This compareAndSet
        // both reads it and resets it, so one caller gets false for each failure and later callers
        // get true.
        if (IS_AUTHORIZATION.compareAndSet(Boolean.FALSE, Boolean.TRUE)) {
            isSuccess = false;
        }
        return ServiceResponse.getSuccResponse(isSuccess);
    }

    /**
     * 异步接收自动登录返回结果
     *
     * @param autoLogInMessageDto 消息对象
     */
    @Subscribe
    public void receiveAutoLogInMessage(AutoLoginMessageDto autoLogInMessageDto) {
        // 需要弹框则发送消息通知前端打开弹框，否则处理鉴权结果
        if (autoLogInMessageDto.isRemindAutoLoginDialog()) {
            // When a reminder is needed, only the needOpenDialog message is sent;
            // handlerAuthResult is not run, so no flags change and no tasks start.
            WebSocketMessageHandler.sendMessage(
                JSON.toJSONString(new WebsocketMessageDto("login_process", "needOpenDialog")));
        } else {
            // Otherwise the posted authorization outcome is handled as if it came from an
            // endpoint, on the event bus thread.
            handlerAuthResult(autoLogInMessageDto.isAuthSuccess());
        }
    }

    /**
     * 获取请求基本url
     *
     * @return 基本url
     */
    private String getRequestBaseUrl() {
        return String.format(Locale.ENGLISH, "http://%s:%s%s",
            request.getServerName(), request.getServerPort(), request.getServletContext().getContextPath());
    }

    // Used by both SSO UUID endpoints to refuse work while the network switch is closed.
    private boolean isNetworkSwitchClose() {
        return NetworkConnServiceHandler.getInstance().isClosed();
    }

    /**
     * 处理鉴权结果
     *
     * @param isSuccess 鉴权是否成功
     */
    private void handlerAuthResult(boolean isSuccess) {
        // 鉴权成功后需要设置token相关到 cookie
        if (isSuccess) {
            // Marks SSO cookie info as pending, so the next /ssocookieuuid call fetches and
            // returns it.
            IS_SET_SSOCOOKIE.compareAndSet(Boolean.FALSE, Boolean.TRUE);

            // 鉴权成功后让用户权限信息可获取
            SHOULD_GET_USER_PERMISSION_INFO.set(Boolean.TRUE);

            OperationLogUtils.INSTANCE.successOperationLog(MODULE_SERVICE, "AUTHORIZATION",
                "Authorization succeeded.");

            // 上报用户&设备数据
            ControllerUtils.runAsyncTask(() -> UpgradeBusinessHandler.getInstance().collectUserClientInfo());
            // 设置登录证书
            CertificateBusinessHandler.getInstance().setLoginCertificate();
            // 签发证书
            ControllerUtils.runAsyncTask(() -> CertificateBusinessHandler.getInstance().issueCertificate());

            // 登录成功，更新下载任务数
            ControllerUtils.runAsyncTask(() -> OfflineDownloadSingleServiceHandler.getInstance()
                .updateSupportDownloadTasksNum("login"));
            // 登录成功后,继续下载。
            ControllerUtils.runAsyncTask(() -> DownloadOperationServiceHandler.getInstance().continueDownloadTasks());

            // 登录成功后,异步更新隐私权限缓存
            ControllerUtils.runAsyncTask(
                () -> StatementServiceHandler.getInstance().privacyStatusCacheUpdate());
        } else {
            // Records the failure for /success and drops any pending SSO cookie handout, so no
            // cookie info is served after a failed authorization.
            IS_AUTHORIZATION.compareAndSet(Boolean.TRUE, Boolean.FALSE);
            // SHOULD_GET_USER_PERMISSION_INFO is left as it is on failure; only success or logout
            // change it.
            IS_SET_SSOCOOKIE.compareAndSet(Boolean.TRUE, Boolean.FALSE);
            OperationLogUtils.INSTANCE.failOperationLog(MODULE_SERVICE, "AUTHORIZATION",
                "Authorization fail.");
        }

        // Sent after both branches, so the front end is always told that no login dialog is needed
        // once a result has been handled.
        WebSocketMessageHandler.sendMessage(
            JSON.toJSONString(new WebsocketMessageDto("login_process", "needNotOpenDialog")));
    }
}
