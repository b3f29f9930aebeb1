package com.huawei.support.icslite.business.preferences.serviceimpl;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.JSONObject;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListener;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.http.exception.CustomSslException;
import com.huawei.support.icscbb.util.response.ResultCode;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.authorization.dao.UniportalAuthDaoHandler;
import com.huawei.support.icslite.business.authorization.serviceimpl.UniportalAuthorizationBusinessHandler;
import com.huawei.support.icslite.business.common.dto.AboutDataDto;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkServiceHandler;
import com.huawei.support.icslite.business.common.serviceimpl.UrlDataServiceHandler;
import com.huawei.support.icslite.business.preferences.service.StatementService;
import com.huawei.support.icslite.common.constant.CommonConstants;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

/**
 * 声明相关业务类
 */
public class StatementServiceHandler implements StatementService {

    private static final CommonLogger log = CommonLoggerFactory.getLogger(StatementServiceHandler.class);

    private static final String COPYRIGHT_DATA_KEY = "copyRightContent";

    private static final String PRIVACY_DATA_KEY = "privacyContent";

    /**
     * 隐私政策同意
     */
    private static final String PRIVACY_STATUS_AGREE = "1";

    /**
     * 隐私政策拒绝
     */
    private static final String PRIVACY_STATUS_DISAGREE = "0";

    /**
     * 隐私政策需重签
     */
    private static final String PRIVACY_RESIGNED = "2";

    /**
     * Single key under which the status is cached, so the cache never holds more than this one
     * entry.
     */
    private static final String PRIVACY_CACHE_KEY = "privacyStatus";

    private static final long PRIVACY_CACHE_MAX_CACHE_SIZE = 1;

    /**
     * 24 * 60 = 1440 minutes, that is one day since the cached status was last read or written.
     */
    private static final long PRIVACY_CACHE_EXPIRE_TIME = 24L * 60L;

    /**
     * Shared by every caller of the singleton; queryPrivacyStatus and privacyStatusCacheUpdate
     * fill it, and an entry left untouched for a day is dropped so the next query goes to the
     * server again.
     */
    private static final Cache<String, String> PRIVACY_CACHE_POOL = initCachePool();

    /**
     * Private so that only the holder class creates the instance.
     */
    private StatementServiceHandler() {

    }

    /**
     * 获取StatementService实例
     *
     * @return StatementServiceHandler
     */
    public static StatementServiceHandler getInstance() {
        // The holder class is initialized on the first call, giving lazy creation that the JVM's
        // class initialization makes thread-safe.
        return StatementServiceHandlerHolder.INSTANCE;
    }

    private static Cache<String, String> initCachePool() {
        // Logs on every removal notification, whatever its cause.
        RemovalListener<String, String> listener = notification -> CodeCCUtils.INSTANCE.infoLog(
                log,
                "Privacy cache expire and is deleted"
        );
        return CacheBuilder.newBuilder().maximumSize(PRIVACY_CACHE_MAX_CACHE_SIZE).expireAfterAccess(
                PRIVACY_CACHE_EXPIRE_TIME,
                TimeUnit.MINUTES
        ).removalListener(listener).build();
    }

    /**
     * 版权内容
     *
     * @return 版权内容
     */
    @Override
    public String getCopyRightContent() {
        return this.getContentString(CommonConstants.LOCAL_COPYRIGHT_TXT, COPYRIGHT_DATA_KEY);
    }

    /**
     * 获取隐私声明内容
     *
     * @return 隐私内容
     */
    @Override
    public String getPrivacyContent() {
        return this.getContentString(CommonConstants.LOCAL_PRIVACY_POLICY_TXT, PRIVACY_DATA_KEY);

    }

    private String getContentString(String relativePath, String contentDataKey) {
        JSONObject resultDataJson = getJsonData(IcsCommonServiceHandler.getInstance().getAppRootDir() + relativePath);
        if (Objects.isNull(resultDataJson)) {
            return "";
        }
        String copyRightContent = resultDataJson.getString(COPYRIGHT_DATA_KEY);
        if (StringUtils.isNotEmpty(copyRightContent)) {
            AboutDataDto aboutDataDto = PreferencesServiceHandler.getInstance().getAboutData();
            copyRightContent = copyRightContent.replaceAll("\\[publishTime\\]", aboutDataDto.getPublishTime());
            copyRightContent = copyRightContent.replaceAll("\\[endTime\\]", aboutDataDto.getEndTime());
            copyRightContent = copyRightContent.replaceAll("\\[lastCountYear\\]", aboutDataDto.getLastCountYear());
            resultDataJson.put(COPYRIGHT_DATA_KEY, copyRightContent);
        }
        // With update.email set to "1", the content is used as a format pattern whose first and
        // second specifiers receive feedback.email.mailto and feedback.email, e.g. "<a
        // href='%s'>%s</a>" becomes a link built from both values.
        if (StringUtils.equals(ConfigServiceHandler.getInstance().get("update.email"), "1")) {
            return String.format(
                    Locale.ROOT,
                    resultDataJson.getString(contentDataKey),
                    ConfigServiceHandler.getInstance().get("feedback.email.mailto"),
                    ConfigServiceHandler.getInstance().get("feedback.email")
            );
        }
        // Otherwise the entry is returned unformatted; a key missing from the file yields null
        // from getString.
        return resultDataJson.getString(contentDataKey);
    }

