/*
 * Plain mutable holder for what one request gives the validators. Each field is only set and read
 * through its own setter and getter, and nothing is checked, so a field that was never set reads
 * back as null.
 */
package com.huawei.security.validator.util;

import com.huawei.security.validator.web.QueryStringParameter;
import com.huawei.security.validator.web.UrlPathParameter;

import java.util.Map;

/**
 * What one request hands to the validators: the parameter set name, the servlet parameters, the query
 * string, the URL path variables, and the JSON or XML body.
 */
public class PublicData {
    private String requestParamSetName;

    /**
     * Parameter name to all of its values, in the shape of a servlet parameter map. The setter
     * keeps the caller's map itself, so later changes to it show through here.
     */
    private Map<String, String[]> requestData;

    /**
     * Raw query string, held apart from its parsed form below; setting one does not update the
     * other.
     */
    private String queryString;

    private QueryStringParameter queryStringParameter;

    private UrlPathParameter urlPathParameter;

    /**
     * Body text, kept unparsed. The JSON and XML bodies are separate fields, and either may be
     * null.
     */
    private String jsonData;

    private String xmlData;

    /**
     * Stored and returned as given; this class never reads it.
     */
    private String decodePattern;

    public String getRequestParamSetName() {
        return requestParamSetName;
    }

    public void setRequestParamSetName(String requestParamSetName) {
        this.requestParamSetName = requestParamSetName;
    }

    public Map<String, String[]> getRequestData() {
        return requestData;
    }

    public void setRequestData(Map<String, String[]> requestData) {
        this.requestData = requestData;
    }

    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public QueryStringParameter getQueryStringParameter() {
        return queryStringParameter;
    }

    public void setQueryStringParameter(QueryStringParameter queryStringParameter) {
        this.queryStringParameter = queryStringParameter;
    }

    public UrlPathParameter getUrlPathParameter() {
        return urlPathParameter;
    }

    public void setUrlPathParameter(UrlPathParameter urlPathParameter) {
        this.urlPathParameter = urlPathParameter;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getXmlData() {
        return xmlData;
    }

    public void setXmlData(String xmlData) {
        this.xmlData = xmlData;
    }

    public String getDecodePattern() {
        return decodePattern;
    }

    public void setDecodePattern(String decodePattern) {
        this.decodePattern = decodePattern;
    }
}
