/*
 * Carries the global validation settings: per-format switches for checking every key parameter,
 * and limits on JSON nesting, object size, array length and input stream size. It also holds the
 * JSON pre-check options, flags for empty values, duplicate keys and failure interception, and the
 * global include and exclude parameter sets. Scalar settings start from field defaults and change
 * only through setters. Unset include and exclude collections come back from their getters as a
 * new HashSet or HashMap kept in the bean. The per-URL lookups getXmlParamSet and getJsonParam
 * read the maps without creating them.
 */
package com.huawei.security.validator.bean;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 通用校验配置对应的实体类
 *
 */
public class CommonConfigsBean {

    /**
     * json body体参数列表中多个参数作为一个数组传递时允许的默认数组长度
     */
    private static final int MAX_ARRAY_SIZE = 50;

    /**
     * 允许输入流最大字符大小
     */
    private static final long MAX_STREAM_SIZE = 102400L;

    /**
     * JSON最大解析层数
     */
    private static final int MAX_JSON_NEST = 5;

    /**
     * JavaBean最大解析节点数
     */
    private static final int JSON_OBJ_MAX_SIZE = 30000;

    /**
     * 定义通用参数部分
     */
    private Map<String, List<ValidatorBean>> commonValidatorsMap;

    /**
     * 是否全量校验Form表单请求包内参数的关键参数，默认会全量进行校验
     */
    private boolean formAllParamCheck = true;

    /**
     * 是否全量校验json请求包内参数的关键参数，默认会全量进行校验
     */
    private boolean jsonAllParamCheck = true;

    /**
     * 是否全量校验xml请求包内参数的关键参数，默认会全量进行校验
     */
    private boolean xmlAllParamCheck = true;

    /**
     * 是否全量校验urlPathParameter请求包内参数的关键参数，默认会全量进行校验
     */
    private boolean urlPathAllParamCheck = true;

    /**
     * 是否全量校验queryString请求包内参数的关键参数，默认会全量进行校验
     */
    private boolean queryStringAllParamCheck = true;

    /**
     * 是否将应用名称添加到注册urlPattern的前面，默认是false
     */
    private boolean addAppName;

    /**
     * 是否检查用户配置，默认是true
     */
    private boolean checkUserConfig = true;

    /**
     * 是否允许配置为空字符串，默认允许空字符串
     */
    private boolean allowEmptyValue = true;

    /**
     * 是否允许重复键,true:允许,false:不允许
     */
    private boolean allowDuplicateKey = true;

    /**
     * 解析Form形式数据时是否保留原始数据中的空Map/空Array
     */
    private boolean parseEmptyMapArray = true;

    /**
     * xml标签实体类型
     */
    private String xmlEntity;

    /**
     * json嵌套最大深度，默认为5
     */
    private int jsonKeyMaxNesting = MAX_JSON_NEST;

    /**
     * json解析前是否进行预检查
     */
    private boolean jsonPreCheck = false;

    /**
     * json解析时JavaBean的最大size
     */
    private int jsonObjMaxSize = JSON_OBJ_MAX_SIZE;

    /**
     * json预检查路径，默认为空
     */
    private String jsonPreCheckPath = "";

    /**
     * json预检查的字符串最小长度，默认值为50 * 1024
     **/
    private long minJsonCheckLength = 51200L;

    /**
     * 是否限制数组的校验最大个数，默认是true
     */
    private boolean limitArraySize = true;

    /**
     * 是否对form表单的body体进行校验
     */
    private boolean formBodyCheck = false;

    /**
     * 数组最大长度
     */
    private int maxArraySize = MAX_ARRAY_SIZE;

    /**
     * 国际化资源文件基础名称
     */
    private String i18nBaseName = null;

    /**
     * 允许输入流最大字符大小
     */
    private long inputStreamMaxSize = MAX_STREAM_SIZE;

    /**
     * 全局排除参数集合
     */
    private Set<String> excludeParam;

    /**
     * 全局urlPath排除参数集合
     */
    private Set<String> excludeUrlPathParam;

