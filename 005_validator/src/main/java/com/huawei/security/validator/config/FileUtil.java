/*
 * Reads the exclusion sections of a common validation XML document into config beans. It also
 * offers small helpers that build File objects and copy trimmed attributes into a map.
 * addUrlCheckNote collects url-pattern texts into the root bean. addExcludedParameterCheckNote
 * runs the form, xml, json, url-path and query-string readers in that order over one
 * exclude-parameter element. Each reader reads an allParameterCheck attribute, where only a
 * case-insensitive "false" turns checking off, and collects parameter-name entries only while
 * checking stays on. Every name passes checkParamWhiteListName before it is added, so a repeated
 * name throws ValidateException and stops the later readers, while earlier readers' results stay
 * set on the bean.
 */
package com.huawei.security.validator.config;

import com.huawei.security.validator.bean.CommonConfigsBean;
import com.huawei.security.validator.bean.RootParamValidatorsBean;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.slf4j.Logger;

/**
 * file util
 */
public final class FileUtil {
    /**
     * log
     */
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * 不能被实例化
     */
    private FileUtil() {
    }

    /**
     * 添加url排除检查名单
     *
     * @param commonRootParam
     * @param rootParamBean
     */
    public static void addUrlCheckNote(Element commonRootParam, RootParamValidatorsBean rootParamBean) {
        // element() returns only the first direct child with this name, so a second exclude-url
        // block in the same root is not read.
        Element excludedUrlElement = commonRootParam.element("exclude-url");
        if (excludedUrlElement == null) {
            // Element为空则不进行下面的添加排除url节点操作
            LOG.error("[WSF-ParamValidate] Common config file is not config exclude-url node.");
            // Returning here leaves the bean's exclude list untouched rather than setting an empty
            // list.
            return;
        }
        Iterator<Element> iter = excludedUrlElement.elementIterator("url-pattern");
        // Patterns keep document order and are stored as their raw text; unlike parameter names
        // they get no duplicate check, so a repeated pattern is kept twice.
        List<String> excludeUrlPattern = new ArrayList<String>(10);
        while (iter.hasNext()) {
            Element element = iter.next();
            excludeUrlPattern.add(element.getStringValue());
        }
        // A new list is set on each call, replacing whatever the bean held before.
        rootParamBean.setExcludeUrlPattern(excludeUrlPattern);
    }

    /**
     * 设置url-path的排除参数
     *
     * @param commonConfigBean,excludedParam
     */
    public static void setUrlPathExcludeParam(CommonConfigsBean commonConfigBean, Element excludedParam)
        throws ValidateException {
        LOG.info("[WSF-ParamValidate] Load url path white list xpath.");
        // If urlpath-exclude-parameter is missing, the method returns without touching the bean,
        // so its url-path flag and set keep their earlier values; the form reader, by contrast,
        // always sets a set.
        Element excludedUrlPathParam = excludedParam.element("urlpath-exclude-parameter");
        if (excludedUrlPathParam == null) {
            return;
        }
        // attributeValue gives null when the attribute is absent, and null or any other text such
        // as "no" or "0" keeps checking on; for example, "FALSE" turns it off.
        String allParamCheck = excludedUrlPathParam.attributeValue("allParameterCheck");
        // 默认进行参数校验
        commonConfigBean.setUrlPathAllParamCheck(!"false".equalsIgnoreCase(allParamCheck));
        Iterator<Element> paramNameElementIterator;
        Set<String> paramNameUrlPathSet = new HashSet<String>(16);
        // With checking off the set stays empty, so any parameter-name children listed under the
        // element are ignored.
        if (commonConfigBean.isUrlPathAllParamCheck()) {
            paramNameElementIterator = excludedUrlPathParam.elementIterator("parameter-name");
            while (paramNameElementIterator.hasNext()) {
                Element paramNameElement = paramNameElementIterator.next();
                String paramName = paramNameElement.getStringValue();
                // The check must come before the add, or every name would find itself already in
                // the set and be reported as a duplicate.
                checkParamWhiteListName(paramNameUrlPathSet, paramName);
                paramNameUrlPathSet.add(paramName);
            }
        }
        commonConfigBean.setExcludeUrlPathParam(paramNameUrlPathSet);
    }

    /**
     * 添加配置的排除参数列表
     *
     * @param commonRootParam
     * @param commonConfigBean
     */
    public static void addExcludedParameterCheckNote(Element commonRootParam, CommonConfigsBean commonConfigBean)
        throws ValidateException {
        Element excludedParam = commonRootParam.element("exclude-parameter");
        if (excludedParam == null) {
            // Element为空则不进行下面的添加排除参数节点操作
            LOG.info("[WSF-ParamValidate] Have not exclude-parameter node.");
            return;
        }
        setFormExcludedParam(commonConfigBean, excludedParam);
        setXmlExcludeParam(commonConfigBean, excludedParam);
        setJsonExcludedParam(commonConfigBean, excludedParam);
        setUrlPathExcludeParam(commonConfigBean, excludedParam);
        setQueryStringExcludeParam(commonConfigBean, excludedParam);
    }

