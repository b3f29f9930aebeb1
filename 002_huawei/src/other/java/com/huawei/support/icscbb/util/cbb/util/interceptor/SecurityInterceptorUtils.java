/*
 * A Spring MVC HandlerInterceptor that, after a handler runs and before the view renders,
 * HTML-encodes string data placed in the model and in request attributes. postHandle walks the
 * model map and then the request attributes, skipping keys that fully match any pattern in a
 * static exclusion list. Strings are encoded directly, while lists, sets and other objects are
 * handled only when inclusionClass has been set. Objects whose class name is listed in
 * inclusionClass are rebuilt through a JSON round trip that encodes their string fields with
 * XssEncodeUtil. The exclusion list is static and shared, so setExclusionKeys affects every
 * instance.
 */
package com.huawei.support.icscbb.util.cbb.util.interceptor;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.cbb.util.XssEncodeUtil;
import com.huawei.support.icscbb.util.json.JsonUtils;
import com.huawei.wsf.core.HWEncoder;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.ui.ModelMap;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * 自定义Spring拦截器，在model返回结果的String类型字段中进行xss处理<br>
 *
 */
public class SecurityInterceptorUtils implements HandlerInterceptor {

    private static final CommonLogger LOG  = CommonLoggerFactory.getLogger(SecurityInterceptorUtils.class);
    private static final int MAP_DEFAULT_SIZE = 32;
    /**
     * Patterns are tested with matches(), so a key must match the whole regex; in
     * "org.springframework.*" each dot matches any character, so a key such as
     * "org.springframework.validation.BindingResult.user" is excluded.
     */
    private static final List<Pattern> EXCLUSION_PATTERNS = new ArrayList<>();
    /**
     * Fully qualified class names whose instances get the JSON round trip; while this is null,
     * only plain string values are encoded and every non-string value is left untouched.
     */
    private List<String> inclusionClass;

    static {
        EXCLUSION_PATTERNS.add(Pattern.compile("org.springframework.*"));
        EXCLUSION_PATTERNS.add(Pattern.compile("com.opensymphony.*"));
        EXCLUSION_PATTERNS.add(Pattern.compile("CharacterEncodingFilter.FILTERED"));
        EXCLUSION_PATTERNS.add(Pattern.compile("websitePrefix"));
        EXCLUSION_PATTERNS.add(Pattern.compile("headerContent"));
        EXCLUSION_PATTERNS.add(Pattern.compile("footerContent"));
        EXCLUSION_PATTERNS.add(Pattern.compile("sessionId"));
        EXCLUSION_PATTERNS.add(Pattern.compile("contextPath"));
        EXCLUSION_PATTERNS.add(Pattern.compile("USER_INFO"));
        EXCLUSION_PATTERNS.add(Pattern.compile("WW_TRANS_I18N_LOCALE"));
        EXCLUSION_PATTERNS.add(Pattern.compile("_SESSION_USER_INFO"));
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // Always lets the request proceed; all the work happens in postHandle.
        return true;
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler,
                           ModelAndView modelAndView) throws Exception {
        // The model is encoded before the request attributes; modelAndView is null for handlers
        // that write the response themselves, and that case skips only the model step.
        encodeModelMapForHtml(modelAndView);
        encodeReqAttrForHtml(request);
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        //No implement
    }

    /**
     * 对model集合中所有的字符串进行Html编码
     *
     * @param modelAndView
     */
    private void encodeModelMapForHtml(ModelAndView modelAndView) {
        if (modelAndView == null) {
            return;
        }
        ModelMap modelMap = modelAndView.getModelMap();
        if (MapUtils.isEmpty(modelMap)) {
            return;
        }
        for (Map.Entry<String, Object> entry : modelMap.entrySet()) {
            String modelKey = entry.getKey();
            if (isExcludeAttr(modelKey)) {
                continue;
            }
            Object modelValue = entry.getValue();
            if (modelValue == null) {
                continue;
            }
            if (modelValue instanceof String) {
                // addAttribute on a key already in the map only replaces its value, so the
                // entry-set iteration is not disrupted.
                modelMap.addAttribute(modelKey, HWEncoder.encodeForHTML((String) entry.getValue()));
            } else {
                // The object, list and set helpers iterate inclusionClass without a null check, so
                // every non-string value needs it set.
                if (inclusionClass != null) {
                    encodeModelMapObjectForHtml(modelMap, modelKey, modelValue);
                }
            }
        }
    }

