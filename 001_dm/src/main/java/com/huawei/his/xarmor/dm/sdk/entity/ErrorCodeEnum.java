/*
 * Single fallback error code, "10000", with a generic SDK message, exposed through plain getters
 * so callers can build errors from either part.
 */
package com.huawei.his.xarmor.dm.sdk.entity;

/**
 * 错误码
 */
public enum ErrorCodeEnum {
    DEFAULT_ERROR("10000", "dm sdk error");

    private final String errorCode;

    private final String errorMessage;

    ErrorCodeEnum(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
