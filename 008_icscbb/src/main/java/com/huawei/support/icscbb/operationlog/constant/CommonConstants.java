/*
 * Shared request attribute names, content-type match text, status codes, context paths, CSRF
 * parameter names and the parameter length limit used by the operation log classes.
 */
package com.huawei.support.icscbb.operationlog.constant;

public class CommonConstants {

    public static final String RESPONSE_BODY_KEY_IN_REQUEST = "responseBodyKeyInRequest";
    public static final String CONTENT_TYPE_JSON = "json";
    public static final String BODY_DATA = "BodyData";
    public static final String SYSTEM_TYPE = "enterprise";

    /**
     * Status written into each log record: "0" when the response code equals the success code, "1"
     * for any other code.
     */
    public static final String STATUS_SUCCESS = "0";
    public static final String STATUS_FAIL = "1";

    public static final String SUPPORTICSMNG = "supporticsmng";
    public static final String SUPPORTICSMNGDEV = "supporticsmngdev";
    public static final String TOKEN = "_csrf";
    public static final String X_CSRF_TOKEN = "X-CSRF-TOKEN";

    // 请求参数长度上限
    public static final int MAX_LENGTH_LOG_PARAM = 40 * 1000;

    private CommonConstants() {
    }

}
