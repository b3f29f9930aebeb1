/*
 * Builds URLs and looks up values from the URL data held by UrlDataDaoHandler, and can refresh
 * that data from a server. A full URL is the domain for a scene, made of the scene's host part
 * plus the "server.domain.suffix" setting, followed by the stored path for a key. Callers may ask
 * for a refresh first. refreshLocalData fetches JSON from the "UrlUpgrade" URL with client id,
 * language and version parameters and hands its "data" string to the DAO. The client id and
 * version are cached in fields of the singleton.
 */
package com.huawei.support.icslite.business.common.serviceimpl;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.JSONObject;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.http.NetWorkUtil;
import com.huawei.support.icscbb.util.http.dto.HttpClientDto;
import com.huawei.support.icscbb.util.http.exception.DownloadException;
import com.huawei.support.icscbb.util.response.ResultCode;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.constant.UrlDataConstants;
import com.huawei.support.icslite.business.common.dao.UrlDataDaoHandler;
import com.huawei.support.icslite.business.common.dto.UrlDataDto;
import com.huawei.support.icslite.business.common.service.UrlDataService;
import com.huawei.support.icslite.common.constant.CommonConstants;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.config.service.impl.CustomizeConfigServiceHandler;
import com.huawei.support.icslite.i18n.init.I18nResources;

import java.util.Locale;

/**
 * url数据读取服务
 */
public class UrlDataServiceHandler implements UrlDataService {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(
            UrlDataServiceHandler.class
    );
    /**
     * Filled on the first remote fetch; both are read again only while either one is blank.
     */
    private String clientId;
    private String version;

    private UrlDataServiceHandler() {
    }

    /**
     * <p>Description: 获取单例对象. </p>
     *
     * @return 单例对象
     */
    public static UrlDataServiceHandler getInstance() {
        return UrlDataServiceHandlerHolder.INSTANCE;
    }

    @Override
    public void init() {
        CodeCCUtils.INSTANCE.infoLog(LOG, "UrlDataServiceHandler init.");
        // Makes sure the domain suffix setting has a value, with UrlDataConstants.HOST_DOMAIN as
        // the default.
        ConfigServiceHandler.getInstance().getOrSetDefault(
                "server.domain.suffix", UrlDataConstants.HOST_DOMAIN
        );
    }

    @Override
    public UrlDataDto getUrl(HttpClientDto httpClientDto, String key, boolean isUpdateFile) {
        if (isUpdateFile) {
            // Refreshing before the lookup means the key is resolved against the newest data
            // available.
            refreshLocalData(httpClientDto);
        }
        String url = getCompleteUrlByKey(key);
        // A missing key gives null, not a DTO with an empty URL.
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        return new UrlDataDto(url);
    }

    @Override
    public UrlDataDto getUrlOrDefault(HttpClientDto httpClientDto, String key, boolean isUpdateFile,
        String defaultVal) {
        UrlDataDto result = getUrl(httpClientDto, key, isUpdateFile);
        return result != null ? result : new UrlDataDto(defaultVal);
    }

    @Override
    public String getDomain() {
        return getDomainByScene(UrlDataConstants.SUPPORT_DOMAIN_KEY);
    }

    @Override
    public String getDomainByScene(String scene) {
        // Plain concatenation with no separator, e.g. host part "support" and suffix
        // ".example.com" give "support.example.com".
        return UrlDataDaoHandler.getInstance().getDomainNginxByScene(scene)
            + ConfigServiceHandler.getInstance().get("server.domain.suffix");
    }

    @Override
    public String getUniportalUrl() {
        return getInstance().getUrlFromSceneAndKey("UNIPORTAL.NGINX", "oauth.cs.uniportalurl.suffix");
    }

    @Override
    public String getUrlFromKey(String key) {
        return getValueByKey(key);
    }

    @Override
    public String getFaqLabel(String faqUrlDataConfigKey, String labelI18nKey) {
        // The config key is a format pattern whose placeholder receives the system language, e.g.
        // "faq.%s" with "en" looks up "faq.en".
        String faqUrl = getUrlFromKey(
            String.format(faqUrlDataConfigKey, ConfigServiceHandler.getInstance().get("system.lang"))
        );
        if (StringUtils.isNotBlank(faqUrl)) {
            // The translated label is itself a format pattern that receives the URL; a blank URL
            // gives an empty label instead.
            return String.format(
                I18nResources.INSTANCE.getValueByKey(labelI18nKey), faqUrl
            );
        } else {
            return "";
        }
    }

    @Override
    public String getFaqUrl(String faqUrlDataConfigKey) {
        return getUrlFromKey(
            String.format(faqUrlDataConfigKey, ConfigServiceHandler.getInstance().get("system.lang"))
        );
    }