    /**
     * 全局的包含的xml参数
     */
    private Set<String> publicXmlParam;

    /**
     * 全局的包含的json参数
     */
    private Set<String> publicJsonParam;

    /**
     * 全局的包含的querystring参数
     */
    private Set<String> publicQueryStringParam;

    /**
     * 排除的xml参数
     */
    private Map<String, Set<String>> excludeXmlParamMap;

    /**
     * 排除的json参数
     */
    private Map<String, Set<String>> excludeJsonParamMap;

    /**
     * 排除的querystring参数
     */
    private Map<String, Set<String>> excludeQueryStingParamMap;

    /**
     * 默认：校验失败后拦截
     */
    private boolean interceptOnFailed = true;

    /**
     * json解析器类型
     */
    private String jsonParserType;

    /**
     * 类路径配置
     */
    private String  classPath;

    /**
     * addAppName has no initializer, so it is false until set.
     */
    public boolean isAddAppName() {
        return addAppName;
    }

    public void setAddAppName(boolean addAppName) {
        this.addAppName = addAppName;
    }

    /**
     * Defaults to true, as do the JSON, XML, URL path and query string counterparts.
     */
    public boolean isFormAllParamCheck() {
        return formAllParamCheck;
    }

    public void setFormAllParamCheck(boolean formAllParamCheck) {
        this.formAllParamCheck = formAllParamCheck;
    }

    public boolean isJsonAllParamCheck() {
        return jsonAllParamCheck;
    }

    public void setJsonAllParamCheck(boolean jsonAllParamCheck) {
        this.jsonAllParamCheck = jsonAllParamCheck;
    }

    public boolean isXmlAllParamCheck() {
        return xmlAllParamCheck;
    }

    public void setXmlAllParamCheck(boolean xmlAllParamCheck) {
        this.xmlAllParamCheck = xmlAllParamCheck;
    }

    /**
     * When none was set, creates and stores an empty HashSet with initial capacity 16 on the first
     * call. It therefore never returns null, and elements added to the result stay in the bean.
     * getPublicJsonParam, getPublicQueryStringParam, getExcludeParam and getExcludeUrlPathParam
     * work the same way.
     */
    public Set<String> getPublicXmlParam() {
        if (publicXmlParam == null) {
            publicXmlParam = new HashSet<>(16);
        }
        return publicXmlParam;
    }

    public void setPublicXmlParam(Set<String> publicXmlParam) {
        this.publicXmlParam = publicXmlParam;
    }

    public Set<String> getPublicJsonParam() {
        if (publicJsonParam == null) {
            publicJsonParam = new HashSet<>(16);
        }
        return publicJsonParam;
    }

    public void setPublicJsonParam(Set<String> publicJsonParam) {
        this.publicJsonParam = publicJsonParam;
    }

    public Set<String> getPublicQueryStringParam() {
        if (publicQueryStringParam == null) {
            publicQueryStringParam = new HashSet<>(16);
        }
        return publicQueryStringParam;
    }

    public void setPublicQueryStringParam(Set<String> publicQueryStringParam) {
        this.publicQueryStringParam = publicQueryStringParam;
    }

    /**
     * Same lazy creation, with a HashMap, for the per-URL XML exclusions.
     */
    public Map<String, Set<String>> getExcludeXmlParamMap() {
        if (excludeXmlParamMap == null) {
            excludeXmlParamMap = new HashMap<>(16);
        }
        return excludeXmlParamMap;
    }

    /**
     * Stores the given map itself; passing null restores getXmlParamSet's empty-set result.
     */
    public void setExcludeXmlParamMap(Map<String, Set<String>> excludeXmlParamMap) {
        this.excludeXmlParamMap = excludeXmlParamMap;
    }

    /**
     * Unlike getExcludeXmlParamMap, this never creates the map. An unset map yields
     * Collections.emptySet(), which cannot be modified, while a set map returns its entry for
     * configUrl, or null when that URL has no entry. Calling getExcludeXmlParamMap first therefore
     * changes an unknown URL's result here from an empty set to null.
     */
    public Set<String> getXmlParamSet(String configUrl) {
        if (excludeXmlParamMap != null) {
            return excludeXmlParamMap.get(configUrl);
        } else {
            return Collections.emptySet();
        }
    }