    /**
     * 对request中的字符串进行编码
     * @param request
     */
    private void encodeReqAttrForHtml(HttpServletRequest request) {
        Enumeration<String> enumerationReq = request.getAttributeNames();
        if (enumerationReq == null) {
            return;
        }
        // Attributes are first gathered into a separate map so that no setAttribute call runs
        // while the attribute-name enumeration is still being read; null values are dropped here.
        Map<String, Object> attrKeys = new HashMap<>(MAP_DEFAULT_SIZE);
        while (enumerationReq.hasMoreElements()) {
            String reqAttrKey = enumerationReq.nextElement();
            if (isExcludeAttr(reqAttrKey)) {
                continue;
            }
            Object reqAttrValue = request.getAttribute(reqAttrKey);
            if (reqAttrValue != null) {
                attrKeys.put(reqAttrKey, reqAttrValue);
            }
        }
        if (MapUtils.isEmpty(attrKeys)) {
            return;
        }
        for (Map.Entry<String, Object> entry : attrKeys.entrySet()) {
            Object reqAttrValue = entry.getValue();
            if (reqAttrValue instanceof String) {
                request.setAttribute(entry.getKey(), HWEncoder.encodeForHTML((String) reqAttrValue));
            } else {
                if (inclusionClass != null) {
                    encodeReqAttrObjectForHtml(request, entry.getKey(), reqAttrValue);
                }
            }
        }
    }

