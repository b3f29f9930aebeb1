/*
 * Captures the servlet filter init parameters that locate the validation files and control how
 * they are loaded, plus three content-type whitelists for XML, JSON and form bodies. Values are
 * read once in the constructor and can be overridden afterwards through the setters. The
 * whitelists start from built-in defaults and keep them unless the filter supplies a non-empty
 * value. The path and switch settings keep whatever getInitParameter returned, which is null when
 * a parameter is absent.
 */
package com.huawei.security.validator.bean;

import jakarta.servlet.FilterConfig;

import org.springframework.util.StringUtils;

/**
 * Class description: save config data of parameter.
 */
public class ValidateFileConfig {

    private String validateFilePath;

    private String omPropertyFilePath;

    private String dynamicSwitch;

    private String loadFileMethod;

    private String propertiesFilePath;

    /**
     * xml类型的白名单，默认值
     */
    private String xmlContentTypeWhiteList = "text/xml#;#application/xml";

    /**
     * json类型的白名单，默认值
     */
    private String jsonContentTypeWhiteList = "application/json";

    /**
     * FORM类型的白名单，默认值
     */
    private String formContentTypeWhiteList = "application/x-www-form-urlencoded";

    /**
     * Passes null, so the constructor returns early: all path and switch fields stay null and the
     * whitelists keep their defaults.
     */
    public ValidateFileConfig() {
        this(null);
    }

    /**
     * 初始化属性配置
     *
     * @param config FilterConfig
     * @see FilterConfig
     */
    public ValidateFileConfig(FilterConfig config) {
        // Without a FilterConfig nothing is read; the no-argument constructor takes this path.
        if (config == null) {
            return;
        }

        // 初始化文件加载路径
        this.validateFilePath = config.getInitParameter("validateFilePath");
        this.loadFileMethod = config.getInitParameter("loadFileMethod");
        this.propertiesFilePath = config.getInitParameter("propertiesFilePath");

        // The init parameter named propertyFilePath feeds omPropertyFilePath and is separate from
        // propertiesFilePath read just above, so the two parameter names must not be swapped in
        // the filter configuration.
        this.omPropertyFilePath = config.getInitParameter("propertyFilePath");
        this.dynamicSwitch = config.getInitParameter("dynamicSwitch");

        // 三种类型的白名单，只读取过滤器的初始化参数，未配置时保留默认值
        if (!StringUtils.isEmpty(config.getInitParameter("xml_content_type_white_list"))) {
            // Spring's StringUtils.isEmpty treats both null and the empty string as empty, so a
            // missing or blank xml_content_type_white_list keeps the default pair of text/xml and
            // application/xml joined by the #;# token; the JSON and form lists below follow the
            // same rule.
            this.xmlContentTypeWhiteList = config.getInitParameter("xml_content_type_white_list");
        }
        if (!StringUtils.isEmpty(config.getInitParameter("json_content_type_white_list"))) {
            this.jsonContentTypeWhiteList = config.getInitParameter("json_content_type_white_list");
        }
        if (!StringUtils.isEmpty(config.getInitParameter("form_content_type_white_list"))) {
            this.formContentTypeWhiteList = config.getInitParameter("form_content_type_white_list");
        }
    }

    public String getValidateFilePath() {
        return validateFilePath;
    }

    public void setValidateFilePath(String validateFilePath) {
        this.validateFilePath = validateFilePath;
    }

    public String getLoadFileMethod() {
        return loadFileMethod;
    }

    public void setLoadFileMethod(String loadFileMethod) {
        this.loadFileMethod = loadFileMethod;
    }

    public String getOmPropertyFilePath() {
        return omPropertyFilePath;
    }

    public void setOmPropertyFilePath(String omPropertyFilePath) {
        this.omPropertyFilePath = omPropertyFilePath;
    }

    public String getDynamicSwitch() {
        return dynamicSwitch;
    }

    public void setDynamicSwitch(String dynamicSwitch) {
        this.dynamicSwitch = dynamicSwitch;
    }

    public String getPropertiesFilePath() {
        return propertiesFilePath;
    }

    public void setPropertiesFilePath(String propertiesFilePath) {
        this.propertiesFilePath = propertiesFilePath;
    }

    public String getXmlContentTypeWhiteList() {
        return xmlContentTypeWhiteList;
    }

    public void setXmlContentTypeWhiteList(String xmlContentTypeWhiteList) {
        this.xmlContentTypeWhiteList = xmlContentTypeWhiteList;
    }

    public String getJsonContentTypeWhiteList() {
        return jsonContentTypeWhiteList;
    }

    public void setJsonContentTypeWhiteList(String jsonContentTypeWhiteList) {
        this.jsonContentTypeWhiteList = jsonContentTypeWhiteList;
    }

    public String getFormContentTypeWhiteList() {
        return formContentTypeWhiteList;
    }

    public void setFormContentTypeWhiteList(String formContentTypeWhiteList) {
        this.formContentTypeWhiteList = formContentTypeWhiteList;
    }

}
