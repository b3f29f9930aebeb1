/*
 * Holds the settings shared by every per-parameter validation rule: the name, error key and
 * message, validator list, level, array-size limit and URL-decoding options. These are exposed
 * through plain getters and setters, with defaults set on the fields.
 */
package com.huawei.security.validator.bean;

import java.util.List;

/**
 * 该类为校验规则Bean的基础类
 *
 */
public class BasicParamConfigBean {
    /**
     * 参数列表中多个参数作为一个数组传递时允许的默认数组长度
     */
    private static final int MAX_ARRAY_SIZE = 50;
    /**
     * 参数名称
     */
    private String name;
    /**
     * 是否是必需
     */
    private boolean required = true;
    /**
     * 错误日志展现得key
     */
    private String errorKey;
    /**
     * 校验失败返回得错误点信息
     */
    private String errorMessage;
    /**
     * 列表数组最大长度
     */
    private int maxArraySize = MAX_ARRAY_SIZE;
    /**
     * 对参数进行校验的校验器列表
     */
    private List<ValidatorBean> validatorList;
    /**
     * 拦截器得级别配置
     */
    private String level;
    /**
     * json对象列表中list对象是否继续循环校验
     */
    private boolean listObjectCheck = false;
    /**
     * url参数是否需要进行解码后才进行参数校验
     */
    private boolean urlParamDecode = false;
    /**
     * url参数解码使用得字符集
     */
    private String charSet = "UTF-8";

    /**
     * Defaults to true, so a rule marks its parameter as mandatory unless configuration sets it
     * false.
     */
    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * level has no default and stays null until set.
     */
    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * Defaults to false.
     */
    public boolean isListObjectCheck() {
        return listObjectCheck;
    }

    public void setListObjectCheck(boolean listObjectCheck) {
        this.listObjectCheck = listObjectCheck;
    }

    public String getErrorKey() {
        return errorKey;
    }

    public void setErrorKey(String errorKey) {
        this.errorKey = errorKey;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Has no default: null until setValidatorList is called.
     */
    public List<ValidatorBean> getValidatorList() {
        return validatorList;
    }

    public void setValidatorList(List<ValidatorBean> validatorList) {
        this.validatorList = validatorList;
    }

    /**
     * Defaults to MAX_ARRAY_SIZE, 50, until overridden by setMaxArraySize.
     */
    public int getMaxArraySize() {
        return maxArraySize;
    }

    public void setMaxArraySize(int maxArraySize) {
        this.maxArraySize = maxArraySize;
    }

    /**
     * Defaults to false. getCharSet, which defaults to "UTF-8", holds the charset named for this
     * decoding.
     */
    public boolean isUrlParamDecode() {
        return urlParamDecode;
    }

    public void setUrlParamDecode(boolean urlParamDecode) {
        this.urlParamDecode = urlParamDecode;
    }

    public String getCharSet() {
        return charSet;
    }

    public void setCharSet(String charSet) {
        this.charSet = charSet;
    }
}