    /**
     * 判断数据是否需要排除不处理
     *
     * @param modelKey
     * @return 是:true
     */
    private static boolean isExcludeAttr(String modelKey) {
        for (Pattern pattern : EXCLUSION_PATTERNS) {
            if (pattern.matcher(modelKey).matches()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置需要过滤的类名
     *
     * @param inclusionClass
     */
    public void setInclusionClass(List<String> inclusionClass) {
        this.inclusionClass = inclusionClass;
    }

    /**
     * 设置不需要过滤的属性
     *
     * @param exclusionKeys
     */
    public void setExclusionKeys(List<String> exclusionKeys) {
        // Each key is compiled as a regex and appended to the static list, so the added exclusions
        // apply to all instances from then on; a null list adds nothing.
        if (exclusionKeys != null) {
            for (String key : exclusionKeys) {
                EXCLUSION_PATTERNS.add(Pattern.compile(key));
            }
        }
    }

    /**
     * 对object中所有的字符串进行Html编码
     *
     * @param value
     * @return 编码后的object
     */
    private Object encodeObjectForHtml(Object value) {
        Object result = value;
        try {
            // The value makes a round trip: serialized to JSON, its string values HTML-encoded,
            // then parsed back into the same class. The result is a new instance and holds only
            // what survives JSON mapping. If the round trip fails, the value is returned unchanged.
            String valueStr = XssEncodeUtil.encodeJsonForHtml(JsonUtils.objectToString(value));
            // stringToBean is given the runtime class of value, so a subclass is rebuilt as that
            // subclass rather than as the declared type.
            result = JsonUtils.stringToBean(valueStr, value.getClass());
        } catch (Exception e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "encodeObjectForHTML error!", e);
        }
        return result;
    }

    /**
     * 对list<Object>集合中所有的字符串进行Html编码
     *
     * @param valueList
     * @return 编码后的list<Object>
     */
    private List<Object> encodeListForHtml(List<Object> valueList) {
        // The element class is taken from the first non-null element only; an empty list or a list
        // of nulls is returned as is.
        String valueClassName = "";
        for (Object object : valueList) {
            if (object != null) {
                valueClassName = object.getClass().getName();
                break;
            }
        }
        if (StringUtils.isBlank(valueClassName)) {
            return valueList;
        }
        // For a string list, each String element is replaced in place and non-strings are skipped;
        // the same list object is returned.
        if (StringUtils.equals("java.lang.String", valueClassName)) {
            for (int i = 0; i < valueList.size(); i++) {
                if (valueList.get(i) instanceof String) {
                    valueList.set(i, HWEncoder.encodeForHTML((String) valueList.get(i)));
                }
            }
            return valueList;
        }
        // When the first element's class name is listed, every element goes through
        // encodeObjectForHtml; for example, with inclusionClass ["a.b.User"] and a list of User,
        // each User is replaced by its re-parsed, encoded copy.
        for (String className : inclusionClass) {
            if (!StringUtils.equals(className, valueClassName)) {
                continue;
            }
            for (int i = 0; i < valueList.size(); i++) {
                valueList.set(i, encodeObjectForHtml(valueList.get(i)));
            }
            break;
        }
        return valueList;
    }

    /**
     * 对set集合中所有的字符串进行Html编码
     *
     * @param valueSet
     * @return 编码后的set<Object>，无需编码时返回原set
     */
    private Set<Object> encodeSetForHtml(Set<Object> valueSet) {
        String valueClassName = "";
        for (Object object : valueSet) {
            if (object != null) {
                valueClassName = object.getClass().getName();
                break;
            }
        }
        if (StringUtils.isBlank(valueClassName)) {
            return valueSet;
        }
        // The result is a new HashSet, so any ordering of the original set is lost and elements
        // that encode to equal values collapse into one; an unmatched class returns the original
        // set.
        Set<Object> newValueSet = new HashSet<>();
        if (StringUtils.equals("java.lang.String", valueClassName)) {
            for (Object modelSetValue : valueSet) {
                newValueSet.add(HWEncoder.encodeForHTML((String) modelSetValue));
            }
            return newValueSet;
        }
        for (String className : inclusionClass) {
            if (!StringUtils.equals(className, valueClassName)) {
                continue;
            }
            for (Object valueObject : valueSet) {
                newValueSet.add(encodeObjectForHtml(valueObject));
            }
            return newValueSet;
        }
        return valueSet;
    }

    /**
     * 对model中的object编码
     *
     * @param modelMap
     * @param modelKey
     * @param modelValue
     */
    private void encodeModelMapObjectForHtml(ModelMap modelMap, String modelKey, Object modelValue) {
        // Only ArrayList instances take the list path; another List implementation falls through
        // to the class-name check like any other object.
        if (modelValue instanceof ArrayList) {
            List<Object> modelValueList = encodeListForHtml((List<Object>) modelValue);
            modelMap.addAttribute(modelKey, modelValueList);
        } else if (modelValue instanceof Set) {
            Set<Object> newModelValueSet = encodeSetForHtml((Set<Object>) modelValue);
            modelMap.addAttribute(modelKey, newModelValueSet);
        } else {
            // A non-collection value is encoded only when its exact class name is listed;
            // subclasses of a listed class are not matched.
            for (String className : inclusionClass) {
                if (StringUtils.equals(className, modelValue.getClass().getName())) {
                    modelMap.addAttribute(modelKey, encodeObjectForHtml(modelValue));
                    break;
                }
            }
        }
    }

    /**
     * 对request中的object编码
     *
     * @param request
     * @param reqAttrKey
     * @param reqAttrValue
     */
    private void encodeReqAttrObjectForHtml(HttpServletRequest request, String reqAttrKey, Object reqAttrValue) {
        // Mirrors encodeModelMapObjectForHtml, but writes each result back with setAttribute on
        // the request.
        if (reqAttrValue instanceof ArrayList) {
            List<Object> reqAttrValueList = encodeListForHtml((List<Object>) reqAttrValue);
            request.setAttribute(reqAttrKey, reqAttrValueList);
        } else if (reqAttrValue instanceof Set) {
            Set<Object> newReqAttrValueSet = encodeSetForHtml((Set<Object>) reqAttrValue);
            request.setAttribute(reqAttrKey, newReqAttrValueSet);
        } else {
            for (String className : inclusionClass) {
                if (StringUtils.equals(className, reqAttrValue.getClass().getName())) {
                    request.setAttribute(reqAttrKey, encodeObjectForHtml(reqAttrValue));
                    break;
                }
            }
        }
    }
}
