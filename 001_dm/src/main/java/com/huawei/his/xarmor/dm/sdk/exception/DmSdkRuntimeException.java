/*
 * Unchecked SDK exception whose error-code enum can be set by constructor or by the fluent
 * setErrMsgEnum. getErrMessage and getErrCode derive the message and code handed to callers from
 * that enum.
 */
package com.huawei.his.xarmor.dm.sdk.exception;

import com.huawei.his.xarmor.dm.sdk.entity.ErrorCodeEnum;

import org.apache.commons.lang3.StringUtils;

public class DmSdkRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private ErrorCodeEnum errCodeEnum = ErrorCodeEnum.DEFAULT_ERROR;

    public DmSdkRuntimeException() {
    }

    public DmSdkRuntimeException(Throwable cause) {
        super(cause);
    }

    public DmSdkRuntimeException(String message) {
        super(message);
    }

    public DmSdkRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Leaves the exception message null, so with DEFAULT_ERROR getErrMessage falls back to the
     * enum's default text.
     */
    public DmSdkRuntimeException(ErrorCodeEnum errCodeEnum) {
        this.errCodeEnum = errCodeEnum;
    }

    public DmSdkRuntimeException(ErrorCodeEnum errCodeEnum, Throwable cause) {
        // Chains to the cause constructor first, so getMessage reports the cause's toString, then
        // replaces the default code.
        this(cause);
        this.errCodeEnum = errCodeEnum;
    }

    /**
     * 自定义错误信息
     *
     * @return String
     */
    public String getErrMessage() {
        if (errCodeEnum == null) {
            return this.getMessage();
        }
        if (ErrorCodeEnum.DEFAULT_ERROR.equals(errCodeEnum)) {
            String msg = this.getMessage();
            if (StringUtils.isBlank(msg)) {
                msg = ErrorCodeEnum.DEFAULT_ERROR.getErrorMessage();
            }
            return msg;
        }
        return errCodeEnum.getErrorMessage();
    }

    /**
     * 自定义错误码
     *
     * @return 错误码
     */
    public String getErrCode() {
        // A null code, reachable through setErrMsgEnum(null), reports the fixed code "10000"
        // instead of throwing.
        if (errCodeEnum == null) {
            return "10000";
        }
        return errCodeEnum.getErrorCode();
    }

    /**
     * 设置异常错误码信息
     *
     * @param errCodeEnum 错误码枚举
     * @return 当前异常
     */
    public DmSdkRuntimeException setErrMsgEnum(ErrorCodeEnum errCodeEnum) {
        // Returns this so the code can be set inline, as in throw new
        // DmSdkRuntimeException(msg).setErrMsgEnum(code).
        this.errCodeEnum = errCodeEnum;
        return this;
    }
}
