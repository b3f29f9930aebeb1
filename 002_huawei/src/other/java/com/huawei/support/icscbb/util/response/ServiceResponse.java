package com.huawei.support.icscbb.util.response;

import com.huawei.support.icscbb.util.http.HttpStatusCode;

import javax.servlet.http.HttpServletResponse;

/**
 * service response
 *
 * @param <T> data type
 */
public class ServiceResponse<T> {
    /**
     * Factories that take a custom message keep the ResultCode code but replace its default
     * message with the text given.
     */
    private String msg;

    /**
     * Business result code carried in the body. It is separate from the HTTP status: only the
     * overloads taking an HttpServletResponse set that status, and the others leave it as it is.
     */
    private int code;

    private T data;

    /**
     * Leaves msg and data null and code 0; the setters fill the fields afterwards.
     */
    public ServiceResponse() {
    }

    private ServiceResponse(String msg, int code, T data) {
        this.msg = msg;
        this.code = code;
        this.data = data;
    }

    private ServiceResponse(int code, T data) {
        this.code = code;
        this.data = data;
    }

    /**
     * Leaves data null, so the message-only factories produce a response without data.
     */
    private ServiceResponse(String msg, int code) {
        this.msg = msg;
        this.code = code;
    }

    private ServiceResponse(int code) {
        this.code = code;
    }

    /**
     * get success resp with default message and without data
     *
     * @param <T> type
     * @return service resp
     */
    public static <T> ServiceResponse<T> getSuccess() {
        return new ServiceResponse<>(ResultCode.SUCCESS.getRsultMsg(), ResultCode.SUCCESS.getReusltCode());
    }

    /**
     * get success resp without data
     *
     * @param msg message
     * @param <T> data type
     * @return service resp
     */
    public static <T> ServiceResponse<T> getSuccess(String msg) {
        return new ServiceResponse<>(msg, ResultCode.SUCCESS.getReusltCode());
    }

    /**
     * get success response
     *
     * @param data data
     * @param <T>  data type
     * @return ServiceResponse
     */
    public static <T> ServiceResponse<T> getSuccResponse(T data) {
        return new ServiceResponse<>(ResultCode.SUCCESS.getRsultMsg(), ResultCode.SUCCESS.getReusltCode(), data);
    }

    /**
     * get success response
     *
     * @param data data
     * @param msg  messages
     * @param <T>  data type
     * @return ServiceResponse
     */
    public static <T> ServiceResponse<T> getSuccResponse(String msg, T data) {
        return new ServiceResponse<>(msg, ResultCode.SUCCESS.getReusltCode(), data);
    }

    /**
     * get format error response
     *
     * @param data data
     * @param <T>  data type
     * @return ServiceResponse
     */
    public static <T> ServiceResponse<T> getFormatErrorResponse(T data) {
        return new ServiceResponse<>(ResultCode.FORMAT_ERROR.getRsultMsg(), ResultCode.FORMAT_ERROR.getReusltCode(),
                data);
    }

    /**
     * get system error ServiceResponse
     *
     * @param <T> data
     * @return get system error ServiceResponse
     */
    public static <T> ServiceResponse<T> getError() {
        return new ServiceResponse<>(ResultCode.ERROR.getRsultMsg(), ResultCode.ERROR.getReusltCode());
    }

    /**
     * get system error ServiceResponse with customer defined message
     *
     * @param msg customer defined message
     * @param <T> type
     * @return get system error ServiceResponse
     */
    public static <T> ServiceResponse<T> getError(String msg) {
        // A String argument binds to this overload rather than getError(T), because Java picks the
        // more specific signature. A String payload therefore becomes the message, and data stays
        // null.
        return new ServiceResponse<>(msg, ResultCode.ERROR.getReusltCode());
    }

    /**
     * get system error response
     *
     * @param data data
     * @param <T>  data type
     * @return get system error ServiceResponse
     */
    public static <T> ServiceResponse<T> getError(T data) {
        return new ServiceResponse<>(ResultCode.ERROR.getRsultMsg(), ResultCode.ERROR.getReusltCode(), data);
    }

