/*
 * Spring MVC interceptor that, after a controller runs and before the view renders, HTML-encodes
 * string values held in the model and in request attributes. preHandle lets every request through,
 * afterCompletion does nothing, and postHandle encodes the ModelAndView's model first and then the
 * request attributes. Keys matching any pattern in the shared static exclusion list are skipped.
 * Non-string values are touched only after setInclusionClass has supplied class names: ArrayList
 * and Set values have their elements encoded, and objects of a listed class are round-tripped
 * through JSON with their text encoded.
 */
package com.huawei.support.icscbb.util.cbb.util.interceptor;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.cbb.util.XssEncodeUtil;
import com.huawei.support.icscbb.util.json.JsonUtils;
import com.huawei.wsf.core.HWEncoder;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.springframework.ui.ModelMap;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * 消除XSS类的第二个工具类
 */
public class SecurityInterceptorUtils implements HandlerInterceptor {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(SecurityInterceptorUtils.class);

    private static final int MAP_DEFAULT_SIZE = 32;

    /**
     * Static, so it is shared by every instance; setExclusionKeys appends to it, so patterns added
     * through one configured bean apply to all instances, and repeated calls keep adding more.
     */
    private static final List<Pattern> EXCLUSION_PATTERNS = new ArrayList<>();

    static {
        // Each pattern is tested with matches(), so it must cover the whole key. The unescaped
        // dots match any character, so this pattern covers keys such as
        // "org.springframework.validation.BindingResult.user".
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

    /**
     * 排除key
     */
    private static boolean isExcludeAttr(String modelKey) {
        // Returns at the first pattern that matches; a key that matches none is encoded.
        for (Pattern pattern : EXCLUSION_PATTERNS) {
            if (pattern.matcher(modelKey).matches()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fully qualified class names, compared case-sensitively with getClass().getName(), so
     * subclasses of a listed class do not match. While this is null, only String values are
     * encoded.
     */
    private List<String> inclusionClass;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
        throws Exception {
        // Always true, so the handler runs; nothing is checked before the controller.
        return true;
    }

    /**
     * 在controller之后进行处理
     */
    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler,
                           ModelAndView modelAndView) throws Exception {
        encodeModelMapForHtml(modelAndView);
        encodeReqAttrForHtml(request);
    }

    /**
     * 渲染后处理此方法，不做任何处理
     */
    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler,
                                Exception ex) {
    }

    /**
     * 前端渲染前转义所有key和value
     *
     * @param modelAndView 视图，负责放置增量的model
     */
    private void encodeModelMapForHtml(ModelAndView modelAndView) {
        // A null ModelAndView, as with handlers that write the response directly, has no model to
        // encode.
        if (modelAndView == null) {
            return;
        }
        ModelMap modelMap = modelAndView.getModelMap();
        if (MapUtils.isEmpty(modelMap)) {
            return;
        }
        // Writing back with addAttribute only replaces the value under a key that already exists,
        // so the map's structure is unchanged and this entrySet iteration stays valid.
        for (Map.Entry<String, Object> entry : modelMap.entrySet()) {
            String modelKey = entry.getKey();
            // 排除特定key
            if (isExcludeAttr(modelKey)) {
                continue;
            }

            Object modelValue = entry.getValue();
            if (modelValue == null) {
                continue;
            }
            if (modelValue instanceof String) {
                String modelValueStr = (String) entry.getValue();
                modelMap.addAttribute(modelKey, HWEncoder.encodeForHTML(modelValueStr));
                continue;
            }
            if (inclusionClass != null) {
                // 返回前端的json数据里都要进行xss攻击的检测和处理。
                encodeModelMapObjectForHtml(modelMap, modelKey, modelValue);
            }
        }
    }

    /**
     * 前端渲染前转义所有key和value
     *
     * @param request 请求对象
     */
    private void encodeReqAttrForHtml(HttpServletRequest request) {
        // 先遍历收集key和value，再转义value
        Enumeration<String> enumerationReq = request.getAttributeNames();
        if (enumerationReq == null) {
            return;
        }
        // Snapshot of the non-null, non-excluded attributes, so setAttribute is never called while
        // getAttributeNames is still being enumerated.
        Map<String, Object> attrKeys = new HashMap<>(MAP_DEFAULT_SIZE);
        while (enumerationReq.hasMoreElements()) {
            String reqAttrKey = enumerationReq.nextElement();
            // 排除特定key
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
            // No value here is null, because null attributes were dropped while collecting.
            if (reqAttrValue instanceof String) {
                request.setAttribute(entry.getKey(), HWEncoder.encodeForHTML(((String) reqAttrValue)));
                continue;
            }
            if (inclusionClass != null) {
                // 返回前端的json数据里都要进行xss攻击的检测和处理。
                encodeReqAttrObjectForHtml(request, entry.getKey(), reqAttrValue);
            }
        }
    }

    public void setInclusionClass(List<String> inclusionClass) {
        this.inclusionClass = inclusionClass;
    }

    /**
     * 该方法的作用是： 通过key的正则表达式来排除在Html Encode之外的返回值。
     *
     * @param exclusionKeys 例如：
     *                      [(_SessionJson$),(_ParamJson$)]
     */
    public void setExclusionKeys(List<String> exclusionKeys) {
        // A null list leaves the built-in patterns as they are. Each entry is compiled at once, so
        // an invalid regex throws PatternSyntaxException from this setter.
        if (exclusionKeys == null) {
            return;
        }
        for (String key : exclusionKeys) {
            EXCLUSION_PATTERNS.add(Pattern.compile(key));
        }
    }

    /**
     * Serializes the value to JSON, HTML-encodes that text, then reads it back into the value's
     * own class, which must therefore be deserializable. On any exception the value is returned
     * unchanged.
     */
    private Object encodeObjectForHtml(Object value) {
        // Because the result starts as the input, a failure at any step returns the original
        // value. This includes a NullPointerException from value.getClass() on a null list
        // element.
        Object result = value;
        try {
            String valueStr = XssEncodeUtil.encodeJsonForHtml(JsonUtils.objectToString(value));
            // The deserialized copy, not the original object, is what the callers store.
            result = JsonUtils.stringToBean(valueStr, value.getClass());
        } catch (IllegalArgumentException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "param illegal!", e);
        } catch (Exception e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "EncodeObjectForHTML error!", e);
        }

        return result;
    }

