/*
 * Checked exception for a configuration that cannot be parsed. RequestHeaderValidteConfig throws
 * it with the parser exception as the cause and leaves the result map unset.
 */
package com.huawei.security.validator.exception;

import com.huawei.security.validator.bean.ValidatorResult;

import java.util.Map;

public class ParseValidateConfigException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so it is dropped on serialization, and null unless setResultMap is called.
     */
    private transient Map<String, ValidatorResult> resultMap;

    public ParseValidateConfigException() {
    }

    public ParseValidateConfigException(String message) {
        super(message);
    }

    public ParseValidateConfigException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Get data to verify the result of the set
     */
    public Map<String, ValidatorResult> getResultMap() {
        return resultMap;
    }

    /**
     * Set validation results
     */
    public void setResultMap(Map<String, ValidatorResult> resultMap) {
        this.resultMap = resultMap;
    }
}
