/*
 * Enum pairing a fixed set of HTTP status codes with an English and a Chinese description. Each
 * constant carries its numeric code and its two texts, which are set once in the constructor and
 * read through getters.
 */
package com.huawei.support.icscbb.util.http;

/**
 * Http状态码
 */
public enum HttpStatusCode {
    /**
     * The numeric code is passed as a separate argument from the constant name, so a new constant
     * must keep the two in agreement; nothing here checks that they match.
     */
    HTTP_STATUS_CODE_400("The request could not be understood by the server due to malformed syntax. ",
            "语义有误，当前请求无法被服务器理解。", 400),
    HTTP_STATUS_CODE_401("The request requires user authentication.", "当前请求需要用户验证。", 401),
    HTTP_STATUS_CODE_403("The server understood the request, but is refusing to fulfill it.", "服务器已经理解请求，但是拒绝执行它。", 403),
    HTTP_STATUS_CODE_404("The server has not found anything matching the Request-URI.",
            "请求失败，请求所希望得到的资源未被在服务器上发现。", 404),
    HTTP_STATUS_CODE_406("The resource identified by the request is only capable of generating response entities " +
            "which have content characteristics not acceptable according to the accept headers sent in the request.",
            "请求的资源的内容特性无法满足请求头中的条件，因而无法生成响应实体", 406),
    HTTP_STATUS_CODE_477("The page token has expired, and the current request cannot be received by the server.",
            "页面token已失效，当前请求无法被服务端接收。", 477),
    HTTP_STATUS_CODE_500("The server encountered an unexpected condition that prevented it from fulfilling the request. ",
            "服务器遇到意外情况，无法完成请求。", 500);

    private String descriptionEn;
    private String descriptionZh;
    private int code;

    /**
     * Arguments are in this order: English text, then Chinese text, then the code. Swapping the
     * two strings still compiles, because both are String.
     */
    HttpStatusCode(String descriptionEn, String descriptionZh, int code) {
        this.descriptionEn = descriptionEn;
        this.descriptionZh = descriptionZh;
        this.code = code;
    }

    public String getDescriptionEn() {
        return descriptionEn;
    }

    public String getDescriptionZh() {
        return descriptionZh;
    }

    public int getCode() {
        return code;
    }
}
