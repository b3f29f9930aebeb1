/*
 * Unchecked exception for file identification failures. It carries an ErrorCodeEnum, DEFAULT_ERROR
 * unless set otherwise, and derives the reported code and message from it.
 */
package com.huawei.his.xarmor.dm.sdk.file.exception;

import com.huawei.his.xarmor.dm.sdk.entity.ErrorCodeEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * file identify异常
 *
 */
public class DMFileIdentifyException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private ErrorCodeEnum errCodeEnum = ErrorCodeEnum.DEFAULT_ERROR;

    public DMFileIdentifyException() {
        super();
    }

    public DMFileIdentifyException(Throwable cause) {
        super(cause);
    }

    public DMFileIdentifyException(String message) {
        super(message);
    }

    public DMFileIdentifyException(String message, Throwable cause) {
        super(message, cause);
    }

    public DMFileIdentifyException(ErrorCodeEnum errCodeEnum) {
        super();
        this.errCodeEnum = errCodeEnum;
    }

    public DMFileIdentifyException(ErrorCodeEnum errCodeEnum, Throwable cause) {
        this(cause);
        this.errCodeEnum = errCodeEnum;
    }

    /**
     * A null enum yields the exception message. DEFAULT_ERROR yields the exception message, or the
     * enum's text when that message is blank. Any other enum yields its own text and ignores the
     * exception message.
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
        } else {
            return errCodeEnum.getErrorMessage();
        }
    }

    public String getErrCode() {
        if (errCodeEnum == null) {
            // Used when setErrMsgEnum or a constructor has set the enum to null.
            return "10000";
        }
        return errCodeEnum.getErrorCode();
    }

    /**
     * Returns this for chaining, e.g. throw new
     * DMFileIdentifyException("msg").setErrMsgEnum(code).
     */
    public DMFileIdentifyException setErrMsgEnum(ErrorCodeEnum errCodeEnum) {
        this.errCodeEnum = errCodeEnum;
        return this;
    }
}
