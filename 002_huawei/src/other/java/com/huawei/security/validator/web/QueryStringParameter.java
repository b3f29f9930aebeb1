/*
 * Wraps a servlet request whose parameters come from the query string. It answers single lookups
 * and whole-map requests straight from the container.
 */
package com.huawei.security.validator.web;

import com.huawei.security.validator.bean.Parameter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 封装QueryString方式提交的HttpServletRequest请求参数.
 */
public class QueryStringParameter extends Parameter {
    private HttpServletRequest request;

    /**
     * 构造函数.
     *
     * @param request 请求数据
     */
    public QueryStringParameter(HttpServletRequest request, String requestUri) {
        super(requestUri, request.getCharacterEncoding());
        this.request = request;
    }

    @Override
    public String[] getParameterValue(String key) {
        return request.getParameterValues(key);
    }

    public Map<String, String[]> getAllParamInfo() {
        // Returns the container's map itself rather than a copy.
        return request.getParameterMap();
    }

    /**
     * Builds a new HashMap sized to the parameter count. Each value list is a fixed-size
     * Arrays.asList view, so adding or removing elements throws UnsupportedOperationException.
     */
    public Map<String, List<String>> getAllParamList() {
        Map<String, String[]> parameterMaps = request.getParameterMap();
        Map<String, List<String>> paramMap = new HashMap<>(parameterMaps.size());
        for (Map.Entry<String, String[]> entry : parameterMaps.entrySet()) {
            paramMap.put(entry.getKey(), Arrays.asList(entry.getValue()));
        }
        return paramMap;
    }
}
