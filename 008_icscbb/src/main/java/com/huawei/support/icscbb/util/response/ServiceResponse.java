package com.huawei.support.icscbb.util.response;

import com.huawei.support.icscbb.util.http.dto.HttpStatusCode;

import jakarta.servlet.http.HttpServletResponse;

/**
 * http响应类对象
 */
public class ServiceResponse<T> {

    /**
     * Response body built through the static factories. msg defaults to the ResultCode name, and
     * any field the chosen factory does not set stays null.
     */
    private String msg;

    private int code;

    private T data;


    /**
     * ServiceResponse
     */
    public ServiceResponse() {

    }

    /**
     * ServiceResponse
     * @param msg msg
     * @param code code
     * @param data data
     */
    private ServiceResponse(String msg, int code, T data) {
        // All constructors but the no-argument one are private, so code and message pairs come
        // only from the factories below.
        this.msg = msg;
        this.code = code;
        this.data = data;
    }

    /**
     * ServiceResponse
     *
     * @param code code
     * @param data data
     */
    private ServiceResponse(int code, T data) {
        this.code = code;
        this.data = data;
    }

    /**
     * ServiceResponse
     *
     * @param msg msg
     * @param code code
     */
    private ServiceResponse(String msg, int code) {
        this.msg = msg;
        this.code = code;
    }

    /**
     * ServiceResponse
     *
     * @param code code
     */
    private ServiceResponse(int code) {
        this.code = code;
    }

    /**
     * getSuccess
     * @param <T> T
     * @return ServiceResponse
     */
    public static <T> ServiceResponse<T> getSuccess() {
        // No data is attached, so data is null in the result.
        return new ServiceResponse<T>(ResultCode.SUCCESS.getRsultMsg(), ResultCode.SUCCESS.getReusltCode());
    }

    /**
     * getSuccess
     *
     * @param msg msg
     * @return ServiceResponse
     * @param <T> T
     */
    public static <T> ServiceResponse<T> getSuccess(String msg) {
        // The caller's text replaces the default message; code stays 0.
        return new ServiceResponse<T>(msg, ResultCode.SUCCESS.getReusltCode());
    }

    /**
     * getSuccResponse
     *
     * @param data data
     * @return ServiceResponse
     * @param <T> T
     */
    public static <T> ServiceResponse<T> getSuccResponse(T data) {
        // For a String payload, use getSuccResponse rather than getSuccess(String), which would
        // put the text in msg instead of data.
        return new ServiceResponse<T>(ResultCode.SUCCESS.getRsultMsg(), ResultCode.SUCCESS.getReusltCode(), data);
    }

    /**
     * getSuccResponse
     *
     * @param msg msg
     * @param data data
     * @return ServiceResponse
     * @param <T> T
     */
    public static <T> ServiceResponse<T> getSuccResponse(String msg, T data) {
        return new ServiceResponse<T>(msg, ResultCode.SUCCESS.getReusltCode(), data);
    }

    /**
     * getFormatErrorResponse
     *
     * @param data data
     * @return ServiceResponse
     * @param <T> T
     */
    public static <T> ServiceResponse<T> getFormatErrorResponse(T data) {
        // Code -4 with the payload attached, for example the offending input.
        return new ServiceResponse<T>(ResultCode.FORMAT_ERROR.getRsultMsg(), ResultCode.FORMAT_ERROR.getReusltCode(),
                data);
    }

    /**
     * getError
     *
     * @return ServiceResponse
     * @param <T> T
     */
    public static <T> ServiceResponse<T> getError() {
        return new ServiceResponse<T>(ResultCode.ERROR.getRsultMsg(), ResultCode.ERROR.getReusltCode());
    }

    /**
     * getError
     *
     * @param msg msg
     * @return ServiceResponse
     * @param <T> T
     */
    public static <T> ServiceResponse<T> getError(String msg) {
        // Java picks this overload over getError(T) for any String argument. getError("x") sets
        // msg to "x" and leaves data null, even when T is String.
        return new ServiceResponse<T>(msg, ResultCode.ERROR.getReusltCode());
    }

