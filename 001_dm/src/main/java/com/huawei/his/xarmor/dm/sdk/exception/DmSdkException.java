/*
 * Checked SDK exception that carries an error-code enum alongside the usual message and cause, and
 * resolves a display message from them in getErrorMessage.
 */
package com.huawei.his.xarmor.dm.sdk.exception;

import com.huawei.his.xarmor.dm.sdk.entity.ErrorCodeEnum;

import org.apache.commons.lang3.StringUtils;

public class DmSdkException extends Exception {
    private static final long serialVersionUID = 8906410747081619989L;
    private ErrorCodeEnum errCodeEnum = ErrorCodeEnum.DEFAULT_ERROR;

    public DmSdkException() {
    }

    public DmSdkException(Throwable cause) {
        super(cause);
    }

    public DmSdkException(String message) {
        super(message);
    }

    public DmSdkException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * 自定义错误信息
     *
     * @return 错误信息
     */
    public String getErrorMessage() {
        // Resolution order: a null code gives the raw message; DEFAULT_ERROR gives the raw
        // message, or the enum's default text when that message is null or blank; any other code
        // gives its own text and ignores the message.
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
}
