/*
 * Extends the shared parameter rule with the URL pattern a header rule applies to and a forbidden
 * flag for headers that must not appear.
 */
package com.huawei.security.validator.bean;

/**
 * 针对HTTP的头部配置进行bean对象的转化
 *
 */
public class HeaderParam extends BasicParamConfigBean {
    /**
     * 请求头配置生效的URL匹配模式
     */
    private String urlPattern;

    /**
     * 禁止请求头中存在对应的参数，即校验不通过
     */
    private boolean forbidden;

    public String getUrlPattern() {
        return urlPattern;
    }

    public void setUrlPattern(String urlPattern) {
        this.urlPattern = urlPattern;
    }

    /**
     * Defaults to false.
     */
    public boolean isForbidden() {
        return forbidden;
    }

    public void setForbidden(boolean forbidden) {
        this.forbidden = forbidden;
    }
}