    /**
     * 设置form的排除参数列表
     *
     * @param commonConfigBean
     * @param excludedParam
     */
    private static void setFormExcludedParam(CommonConfigsBean commonConfigBean, Element excludedParam)
        throws ValidateException {
        LOG.info("[WSF-ParamValidate] Load form white list xpath.");
        // The outer exclude-parameter attribute is only a fallback, used when there is no
        // form-exclude-parameter child.
        String allParamCheck = excludedParam.attributeValue("allParameterCheck");
        Iterator<Element> paramNameElementIterator;
        String formCheck;
        Element excludedFormParam = excludedParam.element("form-exclude-parameter");
        // With a form-exclude-parameter child, its own attribute and parameter-name children
        // decide the form list, and parameter-name children placed directly under
        // exclude-parameter are ignored; without it, those outer children are the form list.
        if (excludedFormParam != null) {
            formCheck = excludedFormParam.attributeValue("allParameterCheck");
            paramNameElementIterator = excludedFormParam.elementIterator("parameter-name");
        } else {
            formCheck = allParamCheck;
            paramNameElementIterator = excludedParam.elementIterator("parameter-name");
        }
        // 默认进行参数校验
        commonConfigBean.setFormAllParamCheck(!"false".equalsIgnoreCase(formCheck));
        Set<String> paramNameFormSet = new HashSet<String>(16);
        if (commonConfigBean.isFormAllParamCheck()) {
            Element paramNameElement;
            while (paramNameElementIterator.hasNext()) {
                paramNameElement = paramNameElementIterator.next();
                String paramName = paramNameElement.getStringValue();
                checkParamWhiteListName(paramNameFormSet, paramName);
                paramNameFormSet.add(paramName);
            }
        }
        // The set is stored even when checking is off, in which case it is empty.
        commonConfigBean.setExcludeParam(paramNameFormSet);
    }

    /**
     * 设置json的排除参数列表
     *
     * @param commonConfigBean,excludedParam
     */
    private static void setJsonExcludedParam(CommonConfigsBean commonConfigBean, Element excludedParam)
        throws ValidateException {
        LOG.info("[WSF-ParamValidate] Load json white list xpath.");
        // The map is created empty up front, so the bean receives a non-null map even when the
        // json element is missing or checking is off.
        HashMap<String, Set<String>> excludedJsonParamMap = new HashMap<String, Set<String>>(16);
        Element excludedJsonParam = excludedParam.element("json-exclude-parameter");
        if (excludedJsonParam != null) {
            // The json flag is set only when the element exists; otherwise the bean keeps its
            // prior flag value.
            String allCheck = excludedJsonParam.attributeValue("allParameterCheck");
            // 默认进行参数校验
            commonConfigBean.setJsonAllParamCheck(!"false".equalsIgnoreCase(allCheck));
            if (commonConfigBean.isJsonAllParamCheck()) {
                Iterator<Element> requestUrlElement = excludedJsonParam.elementIterator("request-url");
                // Public names are read before any request-url so that every per-URL set can start
                // as a copy of them.
                Iterator<Element> publicElement = excludedJsonParam.elementIterator("parameter-name");
                Set<String> paramPublicJsonSet = new HashSet<String>(16);
                while (publicElement.hasNext()) {
                    String paramName = publicElement.next().getStringValue();
                    checkParamWhiteListName(paramPublicJsonSet, paramName);
                    paramPublicJsonSet.add(paramName);
                }
                // The public set is stored on its own and also merged into each URL's set below.
                commonConfigBean.setPublicJsonParam(paramPublicJsonSet);
                while (requestUrlElement.hasNext()) {
                    Element element = requestUrlElement.next();
                    // A missing value attribute gives a null key, which HashMap accepts. Two
                    // request-url entries with the same value are not checked, so the later put
                    // replaces the earlier set.
                    String urlValue = element.attributeValue("value");
                    // Example: public {a} and a URL listing b gives {a, b} for that URL; a URL
                    // listing a throws, because its set already holds a.
                    Set<String> paramJsonKeySet = getParamJsonKeySet(paramPublicJsonSet, element);
                    excludedJsonParamMap.put(urlValue, paramJsonKeySet);
                }
            }
        }
        commonConfigBean.setExcludeJsonParamMap(excludedJsonParamMap);
    }

