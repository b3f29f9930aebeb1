/*
 * Adds an "ssouuid" header to requests on "/icsliteweb/" paths whose full URL starts with one of a
 * fixed set of authorized URLs. The URL keys in AUTH_URL_KEY_SET are resolved to main URLs once,
 * in the constructor, through UrlDataService. canApply first lets configuration switch the
 * interceptor off by its simple class name. handler then looks up the authorization bean and
 * copies the SSO UUID into the header when one is present.
 */
package com.huawei.support.icslite.business.common.serviceimpl.interceptors;

import com.huawei.support.icscbb.hwics.common.navi.util.SpringContextUtil;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.authorization.service.UniportalAuthorizationBusiness;
import com.huawei.support.icslite.business.common.service.UrlDataService;
import com.huawei.support.icslite.config.service.impl.CustomizeConfigServiceHandler;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.Request;

/**
 * icsliteweb拦截器
 *
 */
public class IcsLiteWebInterceptor extends InterceptorDecorator {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(IcsLiteWebInterceptor.class);

    /**
     * 请求列表
     */
    private static final List<String> AUTH_URL_KEY_SET = Collections.unmodifiableList(
        Arrays.asList(
            "DocInfosData",
            "ProdVersData",
            "OfflineDownloadCountData",
            "OfflineDownloadListData",
            "UserCollectLog",
            "UpgradeRoleMatch",
            "OfficeDocInfosData",
            "AddOrUpdatePrivacyStatus",
            "QuerySoftSelectVersionList",
            "icslite.support.user.permission.apply.activeaccount.url",
            "icslite.support.user.permission.accountinfo.url",
            "hdxReadingPartnerForMapUrl",
            "icslite.download.verify.report.url",
            "QueryPrivacyResignStatus",
            "uem.pv.report.url",
            "UemReportCanApply",
            "uem.pp.report.url"
        )
    );

    /**
     * Resolved main URLs in the same order as AUTH_URL_KEY_SET, wrapped as unmodifiable so
     * isNeedAuth reads a fixed list.
     */
    private final List<String> authUrls;

    private final UrlDataService urlDataService;

    /**
     * icsliteweb拦截器构造函数
     *
     * @param urlDataService 服务
     */
    public IcsLiteWebInterceptor(UrlDataService urlDataService) {
        this.urlDataService = urlDataService;
        this.authUrls = Collections.unmodifiableList(getUrlsByKeys(AUTH_URL_KEY_SET));
    }

    private List<String> getUrlsByKeys(List<String> keys) {
        return keys.stream().map(this::getUrl).collect(Collectors.toList());
    }

    /**
     * The key is looked up with a null scene, a false flag and "" as the default value, and only
     * the main URL of the result is kept.
     */
    private String getUrl(String key) {
        return urlDataService.getUrlOrDefault(null, key, false, "").getMainUrl();
    }

    /**
     * 判断当前拦截器是否可以对当前请求生效
     *
     * @param request okhttp请求
     * @return 是否满足条件
     */
    @Override
    public boolean canApply(Request request) {
        // The exclusion check comes before the path test, so configuration can turn this
        // interceptor off for every request.
        if (CustomizeConfigServiceHandler.getInstance().checkExcludeInterceptor(this.getClass().getSimpleName())) {
            return false;
        }
        return StringUtils.startsWith(request.url().encodedPath(), "/icsliteweb/");
    }

    /**
     * 拦截器流程
     *
     * @param request okhttp请求
     * @return okhttp请求
     */
    @Override
    public Request handler(Request request) {
        // The bean is fetched from the Spring context on every call, even when the URL turns out
        // not to need auth.
        UniportalAuthorizationBusiness uniportalAuthorizationBusiness = (UniportalAuthorizationBusiness) SpringContextUtil.getBean("uniportalAuthorizationBusiness");
        if (isNeedAuth(request.url().toString())) {
            // With no SSO UUID available, the request goes out without the header rather than
            // failing.
            return uniportalAuthorizationBusiness.getSsoUuid()
                .map(ssoUuid -> request.newBuilder()
                    .header("ssouuid", ssoUuid).build()
                )
                .orElse(request);
        } else {
            return request;
        }
    }

    private boolean isNeedAuth(String url) {
        // Each authorized URL acts as a prefix of the request URL, so any deeper path under an
        // entry also receives the header.
        return authUrls.stream().anyMatch(authUrl -> StringUtils.startsWith(url, authUrl));
    }
}