    /**
     * The first non-null element's class decides the treatment; with a String first, only the String
     * elements are encoded. Empty or all-null lists return untouched; otherwise the list is changed
     * in place via set().
     */
    private List<Object> encodeListForHtml(List<Object> valueList) {
        // Example: for [null, "<a>", 5], the second element gives java.lang.String, so "<a>" is
        // encoded and 5 stays as it is.
        String valueClassName = StringUtils.EMPTY;
        for (Object object : valueList) {
            if (object == null) {
                continue;
            }
            valueClassName = object.getClass().getName();
            break;
        }
        if (StringUtils.isBlank(valueClassName)) {
            return valueList;
        }
        if (Strings.CS.equals("java.lang.String", valueClassName)) {
            for (int i = 0; i < valueList.size(); i++) {
                if (valueList.get(i) instanceof String modelListValue) {
                    valueList.set(i, HWEncoder.encodeForHTML(modelListValue));
                }
            }
            return valueList;
        }
        // Callers reach this only when inclusionClass is non-null. If the first element's class is
        // listed, every element, whatever its class, goes through encodeObjectForHtml; otherwise
        // the list comes back unchanged.
        for (String className : inclusionClass) {
            if (Strings.CS.equals(className, valueClassName)) {
                for (int i = 0; i < valueList.size(); i++) {
                    Object value = valueList.get(i);
                    valueList.set(i, encodeObjectForHtml(value));
                }
                break;
            }
        }
        return valueList;
    }

    /**
     * As in encodeListForHtml, the first non-null element picks the treatment. When encoding
     * happens, a fresh HashSet is returned, so the caller must store the result, and any ordering
     * kept by the input set's type is lost.
     */
    private Set<Object> encodeSetForHtml(Set<Object> valueSet) {
        String valueClassName = StringUtils.EMPTY;
        for (Object object : valueSet) {
            if (object == null) {
                continue;
            }
            valueClassName = object.getClass().getName();
            break;
        }
        if (StringUtils.isBlank(valueClassName)) {
            return valueSet;
        }

        Set<Object> newValueSet = new HashSet<>();
        if (Strings.CS.equals("java.lang.String", valueClassName)) {
            for (Object modelSetValue : valueSet) {
                String modelSetStrValue = (String) modelSetValue;
                newValueSet.add(HWEncoder.encodeForHTML(modelSetStrValue));
            }
            return newValueSet;
        }
        for (String className : inclusionClass) {
            if (Strings.CS.equals(className, valueClassName)) {
                for (Object valueObject : valueSet) {
                    newValueSet.add(encodeObjectForHtml(valueObject));
                }
                return newValueSet;
            }
        }
        // No listed class matched, so the original set is returned as is.
        return valueSet;
    }

    private void encodeModelMapObjectForHtml(ModelMap modelMap, String modelKey, Object modelValue) {
        // Only ArrayList instances take the list path; other List types fall through to the
        // class-name check below. The list is changed in place, so re-adding it stores the same
        // instance.
        if (modelValue instanceof ArrayList) {
            List<Object> modelValueList = encodeListForHtml((List<Object>) modelValue);
            modelMap.addAttribute(modelKey, modelValueList);
            return;
        }
        // Any Set implementation qualifies. The result may be a new HashSet, so it is written back
        // under the same key.
        if (modelValue instanceof Set) {
            Set<Object> newModelValueSet = encodeSetForHtml((Set<Object>) modelValue);
            modelMap.addAttribute(modelKey, newModelValueSet);
            return;
        }
        // Other values are replaced only when their exact runtime class name is listed; the break
        // stops after the first match.
        for (String className : inclusionClass) {
            if (Strings.CS.equals(className, modelValue.getClass().getName())) {
                modelMap.addAttribute(modelKey, encodeObjectForHtml(modelValue));
                break;
            }
        }
    }

    /**
     * Follows the same steps as encodeModelMapObjectForHtml, but writes results back with
     * setAttribute instead of into the model.
     */
    private void encodeReqAttrObjectForHtml(HttpServletRequest request, String reqAttrKey, Object reqAttrValue) {
        if (reqAttrValue instanceof ArrayList) {
            List<Object> reqAttrValueList = encodeListForHtml((List<Object>) reqAttrValue);
            request.setAttribute(reqAttrKey, reqAttrValueList);
            return;
        }
        if (reqAttrValue instanceof Set) {
            Set<Object> newReqAttrValueSet = encodeSetForHtml((Set<Object>) reqAttrValue);
            request.setAttribute(reqAttrKey, newReqAttrValueSet);
            return;
        }
        for (String className : inclusionClass) {
            if (Strings.CS.equals(className, reqAttrValue.getClass().getName())) {
                request.setAttribute(reqAttrKey, encodeObjectForHtml(reqAttrValue));
                break;
            }
        }
    }
}
