package com.huawei.security.validator.util;

import com.huawei.security.validator.bean.ErrorMessage;
import com.huawei.security.validator.bean.ValidatorResult;

/**
 * Builds failed validator results: the error key, the message looked up in the i18n bundle (with the
 * validator's configured values filled in) and the validator's code.
 */
public final class ValidatorUtil {
    private ValidatorUtil() {
    }

    /**
     * Marks the result failed and adds an error for the key, message and code.
     *
     * @param result       result to fill
     * @param errorKey     error key
     * @param errorMessage message key in the i18n bundle, or the message itself
     * @param errorCode    validator code
     * @param params       values filled into the message
     */
    public static void setErrorResult(ValidatorResult result, String errorKey, String errorMessage, String errorCode,
        Object... params) {
        ErrorMessage error = new ErrorMessage(errorKey, InternalMessage.getMessage(errorMessage, params));
        error.setErrorCode(errorCode);
        result.setValidateResule(false);
        result.addErrorMessageParams(error);
    }

    /**
     * Marks the result failed and adds the given error under the code.
     *
     * @param result    result to fill
     * @param error     error
     * @param errorCode validator code
     */
    public static void setErrorResult(ValidatorResult result, ErrorMessage error, String errorCode) {
        error.setErrorCode(errorCode);
        result.setValidateResule(false);
        result.addErrorMessageParams(error);
    }

    /**
     * A new result with the given state; a failed one carries the error.
     *
     * @param errorKey     error key
     * @param errorMessage message key
     * @param errorCode    validator code
     * @param isPassed     validate state
     * @param params       values filled into the message
     * @return the result
     */
    public static ValidatorResult getResult(String errorKey, String errorMessage, String errorCode, boolean isPassed,
        Object... params) {
        ValidatorResult result = new ValidatorResult(isPassed);
        if (!isPassed) {
            setErrorResult(result, errorKey, errorMessage, errorCode, params);
        }
        return result;
    }

    /**
     * A failed result carrying the error, its message looked up in the i18n bundle.
     *
     * @param error error
     * @return the result
     */
    public static ValidatorResult getValidateResult(ErrorMessage error) {
        error.setErrorMessage(InternalMessage.getMessage(error.getErrorMessage()));
        return new ValidatorResult(false, error);
    }

    /**
     * A failed result carrying the error under the code.
     *
     * @param error     error
     * @param errorCode validator code
     * @return the result
     */
    public static ValidatorResult getValidateResult(ErrorMessage error, String errorCode) {
        error.setErrorCode(errorCode);
        return getValidateResult(error);
    }
}
