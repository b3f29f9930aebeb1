/*
 * Checked exception that can carry a map of validation results next to its message and cause. None
 * of the constructors sets the map, so it stays null until setResultMap is called.
 */
package com.huawei.security.validator.exception;

import com.huawei.security.validator.bean.ValidatorResult;

import java.util.Map;

public class ParseRequestDataException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so a serialized copy of the exception arrives with this map null.
	 */
	private transient Map<String, ValidatorResult> resultMap;

    public ParseRequestDataException() {
    }

    public ParseRequestDataException(String message) {
        super(message);
    }

    public ParseRequestDataException(String message, Throwable cause) {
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