    /**
     * Returns the parsed object, or null when fileName is blank or parsing throws JSONException;
     * callers must check for null.
     */
    private JSONObject getJsonData(String fileName) {
        JSONObject jsonData = null;
        if (StringUtils.isBlank(fileName)) {
            CodeCCUtils.INSTANCE.errorLog(
                    log,
                    "StatementServiceHandler getJsonData : fileName is blank"
            );
            return jsonData;
        }
        String jsonContent = IcsFileUtils.readFileContent(fileName, null);
        try {
            jsonData = JSON.parseObject(jsonContent);
        } catch (JSONException e) {
            // The file name's ending only picks the log message; the result is null in each case.
            if (StringUtils.endsWith(fileName, "privacyPolicy.json")) {
                CodeCCUtils.INSTANCE.errorLog(
                        log,
                        "Parse local privacyPolicy.json file failed. "
                );
            } else if (StringUtils.endsWith(fileName, "copyRight.json")) {
                CodeCCUtils.INSTANCE.errorLog(
                        log,
                        "Parse local copyRight.json file failed. "
                );
            } else {
                CodeCCUtils.INSTANCE.errorLog(
                        log,
                        "Parse local other file failed. "
                );
            }
        }
        return jsonData;
    }

    /**
     * 新增或更新隐私声明
     *
     * @param privacyStatus 隐私协议状态， 0-拒绝，1-同意
     */
    @Override
    public void addOrUpdatePrivacy(String privacyStatus) {
        // Only exactly "1" counts as agreement; null, "2" or any other value is sent as "0".
        if (StringUtils.equals(PRIVACY_STATUS_AGREE, privacyStatus)) {
            addOrUpdatePrivacyStatus(PRIVACY_STATUS_AGREE);
            // 记录 operationLog
            OperationLogUtils.INSTANCE.successOperationLog("icslite-common", "1", "Agree privacy policy succeed.");
        } else {
            // In both branches the operation log entry is written whatever the request's outcome,
            // because addOrUpdatePrivacyStatus reports failures only to the error log.
            addOrUpdatePrivacyStatus(PRIVACY_STATUS_DISAGREE);
            OperationLogUtils.INSTANCE.successOperationLog(
                    "icslite-common",
                    "0",
                    "Privacy policy has been rejected, the ics lite tray exiting soon."
            );
        }
    }

    /**
     * Sends the status and the client version to the AddOrUpdatePrivacyStatus URL; the local copy
     * is saved only when the server answers with a non-error code and data true, so a failed call
     * leaves the local status as it was.
     */
    private void addOrUpdatePrivacyStatus(String privacyStatus) {
        String addOrUpdatePrivacyStatusUrl = UrlDataServiceHandler.getInstance().getUrlFromConfig(
                "AddOrUpdatePrivacyStatus"
        );
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("recordStatus", privacyStatus);
        paramMap.put("clientVersion", IcsCommonServiceHandler.getInstance().getAppVersion());
        Optional<ServiceResponse<Object>> response = NetworkServiceHandler.getInstance()
                .sendRequest(
                        addOrUpdatePrivacyStatusUrl,
                        paramMap,
                        true
                );
        if (response.isPresent() && response.get().getCode() != ResultCode.ERROR.getReusltCode()) {
            // The data of a non-error response is cast to a boolean telling whether the update
            // took effect.
            boolean updateSuccess = (boolean) response.get().getData();
            if (updateSuccess) {
                CodeCCUtils.INSTANCE.infoLog(log, "Add or update privacy status success.");
                // 同时更新本地privacyStatus
                UniportalAuthDaoHandler.getInstance().savePrivacyStatusConfig(privacyStatus);
            } else {
                CodeCCUtils.INSTANCE.errorLog(log, "Send request add or update privacy status but fail.");
            }
        } else {
            // Reached for an empty response or the error result code.
            CodeCCUtils.INSTANCE.errorLog(log, "Add or update privacy status error.");
        }
    }

