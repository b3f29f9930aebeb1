package com.huawei.security.validator.util.jackson;

/**
 * Jackson JSON conversion failure; unchecked, since toString and the Map methods throw it.
 */
public class JSONException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public JSONException(String message) {
        super(message);
    }

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
