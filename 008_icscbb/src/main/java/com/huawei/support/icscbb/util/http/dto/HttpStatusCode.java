/*
 * Lists the HTTP error statuses this package describes, with each constant holding an English
 * text, a Chinese text and its numeric code. The constants are named after their codes, and the
 * getters only return the values fixed in the constructor, so a caller reads the text for a status
 * from the matching constant.
 */
package com.huawei.support.icscbb.util.http.dto;

/**
 * http响应状态码
 *
 */
public enum HttpStatusCode {

    /**
     * 400 Bad Request
     */
    HTTP_STATUS_CODE_400("The request could not be understood by the server due to malformed syntax. ", "语义有误，当前请求无法被服务器理解。", 400),

    /**
     * 401 Unauthorized
     */
    HTTP_STATUS_CODE_401("The request requires user authentication.", "当前请求需要用户验证。", 401),

    /**
     * 403 Forbidden
     */
    HTTP_STATUS_CODE_403("The server understood the request, but is refusing to fulfill it.", "服务器已经理解请求，但是拒绝执行它。", 403),

    /**
     * 404 Not Found
     */
    HTTP_STATUS_CODE_404("The server has not found anything matching the Request-URI.", "请求失败，请求所希望得到的资源未被在服务器上发现。", 404),

    /**
     * 406 Not Acceptable
     */
    HTTP_STATUS_CODE_406("The resource identified by the request is only capable of generating response entities which have content characteristics not acceptable according to the accept headers sent in the request.", "请求的资源的内容特性无法满足请求头中的条件，因而无法生成响应实体", 406),

    /**
     * 477 page token has expired
     */
    HTTP_STATUS_CODE_477("The page token has expired, and the current request cannot be received by the server.", "页面token已失效，当前请求无法被服务端接收。", 477),

    /**
     * 500 Internal Server Error
     */
    HTTP_STATUS_CODE_500("The server encountered an unexpected condition that prevented it from fulfilling the request. ", "服务器遇到意外情况，无法完成请求。", 500);

    /**
     * 状态码含义英文描述
     */
    private String descriptionEn;

    /**
     * 状态码含义中文描述
     */
    private String descriptionZh;
    /**
     * Numeric status code, equal to the digits in the constant's name; for example,
     * HTTP_STATUS_CODE_404 holds 404.
     */
    private int code;

    /**
     * Runs once for each constant when the enum loads, and no code reassigns the fields
     * afterwards.
     */
    HttpStatusCode(String descriptionEn, String descriptionZh, int code) {
        this.descriptionEn = descriptionEn;
        this.descriptionZh = descriptionZh;
        this.code = code;
    }

    public String getDescriptionEn() {
        return this.descriptionEn;
    }

    public String getDescriptionZh() {
        return this.descriptionZh;
    }

    public int getCode() {
        return this.code;
    }
}
