/*
 * Fixed set of response outcomes, each pairing a numeric code with a message string that equals
 * the constant's name. General outcomes use zero and negative values from 0 to -4, and
 * request-handling errors use 10001 to 10006. The values are set once in the constructor and only
 * read afterwards.
 */
package com.huawei.support.icscbb.util.response;

/**
 * 响应状态码枚举类
 */
public enum ResultCode {

    /**
     * 成功
     */
    SUCCESS(0, "SUCCESS"),

    /**
     * 错误
     */
    ERROR(-1, "ERROR"),

    /**
     * 非法入参
     */
    ILLEGAL_PARAMETER(-2, "ILLEGAL_PARAMETER"),

    /**
     * 无权限
     */
    NO_PERMISSION(-3, "NO_PERMISSION"),

    /**
     * 格式错误
     */
    FORMAT_ERROR(-4, "FORMAT_ERROR"),

    /**
     * 参数转换异常
     */
    BINDING_ERROR(10001, "BINDING_ERROR"),

    /**
     * 读取数据异常
     */
    READ_ERROR(10002, "READ_ERROR"),

    /**
     * JSON 校验异常
     */
    JSON_VALIDATION_ERROR(10003, "JSON_VALIDATION_ERROR"),

    /**
     * 表单校验异常
     */
    FORM_VALIDATION_ERROR(10004, "FORM_VALIDATION_ERROR"),

    /**
     * 请求方式异常
     */
    METHOD_ERROR(10005, "METHOD_ERROR"),

    /**
     * 内容异常
     */
    CONTENT_ERROR(10006, "CONTENT_ERROR");
    /**
     * Uniqueness of code values is not checked; each constant simply takes the number given in its
     * declaration.
     */
    private int code;
    private String msg;


    /**
     * ResultCode
     *
     * @param code code
     * @param msg msg
     */
    ResultCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Getter names are used by callers exactly as spelled, so renaming them affects every caller.
     */
    public int getReusltCode() {
        return code;
    }


    public String getRsultMsg() {
        return msg;
    }

}