    /**
     * get illegal parameter response with default message
     *
     * @param <T> data type
     * @return illegal parameter ServiceResponse
     */
    public static <T> ServiceResponse<T> getIllegalParameter() {
        return new ServiceResponse<>(ResultCode.ILLEGAL_PARAMETER.getRsultMsg(),
                ResultCode.ILLEGAL_PARAMETER.getReusltCode());
    }

    /**
     * get illegal parameter response with customer defined message
     *
     * @param diyMessage customer defined message
     * @param <T>        data type
     * @return illegal parameter ServiceResponse
     */
    public static <T> ServiceResponse<T> getIllegalParameter(String diyMessage) {
        // A bare null argument is ambiguous between this overload and the HttpServletResponse one
        // and does not compile. Cast it to select one.
        return new ServiceResponse<>(diyMessage, ResultCode.ILLEGAL_PARAMETER.getReusltCode());
    }

    /**
     * get illegal parameter response with default message and set response's http code
     *
     * @param response httpServletResponse
     * @param <T>      response
     * @return illegal parameter response
     */
    public static <T> ServiceResponse<T> getIllegalParameter(HttpServletResponse response) {
        // A null response is allowed: the status step is skipped and the body is still returned.
        // Per the Servlet API, setStatus has no effect once the response is committed, so call
        // this before any output is written.
        if (response != null) {
            response.setStatus(HttpStatusCode.HTTP_STATUS_CODE_400.getCode());
        }
        return new ServiceResponse<>(ResultCode.ILLEGAL_PARAMETER.getRsultMsg(),
                ResultCode.ILLEGAL_PARAMETER.getReusltCode());
    }

    /**
     * get illegal parameter response with customer defined message and set response's http code
     *
     * @param diyMessage customer defined message
     * @param response   httpServletResponse
     * @param <T>        response
     * @return illegal parameter response
     */
    public static <T> ServiceResponse<T> getIllegalParameter(
            String diyMessage,
            HttpServletResponse response) {
        if (response != null) {
            response.setStatus(HttpStatusCode.HTTP_STATUS_CODE_400.getCode());
        }
        return new ServiceResponse<>(diyMessage, ResultCode.ILLEGAL_PARAMETER.getReusltCode());
    }

    /**
     * get system error response with customer defined message and set response's http code
     *
     * @param diyMessage customer defined message
     * @param response   httpServletResponse
     * @param <T>        response
     * @return system error response
     */
    public static <T> ServiceResponse<T> getSystemError(
            String diyMessage,
            HttpServletResponse response) {
        if (response != null) {
            response.setStatus(HttpStatusCode.HTTP_STATUS_CODE_500.getCode());
        }
        return new ServiceResponse<>(diyMessage, ResultCode.ERROR.getReusltCode());
    }

    /**
     * get no permission response
     *
     * @param <T> data type
     * @return no permission response
     */
    public static <T> ServiceResponse<T> getNoPermission() {
        return new ServiceResponse<>(ResultCode.NO_PERMISSION.getRsultMsg(), ResultCode.NO_PERMISSION.getReusltCode());
    }

    /**
     * get no permission response
     *
     * @param response set response will cover the raw response
     * @param <T>      data type
     * @return no permission response
     */
    public static <T> ServiceResponse<T> getNoPermission(HttpServletResponse response) {
        // The HTTP status becomes 401, while the body carries the NO_PERMISSION code.
        if (response != null) {
            response.setStatus(HttpStatusCode.HTTP_STATUS_CODE_401.getCode());
        }
        return new ServiceResponse<>(ResultCode.NO_PERMISSION.getRsultMsg(), ResultCode.NO_PERMISSION.getReusltCode());
    }


    /**
     * get ServiceResponse with msg, code and data
     *
     * @param msg  msg
     * @param code code
     * @param data data
     * @param <T>  data type
     * @return ServiceResponse
     */
    public static <T> ServiceResponse<T> getServiceResponse(String msg, int code, T data) {
        // Nothing ties code to a ResultCode; any int is stored as given.
        return new ServiceResponse<>(msg, code, data);
    }

    /**
     * get ServiceResponse with msg and code
     *
     * @param msg  msg
     * @param code code
     * @param <T>  data type
     * @return ServiceResponse
     */
    public static <T> ServiceResponse<T> getServiceResponse(String msg, int code) {
        return new ServiceResponse<>(msg, code);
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
