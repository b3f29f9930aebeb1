/*
 * Attaches certificate handling and SSO cookies to "/clientservice/" requests whose full URL
 * matches a configured list of houp endpoints. The constructor picks a list of URL keys from
 * URL_MAP by the configured granulation name and resolves each key once into a full URL. canApply
 * admits a request only after a certificate has been issued, and never for the issue-certificate
 * endpoint. handler then refreshes the certificate for that URL (default scene only) and passes
 * the request to its component, which RequestInterceptorChainHandler sets to SsoAuthInterceptor.
 */
package com.huawei.support.icslite.business.common.serviceimpl.interceptors;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.constant.UrlDataConstants;
import com.huawei.support.icslite.business.common.dto.CertificateStatus;
import com.huawei.support.icslite.business.common.service.CertificateBusiness;
import com.huawei.support.icslite.business.common.service.UrlDataService;
import com.huawei.support.icslite.business.common.serviceimpl.CertificateBusinessHandler;
import com.huawei.support.icslite.config.service.impl.CustomizeConfigServiceHandler;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import okhttp3.Request;

/**
 * 证书拦截器
 *
 */
public class CertificateInterceptor extends InterceptorDecorator {
    /**
     * ICS Lite 场景下的 houp 地址 key
     */
    private static final List<String> HOUP_URL_KEYS = Arrays.asList(
        "icslite.houp.softwarelist.productline.url",
        "icslite.houp.softwarelist.product.url",
        "icslite.houp.softwarelist.version.url",
        "icslite.houp.softwarelist.software.url",
        "icslite.houp.softwarelist.productsuggest.url",
        "icslite.houp.softwarelist.software.apply.url",
        "icslite.houp.apply.file.url",
        "icslite.houp.apply.list.url",
        "icslite.houp.version.properties.url",
        "icslite.houp.softwarelist.document.files.url"
    );

    /**
     * XLite 场景下的 houp 地址 key
     */
    private static final List<String> HEDS_HOUP_URL_KEYS = Collections.unmodifiableList(Arrays.asList(
        "icslite.houp.softwarelist.productline.url",
        "icslite.houp.softwarelist.product.url",
        "icslite.houp.softwarelist.version.url",
        "icslite.houp.softwarelist.software.url",
        "icslite.houp.softwarelist.productsuggest.url",
        "icslite.houp.softwarelist.document.type.url",
        "icslite.houp.softwarelist.document.files.url"
    ));

    /**
     * Maps a granulation name to the URL keys used in that scene; it is filled once in the static
     * block and only read afterwards.
     */
    private static final Map<String, List<String>> URL_MAP = new HashMap<>();

    /**
     * Full endpoint URLs, resolved once in the constructor under the houp domain scene, so handler
     * compares against these values for the life of the instance.
     */
    private final List<String> houpRequestUrl;

    private final UrlDataService urlDataService;

    private final CertificateBusiness certificateBusiness;

    static {
        URL_MAP.put("ICS Lite", HOUP_URL_KEYS);
        URL_MAP.put("XLite", HEDS_HOUP_URL_KEYS);
    }

    /**
     * 证书拦截器构造函数
     *
     * @param urlDataService 服务
     * @param certificateBusiness 证书业务类
     */
    public CertificateInterceptor(UrlDataService urlDataService, CertificateBusiness certificateBusiness) {
        this.urlDataService = urlDataService;
        this.certificateBusiness = certificateBusiness;
        // A blank granulation name falls back to the default key, and the configured name must be
        // one of the two URL_MAP keys for a list to exist.
        this.houpRequestUrl = URL_MAP.get(StringUtils.defaultIfBlank(CustomizeConfigServiceHandler.getInstance().getGranulationName(), "ICS Lite")).stream()
            .map(key -> urlDataService.getUrlFromSceneAndKey(UrlDataConstants.HOUP_DOMAIN_KEY, key))
            .collect(Collectors.toList());
    }

    /**
     * 判断当前拦截器是否可以对当前请求生效
     *
     * @param request okhttp请求
     * @return 此拦截器是否对此请求生效
     */
    @Override
    public boolean canApply(Request request) {
        // Until the issued-certificate status code is recorded, the request is left for the next
        // interceptor in the chain.
        if (!StringUtils.equals(CertificateBusinessHandler.getInstance().getIssueCertificateStatus(),
            CertificateStatus.ISSUED_CERTIFICATE.getCode())) {
            return false;
        }
        String requestPath = request.url().encodedPath();
        // The issue-certificate path is excluded, so the request that obtains the certificate is
        // never routed through certificate handling.
        if (StringUtils.startsWith(requestPath, urlDataService.getUrlFromKey("icslite.houp.issue.certificate.url"))) {
            return false;
        }
        return StringUtils.startsWith(requestPath, "/clientservice/");
    }

    /**
     * 拦截器流程
     *
     * @param request okhttp请求
     * @return okhttp请求
     */
    @Override
    public Request handler(Request request) {
        String url = request.url().toString();
        // This is a prefix match on the whole URL string, including scheme and host, whereas
        // canApply only looked at the encoded path.
        if (houpRequestUrl.stream().anyMatch(houpUrl -> StringUtils.startsWith(url, houpUrl))) {
            // The certificate is refreshed only when no granulation name is configured, but both
            // scenes still go on to the component.
            if (StringUtils.isBlank(CustomizeConfigServiceHandler.getInstance().getGranulationName())) {
                certificateBusiness.updateCertificate(url);
            }
            // setComponent must have been called first, because this call has no null check on
            // component, unlike the base class handler.
            return component.handler(request);
        } else {
            // The chain stops at the first interceptor that applies, so a "/clientservice/"
            // request outside the houp list reaches no other interceptor and is sent unchanged.
            return request;
        }
    }
}