    @Override
    public String getValueBySubKey(String key, String subKey) {
        String value = UrlDataDaoHandler.getInstance().getValueBySubKey(key, subKey);
        if (StringUtils.isEmpty(value)) {
            CodeCCUtils.INSTANCE.warnLog(
                    LOG, "Can not get value of by {0} and {1} from urlData.json", key, subKey
            );
        }
        return value;
    }

    @Override
    public String getUrlEntry(HttpClientDto httpClientDto, String key, boolean isUpdateFile) {
        if (isUpdateFile) {
            refreshLocalData(httpClientDto);
        }
        return getValueByKey(key);
    }

    /**
     * <p>Description: 从服务器获取最新的urldata数据, 并更新到本地缓存. </p>
     *
     * @param httpClientDto httpClient
     * @return 更新结果
     */
    public boolean refreshLocalData(HttpClientDto httpClientDto) {
        // 存在定制套餐名时设置反馈链接
        if (StringUtils.isNotBlank(CustomizeConfigServiceHandler.getInstance().getGranulationName())) {
            // Runs before the null-client check, so the feedback URL is set even when no refresh
            // can happen.
            UrlDataDaoHandler.getInstance().setFeedbackUrl(getValueByKey("icslite.feedback.url"));
        }
        if (httpClientDto == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "can not refresh url data. httpClientDto is null.");
            return false;
        }
        String newJson = getUrlDataFromRemote(httpClientDto);
        // Every fetch failure yields "", which is still passed to update; that call's boolean is
        // the result.
        return UrlDataDaoHandler.getInstance().update(newJson);
    }

    private String getUrlDataFromRemote(HttpClientDto httpClientDto) {
        if (StringUtils.isAnyBlank(this.clientId, this.version)) {
            // 读取客户端标识和版本
            String clientIdFilePath = IcsCommonServiceHandler.getInstance().getSysProgramDataPath()
                    + ConfigServiceHandler.getInstance().get("system.lang") + CommonConstants.CLIENT_MARK;
            // The id is read from a file whose path joins the program data path, the language and
            // CommonConstants.CLIENT_MARK.
            this.clientId = IcsFileUtils.readFileContent(clientIdFilePath, null);
            this.version = IcsCommonServiceHandler.getInstance().getAppVersion();
        }
        String param = String.format(
                Locale.ENGLISH, "?clientId=%s&lang=%s&clientVersion=%s", this.clientId,
                    ConfigServiceHandler.getInstance().get("system.lang"), this.version
        );
        // The upgrade URL comes from the current local data; without a "UrlUpgrade" entry no
        // request is sent.
        String updateUrl = getCompleteUrlByKey("UrlUpgrade");
        if (StringUtils.isEmpty(updateUrl)) {
            return "";
        }
        HttpClientDto newHttpClientDto = httpClientDto.newBuilder()
                .url(updateUrl + param).build();
        try {
            // 获取url数据
            String respJson = NetWorkUtil.get(newHttpClientDto);
            // 将结果转为JSONObject
            JSONObject resp = JSON.parseObject(respJson);
            // A response that parses to null gives "" instead of an exception.
            if (resp == null) {
                return "";
            }
            // 判断是否成功
            if (ResultCode.SUCCESS.getReusltCode() == resp.getIntValue("code")) {
                return resp.getString("data");
            } else {
                CodeCCUtils.INSTANCE.warnLog(LOG, "Fail to get latest urldata, response is: {0}", respJson);
            }
        } catch (JSONException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Parse response json error", e);
        } catch (DownloadException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Fail to get url data from server", e);
        }
        return "";
    }

    private String getValueByKey(String key) {
        String value = UrlDataDaoHandler.getInstance().getValueByKey(key);
        if (StringUtils.isEmpty(value)) {
            CodeCCUtils.INSTANCE.warnLog(
                    LOG, "Can not find key[{0}]", key
            );
        }
        return value;
    }

    private String getCompleteUrlByKey(String key) {
        // An empty value returns "" at once, so a bare domain is never returned as a URL.
        String value = getValueByKey(key);
        if (StringUtils.isEmpty(value)) {
            return "";
        }
        return getDomain() + value;
    }

    @Override
    public String getUrlFromConfig(String key) {
        // 不刷新本地数据，直接按key获取完整url
        UrlDataDto urlDataDto = getUrl(null, key, false);
        if (urlDataDto == null) {
            CodeCCUtils.INSTANCE.warnLog(
                    LOG, "Get url from config warning ,value is empty. key = {0}", key
            );
            return "";
        }
        return urlDataDto.getMainUrl();
    }

    @Override
    public String getUrlFromSceneAndKey(String scene, String key) {
        // Unlike getCompleteUrlByKey there is no empty check, so a missing key still yields the
        // domain followed by whatever the lookup returned.
        return getDomainByScene(scene) + getValueByKey(key);
    }

    private static class UrlDataServiceHandlerHolder {
        private static final UrlDataServiceHandler INSTANCE = new UrlDataServiceHandler();
    }
}
