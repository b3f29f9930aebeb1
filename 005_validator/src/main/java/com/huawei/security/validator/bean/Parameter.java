/*
 * Abstract base for parsed request data: the constructor fixes identification and pattern, and
 * each subclass returns a named parameter's values as an array.
 */
package com.huawei.security.validator.bean;

/**
 * 解析数据的类
 *
 */
public abstract class Parameter {
    /**
     * 参数标识
     */
    private String identification;

    /**
     * 传递参数类型
     */
    private String pattern;

    public Parameter(String identification, String pattern) {
        this.identification = identification;
        this.pattern = pattern;
    }

    public abstract Object[] getParameterValue(String parameterName);

    public String getIdentification() {
        return identification;
    }

    public String getPattern() {
        return pattern;
    }
}