    /**
     * 查询隐私协议状态
     *
     * @return 0-拒绝，1-同意，2-需重签
     */
    @Override
    public String queryPrivacyStatus() {
        // 如果未登录，返回未同意
        if (!UniportalAuthorizationBusinessHandler.getInstance().isLogin()) {
            // Without a login, no server query is made and the status is reported as "0", refused.
            return PRIVACY_STATUS_DISAGREE;
        }
        // A cached non-blank value wins, and reading it resets the one-day expiry.
        String privacyStatus = PRIVACY_CACHE_POOL.getIfPresent(PRIVACY_CACHE_KEY);
        // 先取缓存，如果缓存中有，直接返回
        if (StringUtils.isNotBlank(privacyStatus)) {
            return privacyStatus;
        }
        // The server answer and the local copy are both fetched before deciding, so the local
        // value is at hand as a fallback.
        Optional<ServiceResponse<Object>> privacyStatusResponse = queryPrivacyStatusResponse();
        // 从本地获取隐私协议状态
        String privacyStatusConfig = UniportalAuthDaoHandler.getInstance().getLocalPrivacyStatus();
        // 判断查询接口结果
        if (privacyStatusResponse.isPresent() && privacyStatusResponse.get().getCode()
                != ResultCode.ERROR.getReusltCode()) {
            // 查询到隐私协议状态，与本地保存状态不一致，则更新本地数据
            privacyStatus = (String) privacyStatusResponse.get().getData();
            // The local store is written only when the server value differs from it, e.g. server
            // "2" against local "1" saves "2".
            if (!StringUtils.equals(privacyStatus, privacyStatusConfig)) {
                UniportalAuthDaoHandler.getInstance().savePrivacyStatusConfig(privacyStatus);
            }
            // 包含缓存的同步刷新
            PRIVACY_CACHE_POOL.put(PRIVACY_CACHE_KEY, privacyStatus);
            // Because the server value is cached, later calls within a day skip the network.
            return privacyStatus;
        }
        // Fallback is the last locally saved status, or "0" when none is stored; e.g. a local "1"
        // still counts as agreed while the query fails.
        CodeCCUtils.INSTANCE.errorLog(log, "Query privacy status error.");
        // 如果查询接口出现错误，则取出之前本地存储的隐私协议变更状态
        return StringUtils.isBlank(privacyStatusConfig) ? PRIVACY_STATUS_DISAGREE : privacyStatusConfig;

    }

    /**
     * 查询是否已确认隐私协议
     *
     * @return true表示已确认，否则为false
     */
    @Override
    public boolean isPrivacyAgree() {
        // Agreement means status "1"; status "2" (re-sign needed) gives false here.
        return StringUtils.equals(queryPrivacyStatus(), "1");
    }

    /**
     * 查询隐私协议是否重签
     *
     * @return true表示需重签
     */
    @Override
    public boolean isResign() {
        return StringUtils.equals(queryPrivacyStatus(), PRIVACY_RESIGNED);
    }

    /**
     * Refreshes the cached status from the server without touching the locally saved copy; it
     * returns false only when logged in and the query fails, and then the old cache entry stays.
     */
    @Override
    public boolean privacyStatusCacheUpdate() {
        // 如果未登录，无需触发调用接口
        if (!UniportalAuthorizationBusinessHandler.getInstance().isLogin()) {
            return true;
        }
        Optional<ServiceResponse<Object>> privacyStatusResponse = queryPrivacyStatusResponse();
        if (privacyStatusResponse.isPresent() && privacyStatusResponse.get().getCode()
                != ResultCode.ERROR.getReusltCode()) {
            // 查询到隐私协议状态，重新设置缓存，并更新刷新时间
            String privacyStatus = (String) privacyStatusResponse.get().getData();
            // Overwriting the entry restarts its one-day expiry.
            PRIVACY_CACHE_POOL.put(PRIVACY_CACHE_KEY, privacyStatus);
            CodeCCUtils.INSTANCE.infoLog(
                    log,
                    "Query privacy status success and privacy status cache has updated."
            );
            return true;
        }
        CodeCCUtils.INSTANCE.errorLog(log, "Query privacy status error.");
        return false;
    }

    /**
     * Queries the QueryPrivacyResignStatus URL; a CustomSslException is logged and turned into an
     * empty Optional, which callers treat like an error response.
     */
    private Optional<ServiceResponse<Object>> queryPrivacyStatusResponse() {
        String queryPrivacyStatusUrl = UrlDataServiceHandler.getInstance().getUrlFromConfig(
                "QueryPrivacyResignStatus"
        );
        // 调用查询接口
        Optional<ServiceResponse<Object>> privacyStatusResponse = Optional.empty();
        try {
            privacyStatusResponse = NetworkServiceHandler.getInstance().sendRequest(queryPrivacyStatusUrl, null, false);
        } catch (CustomSslException customSslException) {
            CodeCCUtils.INSTANCE.errorLog(log, "QueryPrivacyStatus has customSslException", customSslException);
        }
        return privacyStatusResponse;
    }

    /**
     * Holds the singleton so that it is created on the first call to getInstance.
     */
    private static final class StatementServiceHandlerHolder {
        private static final StatementServiceHandler INSTANCE = new StatementServiceHandler();

    }
}
