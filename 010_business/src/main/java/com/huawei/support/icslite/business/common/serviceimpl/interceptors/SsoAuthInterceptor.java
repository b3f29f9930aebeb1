/*
 * Sets an SSO "Cookie" header on requests to hosts under the configured server domain suffix. The
 * handler serializes the current SSO token object to JSON and parses it back into a map. It then
 * joins the map's entries as key=value pairs into a single cookie string. It is used both directly
 * by the chain handler and as the delegate of CertificateInterceptor.
 */
package com.huawei.support.icslite.business.common.serviceimpl.interceptors;

import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.TypeReference;
import com.huawei.support.icscbb.hwics.common.navi.util.SpringContextUtil;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.json.JsonUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.authorization.dto.CsTokenResponseDto;
import com.huawei.support.icslite.business.authorization.service.UniportalAuthorizationBusiness;
import com.huawei.support.icslite.business.common.constant.UrlDataConstants;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import okhttp3.Request;

/**
 * sso拦截器
 *
 */
public class SsoAuthInterceptor extends InterceptorDecorator {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(SsoAuthInterceptor.class);

    /**
     * Shared type token that lets fastjson2 parse the token JSON into a Map of String to Object.
     */
    private static final TypeReference<Map<String, Object>> MAP_TYPE_REFERENCE = new TypeReference<Map<String, Object>>() {
    };

    /**
     * 获取判断当前拦截器是否可以对当前请求生效
     *
     * @param request okhttp请求
     * @return 是否满足条件
     */
    @Override
    public boolean canApply(Request request) {
        // The first character of the suffix is dropped before the host match. For example, a
        // suffix ".a.b" becomes "a.b", which matches both "x.a.b" and "a.b" itself.
        return StringUtils.endsWith(request.url().host(), StringUtils.defaultIfBlank(ConfigServiceHandler.getInstance().get("server.domain.suffix"), UrlDataConstants.HOST_DOMAIN).substring(1));
    }

    /**
     * 拦截器流程
     *
     * @param request okhttp请求
     * @return okhttp
     */
    @Override
    public Request handler(Request request) {
        // 直接获取ssoToken
        String ssoToken = getSsoToken();
        // 获取sso校验使用的cookie
        String ssoCookieString = getSsoCookie(ssoToken);
        // 处理结果
        if (StringUtils.isBlank(ssoCookieString)) {
            // A missing or unserializable token yields a blank cookie, and the request is sent
            // without SSO cookies.
            return request;
        }
        // header replaces any Cookie values the request already carried rather than appending to
        // them.
        return request.newBuilder().header("Cookie", ssoCookieString).build();
    }

    /**
     * 获取ssoToken
     *
     * @return ssoToken
     */
    protected String getSsoToken() {
        UniportalAuthorizationBusiness uniportalAuthService = (UniportalAuthorizationBusiness) SpringContextUtil.getBean("uniportalAuthorizationBusiness");
        Optional<CsTokenResponseDto.TokenDto> ssoToken = uniportalAuthService.getSsoToken();
        String result = "";
        // An absent token returns "" before serialization is attempted, and getSsoCookie turns
        // that into an untouched request.
        if (!ssoToken.isPresent()) {
            return "";
        }
        try {
            result = JsonUtils.objectToString(ssoToken.get());
        } catch (JsonUtils.JsonException e) {
            // A serialization failure is logged and "" is returned, so the request still proceeds
            // without cookies.
            CodeCCUtils.INSTANCE.errorLog(log, "TokenDto parse jsonStr error", e);
        }
        return result;
    }

    /**
     * 根据login Token 获取 CookieValue
     *
     * @param responseJson json数据
     * @return cookie字符串
     */
    protected String getSsoCookie(String responseJson) {
        if (StringUtils.isBlank(responseJson)) {
            return "";
        }
        Map<String, Object> ssoCookies = getResponseDataMap(responseJson);
        // Each token field becomes one cookie. For example, {"a":"1","b":"2"} gives "a=1;b=2",
        // with no space after the separator, and values are rendered through string concatenation.
        return ssoCookies.entrySet().stream()
            .map(
                kv -> kv.getKey()
                    + "="
                    + kv.getValue())
            .collect(Collectors.joining(";"));
    }

    private Map<String, Object> getResponseDataMap(String data) {
        return JSONObject.parseObject(data, MAP_TYPE_REFERENCE);
    }
}