    /**
     * getError
     *
     * @param data data
     * @return ServiceResponse
     * @param <T> T
     */
    public static <T> ServiceResponse<T> getError(T data) {
        // Only reached for non-String arguments; the message stays "ERROR".
        return new ServiceResponse<T>(ResultCode.ERROR.getRsultMsg(), ResultCode.ERROR.getReusltCode(), data);
    }

    /**
     * getIllegalParameter
     * @return ServiceResponse
     * @param <T> T
     */
    public static <T> ServiceResponse<T> getIllegalParameter() {
        return new ServiceResponse<T>(ResultCode.ILLEGAL_PARAMETER.getRsultMsg(),
                ResultCode.ILLEGAL_PARAMETER.getReusltCode());
    }

    /**
     * getIllegalParameter
     *
     * @param diyMessage diyMessage
     * @return ServiceResponse
     * @param <T> T
     */
    public static <T> ServiceResponse<T> getIllegalParameter(String diyMessage) {
        return new ServiceResponse<T>(diyMessage, ResultCode.ILLEGAL_PARAMETER.getReusltCode());
    }

    /**
     * getIllegalParameter
     *
     * @param response response
     * @return ServiceResponse
     * @param <T> T
     */
    public static <T> ServiceResponse<T> getIllegalParameter(HttpServletResponse response) {
        if (response != null) {
            // The HTTP status is changed only when a response is given; null leaves it untouched.
            // The body code is -2 either way.
            response.setStatus(HttpStatusCode.HTTP_STATUS_CODE_400.getCode());
        }
        return new ServiceResponse<T>(ResultCode.ILLEGAL_PARAMETER.getRsultMsg(),
                ResultCode.ILLEGAL_PARAMETER.getReusltCode());
    }

    /**
     * getIllegalParameter
     *
     * @param diyMessage diyMessage
     * @param response response
     * @return ServiceResponse
     * @param <T> T
     */
    public static <T> ServiceResponse<T> getIllegalParameter(String diyMessage, HttpServletResponse response) {
        if (response != null) {
            // Same rule: status 400 only with a non-null response, and the body carries the
            // caller's message with code -2.
            response.setStatus(HttpStatusCode.HTTP_STATUS_CODE_400.getCode());
        }
        return new ServiceResponse<T>(diyMessage, ResultCode.ILLEGAL_PARAMETER.getReusltCode());
    }

    /**
     * getSystemError
     *
     * @param diyMessage diyMessage
     * @param response response
     * @return ServiceResponse
     * @param <T> T
     */
    public static <T> ServiceResponse<T> getSystemError(String diyMessage, HttpServletResponse response) {
        if (response != null) {
            response.setStatus(HttpStatusCode.HTTP_STATUS_CODE_500.getCode());
        }
        return new ServiceResponse<T>(diyMessage, ResultCode.ERROR.getReusltCode());
    }

    /**
     * getNoPermission
     *
     * @return ServiceResponse
     * @param <T> T
     */
    public static <T> ServiceResponse<T> getNoPermission() {
        return new ServiceResponse<T>(ResultCode.NO_PERMISSION.getRsultMsg(), ResultCode.NO_PERMISSION.getReusltCode());
    }

    /**
     * getNoPermission
     *
     * @param response response
     * @return ServiceResponse
     * @param <T> T
     */
    public static <T> ServiceResponse<T> getNoPermission(HttpServletResponse response) {
        if (response != null) {
            // Status 401 is set only for a non-null response. The body code is -3 in both cases.
            response.setStatus(HttpStatusCode.HTTP_STATUS_CODE_401.getCode());
        }
        return new ServiceResponse<T>(ResultCode.NO_PERMISSION.getRsultMsg(), ResultCode.NO_PERMISSION.getReusltCode());
    }

    /**
     * getServiceResponse
     *
     * @param msg msg
     * @param code code
     * @param data data
     * @return ServiceResponse
     * @param <T> T
     */
    public static <T> ServiceResponse<T> getServiceResponse(String msg, int code, T data) {
        // code is not checked against ResultCode, so any int, including values no constant
        // defines, is passed through.
        return new ServiceResponse<T>(msg, code, data);
    }

    /**
     * getServiceResponse
     *
     * @param msg msg
     * @param code code
     * @return ServiceResponse
     * @param <T> T
     */
    public static <T> ServiceResponse<T> getServiceResponse(String msg, int code) {
        return new ServiceResponse<T>(msg, code);
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

}