    public Map<String, Set<String>> getExcludeJsonParamMap() {
        if (excludeJsonParamMap == null) {
            excludeJsonParamMap = new HashMap<>(16);
        }
        return excludeJsonParamMap;
    }

    public void setExcludeJsonParamMap(Map<String, Set<String>> excludeJsonParamMap) {
        this.excludeJsonParamMap = excludeJsonParamMap;
    }

    /**
     * Lazily created like the other exclusion maps, but it has no per-URL lookup such as
     * getXmlParamSet, so callers read it through the map.
     */
    public Map<String, Set<String>> getExcludeQueryStingParamMap() {
        if (excludeQueryStingParamMap == null) {
            excludeQueryStingParamMap = new HashMap<>(16);
        }
        return excludeQueryStingParamMap;
    }

    public void setExcludeQueryStingParamMap(Map<String, Set<String>> excludeQueryStingParamMap) {
        this.excludeQueryStingParamMap = excludeQueryStingParamMap;
    }


    /**
     * Follows the same rule as getXmlParamSet for the JSON exclusion map. An unknown URL's result
     * shifts from an empty set to null once getExcludeJsonParamMap has created the map.
     */
    public Set<String> getJsonParam(String configUrl) {
        if (excludeJsonParamMap != null) {
            return excludeJsonParamMap.get(configUrl);
        } else {
            return Collections.emptySet();
        }
    }

    public Set<String> getExcludeParam() {
        if (excludeParam == null) {
            excludeParam = new HashSet<>(16);
        }
        return excludeParam;
    }

    /**
     * Stores the set as given, so a null argument makes the next getExcludeParam call create a
     * fresh empty one.
     */
    public void setExcludeParam(Set<String> excludeParam) {
        this.excludeParam = excludeParam;
    }

    /**
     * No lazy creation here: null until setCommonValidatorsMap is called.
     */
    public Map<String, List<ValidatorBean>> getCommonValidatorsMap() {
        return commonValidatorsMap;
    }

    public void setCommonValidatorsMap(Map<String, List<ValidatorBean>> commonValidatorsMap) {
        this.commonValidatorsMap = commonValidatorsMap;
    }

    public boolean isUrlPathAllParamCheck() {
        return urlPathAllParamCheck;
    }

    public void setUrlPathAllParamCheck(boolean urlPathAllParamCheck) {
        this.urlPathAllParamCheck = urlPathAllParamCheck;
    }

    public Set<String> getExcludeUrlPathParam() {
        if (excludeUrlPathParam == null) {
            excludeUrlPathParam = new HashSet<>(16);
        }
        return excludeUrlPathParam;
    }

    public void setExcludeUrlPathParam(Set<String> excludeUrlPathParam) {
        this.excludeUrlPathParam = excludeUrlPathParam;
    }

    /**
     * xmlEntity has no default and is null until set.
     */
    public String getXmlEntity() {
        return xmlEntity;
    }

    public void setXmlEntity(String xmlEntity) {
        this.xmlEntity = xmlEntity;
    }

    /**
     * Defaults to MAX_JSON_NEST, 5.
     */
    public int getJsonKeyMaxNesting() {
        return jsonKeyMaxNesting;
    }

    public void setJsonKeyMaxNesting(int jsonKeyMaxNesting) {
        this.jsonKeyMaxNesting = jsonKeyMaxNesting;
    }

    /**
     * Defaults to MAX_STREAM_SIZE, 102400, which is 100 × 1024.
     */
    public long getInputStreamMaxSize() {
        return inputStreamMaxSize;
    }

    public void setInputStreamMaxSize(long inputStreamMaxSize) {
        this.inputStreamMaxSize = inputStreamMaxSize;
    }

