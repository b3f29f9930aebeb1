/*
 * Wraps a servlet request to expose its query-string parameters, both as the container's own map
 * and as a new map of list views.
 */
package com.huawei.security.validator.web;

import com.huawei.security.validator.bean.Parameter;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * QueryString类型参数
 */
public class QueryStringParameter extends Parameter {
    private HttpServletRequest request;

    /**
     * 初始化QueryStringParameter
     *
     * @param request        HttpServletRequest
     * @param requestUri     requestUri
     */
    public QueryStringParameter(HttpServletRequest request, String requestUri) {
        // The request must not be null, because its encoding is read for the superclass first.
        super(requestUri, request.getCharacterEncoding());
        this.request = request;
    }

    @Override
    public String[] getParameterValue(String key) {
        return this.request.getParameterValues(key);
    }

    /**
     * 获取Request所有参数
     *
     * @return Map
     */
    public Map<String, String[]> getAllParamInfo() {
        // Returns the container's map directly, without copying it.
        return this.request.getParameterMap();
    }

    public Map<String, List<String>> getAllParamList() {
        Map<String, String[]> parameterMaps = this.request.getParameterMap();
        Map<String, List<String>> paramMap = new HashMap<>(parameterMaps.size());
        for(Map.Entry<String, String[]> entry : parameterMaps.entrySet()) {
            // Each list is a fixed-size Arrays.asList view of the container's array; the outer
            // HashMap is new and sized to the parameter count.
            paramMap.put(entry.getKey(), Arrays.asList(entry.getValue()));
        }
        return paramMap;
    }
}
