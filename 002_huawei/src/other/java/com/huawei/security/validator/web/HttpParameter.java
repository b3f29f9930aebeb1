/*
 * Wraps a servlet request that carries form parameters and answers lookups straight from the
 * container. It offers both the raw name-to-array map and a newly built map of lists.
 */
package com.huawei.security.validator.web;

import com.huawei.security.validator.bean.Parameter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 封装表单提交的HttpServletRequest请求参数.
 */
public class HttpParameter extends Parameter {
    private HttpServletRequest request;

    /**
     * 构造函数.
     *
     * @param request 请求数据
     */
    public HttpParameter(HttpServletRequest request, String requestUri) {
        super(requestUri, request.getCharacterEncoding());
        this.request = request;
    }

    public Map<String, String[]> getAllParamInfo() {
        // Returns the container's map as it is, without copying it.
        return request.getParameterMap();
    }

    @Override
    public String[] getParameterValue(String key) {
        return request.getParameterValues(key);
    }

    /**
     * Each list from Arrays.asList is a fixed-size view over the container's array, so adding or
     * removing elements throws UnsupportedOperationException.
     */
    public Map<String, List<String>> getAllParamList() {
        Map<String, String[]> parameterMap = request.getParameterMap();
        Map<String, List<String>> paramMap = new HashMap<>(parameterMap.size());
        for (Map.Entry<String, String[]> entry : parameterMap.entrySet()) {
            paramMap.put(entry.getKey(), Arrays.asList(entry.getValue()));
        }
        return paramMap;
    }
}
