/*
 * Carries the outcome of one validation: a pass flag, a list of error messages and an optional
 * parameter value. A result starts as passed with no messages. Constructors and add methods append
 * messages, while only the boolean constructors and setValidateResule change the flag.
 */
package com.huawei.security.validator.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Validator类型，包括错误信息与执行状态
 */
public class ValidatorResult {
    private static final int INITIAL_CAPACITY = 4;

    private final List<ErrorMessage> errorMessages = new ArrayList<ErrorMessage>(INITIAL_CAPACITY);

    private boolean validatePassed = true;

    private Object paramValue;

    public ValidatorResult() {
    }

    public ValidatorResult(boolean validateResult) {
        this(validateResult, null);
    }

    public ValidatorResult(boolean validateResult, ErrorMessage errorMessage) {
        this.validatePassed = validateResult;
        if (errorMessage != null) {
            errorMessages.add(errorMessage);
        }
    }

    /**
     * Only records the message; the pass flag keeps its default of true, so reporting a failure
     * needs a later setValidateResule(false).
     */
    public ValidatorResult(String messageKey, String messageContent) {
        errorMessages.add(new ErrorMessage(messageKey, messageContent));
    }

    /**
     * Returns the live list, so changes made by callers show up in this result.
     */
    public List<ErrorMessage> getErrorMessageParams() {
        return errorMessages;
    }

    /**
     * Appends rather than replaces, exactly like addErrorMessageParams.
     */
    public void setErrorMessageParams(ErrorMessage errorMessage) {
        errorMessages.add(errorMessage);
    }

    public void addErrorMessageParams(ErrorMessage errorMessage) {
        errorMessages.add(errorMessage);
    }

    public void addErrorMessage(String messageKey, String messageContent) {
        errorMessages.add(new ErrorMessage(messageKey, messageContent));
    }

    public boolean isValidateResule() {
        return validatePassed;
    }

    public void setValidateResule(boolean validateResule) {
        this.validatePassed = validateResule;
    }

    public Object getParamValue() {
        return paramValue;
    }

    public void setParamValue(Object paramValue) {
        this.paramValue = paramValue;
    }

    @Override
    public String toString() {
        return "ValidatorResult [errorMessages=" + errorMessages + ", validatePassed=" + validatePassed + "]";
    }
}
