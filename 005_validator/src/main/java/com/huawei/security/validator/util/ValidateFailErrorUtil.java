package com.huawei.security.validator.util;

import com.huawei.security.validator.bean.ErrorMessage;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.exception.ParamValueValidateFailException;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the result maps for failures that no validator reports (a parameter not in the rules, an
 * unreadable body, an upload, an unknown error) and throws the validation failure.
 */
public final class ValidateFailErrorUtil {
    private ValidateFailErrorUtil() {
    }

    /**
     * Throws the failure carrying the result map.
     *
     * @param resultMap results by parameter name
     * @throws ParamValueValidateFailException always
     */
    public static void throwParamValueValidateFailException(Map<String, ValidatorResult> resultMap)
        throws ParamValueValidateFailException {
        ParamValueValidateFailException ex = new ParamValueValidateFailException();
        ex.setResultMap(resultMap);
        throw ex;
    }

    /**
     * Throws the failure for a parameter that the rules do not name.
     *
     * @param paramName parameter name
     * @throws ParamValueValidateFailException always
     */
    public static void throwParamConfigValidateFailException(String paramName)
        throws ParamValueValidateFailException {
        throwParamValueValidateFailException(creatValidateParamConfigError(paramName));
    }

    /**
     * The result map for a parameter that the rules do not name.
     *
     * @param paramName parameter name
     * @return result map
     */
    public static Map<String, ValidatorResult> creatValidateParamConfigError(String paramName) {
        return creatError(paramName, "PARAMETER_NOT_CONFIG");
    }

    /**
     * The result map for a multipart request that no upload wrapper has handled.
     *
     * @return result map
     */
    public static Map<String, ValidatorResult> creatFileUploadValidationError() {
        return creatError("FILE_UPLOAD_VALIDATE_FAIL", "FILE_UPLOAD_VALIDATE_FAIL");
    }

    /**
     * The result map for a request body that cannot be read or parsed.
     *
     * @return result map
     */
    public static Map<String, ValidatorResult> creatParseRequestDataException() {
        return creatError("PARSE_REQUEST_DATA_FAIL", "PARSE_REQUEST_DATA_FAIL");
    }

    /**
     * The result map for an unexpected error during validation.
     *
     * @return result map
     */
    public static Map<String, ValidatorResult> creatOccurUnknownException() {
        return creatError("OCCUR_UNKNOWN_EXCEPTION", "OCCUR_UNKNOWN_EXCEPTION");
    }

    /**
     * The result map for a URL that no rule covers.
     *
     * @return result map
     */
    public static Map<String, ValidatorResult> creatNotConfigCheckUrlError() {
        return creatError("URL_NOT_CONFIG", "URL_NOT_CONFIG");
    }

    private static Map<String, ValidatorResult> creatError(String name, String errorCode) {
        ErrorMessage error = new ErrorMessage(errorCode, InternalMessage.getMessage(errorCode));
        error.setErrorCode(errorCode);
        Map<String, ValidatorResult> resultMap = new HashMap<>();
        resultMap.put(name, new ValidatorResult(false, error));
        return resultMap;
    }
}