    /**
     * 获取排除的json参数key名单
     *
     * @param paramPublicJsonSet,element
     * @return 参数key名单
     */
    private static Set<String> getParamJsonKeySet(Set<String> paramPublicJsonSet, Element element)
        throws ValidateException {
        Iterator<Element> xpathElementIterator = element.elementIterator("parameter-name");
        Set<String> paramJsonKeySet = new HashSet<String>(16);
        if (!paramPublicJsonSet.isEmpty()) {
            paramJsonKeySet.addAll(paramPublicJsonSet);
        }
        while (xpathElementIterator.hasNext()) {
            String paramName = xpathElementIterator.next().getStringValue();
            // Since the set is seeded with the public names, a per-URL name that repeats a public
            // name counts as a duplicate.
            checkParamWhiteListName(paramJsonKeySet, paramName);
            paramJsonKeySet.add(paramName);
        }
        return paramJsonKeySet;
    }

    /**
     * getFile
     *
     * @param fileName 目录文件名。
     * @return file.
     */
    public static File getFile(String fileName) {
        // Only null or empty names are rejected; relative paths resolve against the working
        // directory and are not normalised.
        checkFileName(fileName);
        return new File(fileName);
    }

    /**
     * getFile
     *
     * @param firstFileName  父目录文件名。
     * @param secondFileName 子目录文件名。
     * @return file.
     */
    public static File getFile(String firstFileName, String secondFileName) {
        checkFileName(firstFileName);
        checkFileName(secondFileName);
        // The second name is resolved relative to the first, as the File(File, String) constructor
        // does.
        return new File(new File(firstFileName), secondFileName);
    }

