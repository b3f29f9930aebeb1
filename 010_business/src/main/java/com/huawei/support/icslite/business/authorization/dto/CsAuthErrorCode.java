package com.huawei.support.icslite.business.authorization.dto;

/**
 * cs认证相关的错误码列表
 */
public enum CsAuthErrorCode {
    /**
     * authMtokenUrl is blank
     */
    AUTH_MTOKEN_URL_BLANK("CS-AUTH-02-00000", "authMtokenUrl is blank"),
    /**
     * authUserInfoUrl is blank
     */
    AUTH_USER_INFO_URL_BLANK("CS-AUTH-02-00001", "authUserInfoUrl is blank"),
    /**
     * authoUrlDto is empty
     */
    AUTHO_URL_DTO_EMPTY("CS-AUTH-02-00002", "authoUrlDto is empty"),
    /**
     * JfxLoginPageStrategy load loginPage error
     */
    LOAD_LOGIN_PAGE_ERROR("CS-AUTH-02-00003", "JfxLoginPageStrategy load loginPage error"),
    /**
     * mtoken invalid
     */
    MTOKEN_INVALID("CS-AUTH-02-00004", "mtokenInvalid"),
    /**
     * cstoken is blank
     */
    CSTOKEN_BLANK("CS-AUTH-02-00005", "cstoken is blank"),
    /**
     * csTokenResponseDto is blank
     */
    CSTOKEN_RESPONSE_DTO_BLANK("CS-AUTH-02-00006", "csTokenResponseDto is blank"),
    /**
     * userId is blank
     */
    USERID_BLANK("CS-AUTH-02-00007", "userId is blank"),
    /**
     * sysUserId is blank
     */
    SYSUSERID_BLANK("CS-AUTH-02-00008", "sysUserId is blank"),
    /**
     * failed to obtain the uuid
     */
    SSOUUID_BLANK("CS-AUTH-02-00009", "failed to obtain the uuid"),
    /**
     * javafx set cookie exception
     */
    JAVAFX_SET_COOKIE_EXCEPTION("CS-AUTH-02-00010", "javafx set cookie exception"),
    /**
     * sendRedirect openUrl fail
     */
    SEND_REDIRECT_OPENURL_FAIL("CS-AUTH-02-00011", "sendRedirect openUrl fail"),
    /**
     * uniportal logout success but clear ssotoken fail
     */
    LOGOUT_SUCCESS_BUT_CLEAR_FAIL("CS-AUTH-01-00012", "uniportal logout success but  clearssotoken fail"),
    /**
     * ICSLite login success but the ICSLiteService ssouuid is blank when visiting
     */
    LOGIN_SUCCESS_BUT_SSOUUID_BLANK("CS-AUTH-01-00013", "ICSLite login success but visit ICSLiteService ssouuid is blank");
    /**
     * Both values are fixed per constant; callers read them through getCode and getDescription.
     */
    private final String code;
    private final String desc;

    CsAuthErrorCode(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * 获取错误描述
     *
     * @return 错误描述
     */
    public String getDescription() {
        return this.desc;
    }

    /**
     * 获取错误码
     *
     * @return 错误码
     */
    public String getCode() {
        return this.code;
    }

    @Override
    public String toString() {
        // Joins code and description, for example "CS-AUTH-02-00000: authMtokenUrl is blank".
        return this.code + ": " + this.desc;
    }
}
