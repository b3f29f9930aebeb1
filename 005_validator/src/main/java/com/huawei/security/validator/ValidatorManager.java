/*
 * Picks the configured validation rule for an incoming request and runs the matching validators
 * over it. getValidateObject narrows the cached rules in two passes: it first counts how many
 * rules share the request's URL pattern and method, then keeps the cached mappings whose method
 * and first pattern match the request. When two or more rules compete, it also checks the content
 * type against the configured whitelist. The chosen ValidateRuleBean is then handed to
 * validatorParam, which picks a processor by the concrete Parameter subclass and checks URL path
 * and body parameters, plus the query string for JSON and XML bodies. Both rule maps are taken
 * from the FileCache singleton when the manager is constructed.
 */
package com.huawei.security.validator;

import com.huawei.security.validator.bean.Parameter;
import com.huawei.security.validator.bean.ValidateFileConfig;
import com.huawei.security.validator.bean.ValidateRuleBean;
import com.huawei.security.validator.config.FileCache;
import com.huawei.security.validator.exception.ParamValueValidateFailException;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.manager.AbstractProcessValidate;
import com.huawei.security.validator.manager.FormProcessValidate;
import com.huawei.security.validator.manager.JsonProcessValidate;
import com.huawei.security.validator.manager.QueryStringProcessValidate;
import com.huawei.security.validator.manager.UrlPathProcessValidate;
import com.huawei.security.validator.manager.XmlProcessValidate;
import com.huawei.security.validator.requestmapping.RequestSpecificMappingInfo;
import com.huawei.security.validator.requestmapping.RequestSpecificMappingInfoComparator;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.util.PublicData;
import com.huawei.security.validator.web.HttpParameter;
import com.huawei.security.validator.web.JsonParameter;
import com.huawei.security.validator.web.QueryStringParameter;
import com.huawei.security.validator.web.XmlParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.StringUtils;

/**
 * 请求验证管理器，用于管理各类请求的验证器执行
 *
 */
public class ValidatorManager {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * 单条校验
     */
    private static final Integer SINGLE_RULE_SIZE = 1;

    /**
     * 缓存全部的校验规则
     */
    private Map<RequestSpecificMappingInfo, ValidateRuleBean> catchMap = FileCache.getInstance().getValidateParam();
    private Map<String, Set<String>> validateRuleSizeMap = FileCache.getInstance().getValidateRuleSize();

    /**
     * URL路径匹配器
     */
    private AntPathMatcher matcher = new AntPathMatcher();

    /**
     * 解析前端提交的数据，并根据不同类型请求的校验类进行处理
     *
     * @param paramObject    请求实体类
     * @param validateObject 根据URI获取到校验配置文件
     * @param publicData     参与长度校验的数据
     * @throws ParamValueValidateFailException 参数校验异常
     * @throws ParseRequestDataException       解析请求异常
     * @throws ValidateException               异常
     */
    public void validatorParam(Parameter paramObject, ValidateRuleBean validateObject, PublicData publicData) throws ParamValueValidateFailException, ParseRequestDataException, ValidateException {
        AbstractProcessValidate processValidate = null;
        if (paramObject instanceof HttpParameter) {
            processValidate = new FormProcessValidate(validateObject, publicData);
        } else if (paramObject instanceof JsonParameter) {
            processValidate = new JsonProcessValidate(validateObject, publicData);
            // For JSON bodies the query string is validated right away with its own processor.
            // This runs before the URL path and body checks below, and a failure throws before
            // they start.
            validateQueryString(publicData, validateObject);
        } else if (paramObject instanceof XmlParameter) {
            processValidate = new XmlProcessValidate(validateObject, publicData);
            validateQueryString(publicData, validateObject);
        } else if (paramObject instanceof QueryStringParameter) {
            processValidate = new QueryStringProcessValidate(validateObject, publicData);
        } else {
            // Any other Parameter subclass is logged and rejected with ValidateException, so
            // processValidate is never null at the final call.
            LOG.error("[WSF-ParamValidate] Not support the data type.");
            throw new ValidateException("Not support the data type.");
        }
        // Path parameters are checked before the body, so a bad path value throws before the body
        // is examined. A null path parameter skips this step.
        if (publicData.getUrlPathParameter() != null) {
            UrlPathProcessValidate urlPathProcess = new UrlPathProcessValidate(validateObject, publicData);
            // 先校验url路径参数，再校验请求参数
            urlPathProcess.validatorParam(publicData.getUrlPathParameter());
            LOG.info("[WSF-ParamValidate] End validate url path parameter.");
        }
        processValidate.validatorParam(paramObject);
    }