    /**
     * checkFileName
     *
     * @param fileName 目录文件名。
     */
    private static void checkFileName(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            // Empty input also throws NullPointerException, which is unchecked, so callers that
            // catch only ValidateException or DocumentException let it through.
            throw new NullPointerException("fileName is null or empty, please check your input.");
        }
    }

    /**
     * 设置querystring的排除参数列表
     *
     * @param commonConfigBean,excludedElement
     */
    private static void setQueryStringExcludeParam(CommonConfigsBean commonConfigBean, Element excludedElement)
        throws ValidateException {
        LOG.info("[WSF-ParamValidate] Load querystring white list xpath.");
        // Works like the json reader: an always non-null map, a public name set, and per-URL sets
        // seeded from that public set.
        HashMap<String, Set<String>> excludedQueryStringParamMap = new HashMap<String, Set<String>>(16);
        Element excludedQueryStringParam = excludedElement.element("querystring-exclude-parameter");
        if (excludedQueryStringParam != null) {
            String allCheck = excludedQueryStringParam.attributeValue("allParameterCheck");
            // 默认进行参数校验
            commonConfigBean.setQueryStringAllParamCheck(!"false".equalsIgnoreCase(allCheck));
            if (commonConfigBean.isQueryStringAllParamCheck()) {
                Iterator<Element> requestUrlElement = excludedQueryStringParam.elementIterator("request-url");
                Iterator<Element> publicElement = excludedQueryStringParam.elementIterator("parameter-name");
                Set<String> paramPublicQueryStringSet = new HashSet<String>(16);
                while (publicElement.hasNext()) {
                    String paramName = publicElement.next().getStringValue();
                    checkParamWhiteListName(paramPublicQueryStringSet, paramName);
                    paramPublicQueryStringSet.add(paramName);
                }
                commonConfigBean.setPublicQueryStringParam(paramPublicQueryStringSet);
                while (requestUrlElement.hasNext()) {
                    Element element = requestUrlElement.next();
                    String urlValue = element.attributeValue("value");
                    // Each URL's set is the public names plus its own, with a repeat of a public
                    // name rejected.
                    Set<String> paramQueryStringNameSet = getParamQueryStringNameSet(paramPublicQueryStringSet, element);
                    excludedQueryStringParamMap.put(urlValue, paramQueryStringNameSet);
                }
            }
        }
        // The map is stored even when empty, so callers always get a non-null map from this
        // reader.
        commonConfigBean.setExcludeQueryStingParamMap(excludedQueryStringParamMap);
    }

    /**
     * 获取排除的querystring参数名单
     *
     * @param paramPublicQueryStringSet,element
     * @return 参数名单
     */
    private static Set<String> getParamQueryStringNameSet(Set<String> paramPublicQueryStringSet, Element element)
        throws ValidateException {
        Iterator<Element> nameElementIterator = element.elementIterator("parameter-name");
        Set<String> paramQueryStringNameSet = new HashSet<String>(16);
        if (!paramPublicQueryStringSet.isEmpty()) {
            paramQueryStringNameSet.addAll(paramPublicQueryStringSet);
        }
        while (nameElementIterator.hasNext()) {
            String paramName = nameElementIterator.next().getStringValue();
            checkParamWhiteListName(paramQueryStringNameSet, paramName);
            paramQueryStringNameSet.add(paramName);
        }
        return paramQueryStringNameSet;
    }

    /**
     * 设置xml的排除参数列表
     *
     * @param commonConfigBean,excludedParam
     */
    private static void setXmlExcludeParam(CommonConfigsBean commonConfigBean, Element excludedParam)
        throws ValidateException {
        LOG.info("[WSF-ParamValidate] Load xml white list xpath.");
        // Unlike the json and query-string readers, the map starts as null and is created only
        // when the element exists and checking is on, so the bean can receive null.
        HashMap<String, Set<String>> excludedXmlParamMap = null;
        Element excludedXMLParam = excludedParam.element("xml-exclude-parameter");
        if (excludedXMLParam != null) {
            String allCheck = excludedXMLParam.attributeValue("allParameterCheck");
            // 默认进行参数校验
            commonConfigBean.setXmlAllParamCheck(!"false".equalsIgnoreCase(allCheck));
            if (commonConfigBean.isXmlAllParamCheck()) {
                // elements() returns a list, which is used both to size the map and to iterate
                // over the URLs.
                List<Element> xmlElementList = excludedXMLParam.elements("request-url");
                excludedXmlParamMap = new HashMap<String, Set<String>>(xmlElementList.size());
                Iterator<Element> publicElement = excludedXMLParam.elementIterator("parameter-name");
                Set<String> paramPublicXmlPathSet = new HashSet<String>(16);
                while (publicElement.hasNext()) {
                    String paramName = publicElement.next().getStringValue();
                    checkParamWhiteListName(paramPublicXmlPathSet, paramName);
                    paramPublicXmlPathSet.add(paramName);
                }
                commonConfigBean.setPublicXmlParam(paramPublicXmlPathSet);
                for (Element urlElement : xmlElementList) {
                    String urlValue = urlElement.attributeValue("value");
                    Set<String> paramXmlPathSet = getParamXmlPathSet(paramPublicXmlPathSet, urlElement);
                    // The same rules as for json apply: a null value gives a null key, and a
                    // repeated URL value overwrites the earlier entry.
                    excludedXmlParamMap.put(urlValue, paramXmlPathSet);
                }
            }
        }
        commonConfigBean.setExcludeXmlParamMap(excludedXmlParamMap);
    }

    /**
     * 获取排除的xml参数名单
     *
     * @param paramPublicXmlPathSet,urlElement
     * @return 参数名单
     */
    private static Set<String> getParamXmlPathSet(Set<String> paramPublicXmlPathSet, Element urlElement)
        throws ValidateException {
        Iterator<Element> xpathElementIterator = urlElement.elementIterator("parameter-name");
        Set<String> paramXmlPathSet = new HashSet<String>(16);
        if (!paramPublicXmlPathSet.isEmpty()) {
            paramXmlPathSet.addAll(paramPublicXmlPathSet);
        }
        while (xpathElementIterator.hasNext()) {
            String paramName = xpathElementIterator.next().getStringValue();
            checkParamWhiteListName(paramXmlPathSet, paramName);
            paramXmlPathSet.add(paramName);
        }
        return paramXmlPathSet;
    }

    /**
     * 放行参数名有效性校验
     *
     * @param paramSet:参数名白名单集合。
     * @param parameterName:参数名称。
     */
    private static void checkParamWhiteListName(Set<String> paramSet, String parameterName)
        throws ValidateException {
        // The match is exact, case-sensitive and on untrimmed text, so " a" and "a" are treated as
        // different names.
        if (paramSet.contains(parameterName)) {
            LOG.error(
                "[WSF-ParamValidate] Config parameter exist same name, please modify. Parameter name is {}.",
                LogUtils.cleanLog(parameterName));
            throw new ValidateException(
                "Config parameter exist same name, please modify. Parameter name is " + LogUtils.cleanLog(
                    parameterName));
        }
    }

    /**
     * 将节点属性名和属性值去除首尾空白后放入map
     *
     * @param validator
     * @param validatorAttributeValueMap
     */
    public static void trimMapData(Element validator, Map<String, String> validatorAttributeValueMap) {
        // Copies every attribute of the element, with name and value trimmed, into the caller's
        // map.
        Iterator<Attribute> attributesIterator = validator.attributeIterator();
        while (attributesIterator.hasNext()) {
            Attribute attribute = attributesIterator.next();
            String attributeName = attribute.getName();
            if (attributeName != null) {
                attributeName = attributeName.trim();
            }
            String attributeValue = attribute.getValue();
            if (attributeValue != null) {
                attributeValue = attributeValue.trim();
            }
            // The map is not cleared first, so entries from earlier calls remain and an equal
            // trimmed name overwrites them.
            validatorAttributeValueMap.put(attributeName, attributeValue);
        }
    }
}
