/*
 * Collects the counts used to check how many values an XML parameter has: the number found in the
 * request against the number allowed by configuration. The configured number combines an
 * accumulated count with one extra for each entry in the wildcard pattern map.
 */
package com.huawei.security.validator.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对XML参数值个数进行控制
 */
public class XMLParamNumberCheckBean {
    /**
     * 参数值列表
     */
    private List<String> valueList;

    /**
     * 请求中参数值的个数
     */
    private int requestValueNumbers;

    /**
     * 配置文件中指定参数的个数
     */
    private int configParamValueNumbers;

    /**
     * 针对含通配符配置的对象
     */
    private Map<Object, String> configPatternXpathObjectMap = new HashMap<Object, String>(16);

    public List<String> getValueList() {
        return valueList;
    }

    public void setValueList(List<String> valueList) {
        this.valueList = valueList;
    }

    public int getRequestValueNumbers() {
        return requestValueNumbers;
    }

    public void setRequestValueNumbers(int requestValueNumbers) {
        this.requestValueNumbers = requestValueNumbers;
    }

    /**
     * Example: setConfigParamValueNumbers called with 2 and then 1, plus 2 entries in the pattern
     * map, gives 5.
     */
    public int getConfigParamValueNumbers() {
        return configParamValueNumbers + configPatternXpathObjectMap.size();
    }

    public void setConfigParamValueNumbers(int configParamValueNumbers) {
        // Adds to the running total instead of overwriting it.
        this.configParamValueNumbers += configParamValueNumbers;
    }

    public Map<Object, String> getConfigPatternXpathObjectMap() {
        return configPatternXpathObjectMap;
    }

}