    /**
     * 获取ValidateRuleBean类，未匹配到时返回null
     */
    public ValidateRuleBean getValidateObject(String uri, String method, String contentType, ValidateFileConfig fileConfig, boolean contentTypeSwitch) {
        // Returns null both when no mapping matches and when the cache maps the best match to
        // null.
        return getOptionalValidateRuleBean(uri, method, contentType, fileConfig, contentTypeSwitch).orElse(null);
    }

    /**
     * 根据URI，请求方式，内容类型映射到已缓存的ValidateRuleBean类
     *
     * @param uri           输入URI
     * @param method        请求方式
     * @param contentType   内容类型
     * @param fileConfig    校验数据格式列表
     * @param contentTypeSwitch 是否检测contentType
     * @return ValidateRuleBean校验数据格式实体类
     */
    private Optional<ValidateRuleBean> getOptionalValidateRuleBean(String uri, String method, String contentType, ValidateFileConfig fileConfig, boolean contentTypeSwitch) {
        LOG.debug("[WSF-ParamValidate] Request method {}, request uri : {}.", LogUtils.cleanLog(method), LogUtils.cleanLog(uri));
        // 匹配到的请求映射集合
        List<RequestSpecificMappingInfo>mappingInfolist = new ArrayList<>(catchMap.size());
        // uri对应的校验规则数
        int ruleSize = 0;
        // First pass: each key is split into pattern and method. The first entry, in the map's
        // iteration order, whose method equals the request method ignoring case and whose pattern
        // matches the uri via AntPathMatcher sets ruleSize to its set's size. With no such entry
        // ruleSize stays 0.
        Iterator<Map.Entry<String, Set<String>>> iterator = validateRuleSizeMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Set<String>> requestMap = iterator.next();
            String requestUrlMethod = requestMap.getKey();
            String[] urlAndMethod = requestUrlMethod.split("##99@@99%%");
            String requestUrl = urlAndMethod[0];
            String requestMethod = urlAndMethod[1];
            // 缓存中URi请求方式与传入请求方式一致
            if(requestMethod.equalsIgnoreCase(method)) {
                // 缓存的URL能匹配到实际的URL
                if(matcher.match(requestUrl, uri)) {
                    ruleSize = validateRuleSizeMap.get(requestUrlMethod).size();//校验规则数
                    break;
                }
            }
        }
        // 遍历用户上传校验数据规则集，得到匹配URL缓存
        for (RequestSpecificMappingInfo requestMappingInfo : catchMap.keySet()) {
            boolean isLoad = false;
            // Method and first pattern alone decide the match in three cases: the request has no
            // content type, the mapping's data pattern is a conversion pattern, or at most one
            // rule exists, leaving nothing for the content type to choose. Example: ruleSize 0 or
            // 1 takes this branch, while ruleSize 2 with contentType "application/json" takes the
            // whitelist branch.
            boolean isSpecialRequest = StringUtils.isEmpty(contentType) || isSpecialDataPattern(requestMappingInfo.getDataPattern()) || ruleSize <= SINGLE_RULE_SIZE;
            if (isSpecialRequest) {
                isLoad = requestMappingInfo.matchesRequestMethod(method)
                        && matcher.match(requestMappingInfo.getPatterns()[0], uri);
            } else if (ruleSize > SINGLE_RULE_SIZE) {
                // With two or more rules for the same URI and method, content type selects among
                // them. A false contentTypeSwitch skips the whitelist, letting every method and
                // pattern match through.
                isLoad = requestMappingInfo.matchesRequestMethod(method)
                        && matcher.match(requestMappingInfo.getPatterns()[0], uri)
                        && (!contentTypeSwitch || isContentTypeInWhiteList(contentType, requestMappingInfo.getDataPattern(), fileConfig));
            } else {
                LOG.info("[WSF-ParamValidate] WSF configuration is not match with the request.");
            }
            // 将匹配结果为true的对象存储到请求对象集合中
            if (isLoad) {
                LOG.debug("[WSF-ParamValidate] Find one match validate rule config uri: {}.", requestMappingInfo.getPatterns()[0]);
                mappingInfolist.add(requestMappingInfo);
            }
        }
        // An empty candidate list yields an empty Optional, which getValidateObject turns into
        // null.
        if (mappingInfolist.isEmpty()) {
            LOG.debug("[WSF-ParamValidate] Can't find matched config validate rule.");
            return Optional.empty();
        } else {
            // Candidates are sorted with RequestSpecificMappingInfoComparator, built on
            // AntPathMatcher's comparator for this uri, and the head of the list becomes the best
            // match. A single candidate is returned as is.
            Comparator<String> patternComparator = matcher.getPatternComparator(uri);
            Collections.sort(mappingInfolist, new RequestSpecificMappingInfoComparator(patternComparator));
            RequestSpecificMappingInfo bestMatch = mappingInfolist.get(0);
            LOG.debug("[WSF-ParamValidate] Get config validate rule, matching uri: {}.", LogUtils.cleanLog(bestMatch.toString()));
            return Optional.ofNullable(catchMap.get(bestMatch));
        }
    }

    /**
     * 校验http请求对应的contentType是否在白名单中，xml，json，form所对应的白名单项，通过"#;#"拼接成字符串
     *
     * @param contentType   输入内容类型
     * @param dataPattern   数据内容类型
     * @param fileConfig 数据格式集合
     * @return false or true
     */
    private boolean isContentTypeInWhiteList(String contentType, String dataPattern, ValidateFileConfig fileConfig) {
        // Reached only with a non-empty contentType, because an empty one takes the
        // special-request branch in getOptionalValidateRuleBean.
        String[] contentTypes;
        LOG.info("[WSF-ParamValidate] Check whether contentType in white list or not, dataPattern is \"{}\"",
                LogUtils.cleanLog(dataPattern));
        // The switch compares case-sensitively, so only "xml", "json" and "form" have whitelists.
        // Any other value, even "JSON", logs an error and returns false.
        switch (dataPattern) {
            case "xml":
                contentTypes = fileConfig.getXmlContentTypeWhiteList().split("#;#");
                break;
            case "json":
                contentTypes = fileConfig.getJsonContentTypeWhiteList().split("#;#");
                break;
            case "form":
                contentTypes = fileConfig.getFormContentTypeWhiteList().split("#;#");
                break;
            default:
                LOG.error("[WSF-ParamValidate] Error dataPattern.");
                return false;
        }
        // The request type passes if, lower-cased with Locale.ROOT to avoid locale-specific case
        // rules, it starts with any entry. Example: "application/json#;#text/json" splits into two
        // entries, and "Application/JSON;charset=UTF-8" passes on the first because only the
        // prefix is compared.
        for (String item : contentTypes) {
            if (contentType.toLowerCase(Locale.ROOT).startsWith(item.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        LOG.error("[WSF-ParamValidate] ContentTypes is empty or content type does not in white list");
        return false;

    }

    /**
     * Compares ignoring case; a null pattern gives false.
     */
    private boolean isSpecialDataPattern(String dataPattern) {
        return "json_conversion_form".equalsIgnoreCase(dataPattern)
                || "xml_conversion_form".equalsIgnoreCase(dataPattern);
    }

    /**
     * 校验QueryString信息
     *
     * @param publicData 请求参数缓存类
     * @param validateObject 请求数据格式实体类
     * @throws ParamValueValidateFailException 校验异常
     */
    private void validateQueryString(PublicData publicData,
            ValidateRuleBean validateObject) throws ParamValueValidateFailException, ValidateException {
        // Builds a separate query string processor from the same rule and publicData, and lets its
        // exceptions propagate to validatorParam.
        QueryStringProcessValidate queryStringProcess = new QueryStringProcessValidate(validateObject, publicData);
        queryStringProcess.validatorParam(publicData.getQueryStringParameter());
    }
}
