/*
 * Holds the global settings for parameter validation: whether every URL is checked, which URL
 * patterns are excluded, and where or how a failed check is reported. Until a setter changes them,
 * every URL is checked, the status code is 400, and the fail path and error handler class name are
 * empty strings.
 */
package com.huawei.security.validator.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 存放 param-validators 配置信息
 */
public class RootParamValidatorsBean {
    /**
     * 所有url都需要校验
     */
    private boolean allUrlCheck = true;

    /**
     * 排除校验的url模式
     */
    private List<String> excludeUrlPattern;

    /**
     * 校验失败跳转页面的路径
     */
    private String failPath = "";

    /**
     * 校验失败返回的状态码
     */
    private int stateCode = 400;

    /**
     * 校验失败的处理类名
     */
    private String errorHandlerClassName = "";

    public String getErrorHandlerClassName() {
        return errorHandlerClassName;
    }

    public void setErrorHandlerClassName(String errorHandlerClassName) {
        this.errorHandlerClassName = errorHandlerClassName;
    }

    /**
     * Creates the list on first use, and again after a null was set, so this getter never returns
     * null and callers can add patterns straight to the returned list.
     */
    public List<String> getExcludeUrlPattern() {
        if (excludeUrlPattern == null) {
            excludeUrlPattern = new ArrayList<String>(10);
        }
        return excludeUrlPattern;
    }

    public void setExcludeUrlPattern(List<String> excludeUrlPattern) {
        this.excludeUrlPattern = excludeUrlPattern;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public String getFailPath() {
        return failPath;
    }

    public void setFailPath(String failPath) {
        this.failPath = failPath;
    }

    public boolean isAllUrlCheck() {
        return allUrlCheck;
    }

    public void setAllUrlCheck(boolean allUrlCheck) {
        this.allUrlCheck = allUrlCheck;
    }

}