    /**
     * Defaults to true.
     */
    public boolean isInterceptOnFailed() {
        return interceptOnFailed;
    }

    public void setInterceptOnFailed(boolean interceptOnFailed) {
        this.interceptOnFailed = interceptOnFailed;
    }

    /**
     * Defaults to true.
     */
    public boolean isCheckUserConfig() {
        return checkUserConfig;
    }

    public void setCheckUserConfig(boolean checkUserConfig) {
        this.checkUserConfig = checkUserConfig;
    }

    public boolean isQueryStringAllParamCheck() {
        return queryStringAllParamCheck;
    }

    public void setQueryStringAllParamCheck(boolean queryStringAllParamCheck) {
        this.queryStringAllParamCheck = queryStringAllParamCheck;
    }

    /**
     * Defaults to true, while getMaxArraySize defaults to MAX_ARRAY_SIZE, 50.
     */
    public boolean isLimitArraySize() {
        return limitArraySize;
    }

    public void setLimitArraySize(boolean limitArraySize) {
        this.limitArraySize = limitArraySize;
    }

    /**
     * Defaults to false.
     */
    public boolean isFormBodyCheck() {
        return formBodyCheck;
    }

    public void setFormBodyCheck(boolean formBodyCheck) {
        this.formBodyCheck = formBodyCheck;
    }

    public int getMaxArraySize() {
        return maxArraySize;
    }

    public void setMaxArraySize(int maxArraySize) {
        this.maxArraySize = maxArraySize;
    }

    /**
     * Defaults to null until a base name is configured.
     */
    public String getI18nBaseName() {
        return i18nBaseName;
    }

    public void setI18nBaseName(String i18nBaseName) {
        this.i18nBaseName = i18nBaseName;
    }

    /**
     * Defaults to true; allowDuplicateKey and parseEmptyMapArray also default to true.
     */
    public boolean isAllowEmptyValue() {
        return allowEmptyValue;
    }

    public void setAllowEmptyValue(boolean allowEmptyValue) {
        this.allowEmptyValue = allowEmptyValue;
    }

    public boolean isAllowDuplicateKey() {
        return allowDuplicateKey;
    }

    public void setAllowDuplicateKey(boolean allowDuplicateKey) {
        this.allowDuplicateKey = allowDuplicateKey;
    }

    public boolean isParseEmptyMapArray() {
        return parseEmptyMapArray;
    }

    public void setParseEmptyMapArray(boolean parseEmptyMapArray) {
        this.parseEmptyMapArray = parseEmptyMapArray;
    }

    /**
     * jsonParserType and classPath have no defaults and are null until set.
     */
    public String getJsonParserType() {
        return jsonParserType;
    }

    public void setJsonParserType(String jsonParserType) {
        this.jsonParserType = jsonParserType;
    }

    public String getClassPath() {
        return classPath;
    }

    public void setClassPath(String classPath) {
        this.classPath = classPath;
    }

    /**
     * Pre-check is off by default. Its path defaults to an empty string and its minimum length to
     * 51200, which is 50 × 1024.
     */
    public boolean isJsonPreCheck() {
        return jsonPreCheck;
    }

    public void setJsonPreCheck(boolean jsonPreCheck) {
        this.jsonPreCheck = jsonPreCheck;
    }

    /**
     * Defaults to JSON_OBJ_MAX_SIZE, 30000.
     */
    public int getJsonObjMaxSize() {
        return jsonObjMaxSize;
    }

    public void setJsonObjMaxSize(int jsonObjMaxSize) {
        this.jsonObjMaxSize = jsonObjMaxSize;
    }

    public String getJsonPreCheckPath() {
        return jsonPreCheckPath;
    }

    public void setJsonPreCheckPath(String jsonPreCheckJobExpression) {
        this.jsonPreCheckPath = jsonPreCheckJobExpression;
    }

    public long getMinJsonCheckLength() {
        return minJsonCheckLength;
    }

    public void setMinJsonCheckLength(long minJsonCheckLength) {
        this.minJsonCheckLength = minJsonCheckLength;
    }


}
