/*
 * Wraps a servlet request and exposes its parameters, both as the container's own map and as a new
 * map whose values are lists.
 */
package com.huawei.security.validator.web;

import com.huawei.security.validator.bean.Parameter;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * http请求的参数
 */
@SuppressWarnings("AbbreviationAsWordInName")
public class HttpParameter extends Parameter {
    private HttpServletRequest request;

    /**
     * 初始化HttpParameter
     *
     * @param request        HttpServletRequest
     * @param requestUri     requestUri
     */
    public HttpParameter(HttpServletRequest request, String requestUri) {
        // The request must not be null, because its character encoding is read for the superclass
        // before the field is set.
        super(requestUri, request.getCharacterEncoding());
        this.request = request;
    }

    /**
     * 获取所有的请求参数
     *
     * @return Map
     */
    public Map<String, String[]> getAllParamInfo() {
        return this.request.getParameterMap();
    }

    @Override
    public String[] getParameterValue(String key) {
        return this.request.getParameterValues(key);
    }

    public Map<String, List<String>> getAllParamList() {
        Map<String, String[]> parameterMap = this.request.getParameterMap();
        Map<String, List<String>> paramMap = new HashMap<>(parameterMap.size());
        for (Map.Entry<String, String[]> entry : parameterMap.entrySet()) {
            // Arrays.asList gives a fixed-size list backed by the container's array, so adding to
            // these lists throws.
            paramMap.put(entry.getKey(),Arrays.asList(entry.getValue()));
        }
        return paramMap;
    }
}
