/*
 * Holds the path variables taken from a request URI as a map from name to value; a caller supplies
 * the map, or an empty one is created on first read.
 */
package com.huawei.security.validator.web;

import com.huawei.security.validator.bean.Parameter;

import java.util.HashMap;
import java.util.Map;

/**
 * 路径路径的参数
 *
 */
public class UrlPathParameter extends Parameter {
    /**
     * 路径变量映射
     */
    private Map<String, String> urlPathMap;

    /**
     * 初始化UrlPathParameter对象
     *
     * @param requestUri     请求的uri路径
     * @param characterEncoding 请求报文字符集
     */
    public UrlPathParameter(String requestUri, String characterEncoding) {
        super(requestUri, characterEncoding);
    }

    @Override
    public Object[] getParameterValue(String key) {
        // Every key gives an empty array; path values are read through getUrlPathMap.
        return new Object[0];
    }

    /**
     * 获取路径变量map
     *
     * @return Map
     */
    public Map<String, String> getUrlPathMap() {
        // Lazy creation means callers always receive a map, even after setUrlPathMap(null).
        if (urlPathMap == null) {
            urlPathMap = new HashMap<>(16);
        }
        return urlPathMap;
    }

    /**
     * 设置路径变量map
     *
     * @param urlPathMap Map
     */
    public void setUrlPathMap(Map<String, String> urlPathMap) {
        this.urlPathMap = urlPathMap;
    }
}
