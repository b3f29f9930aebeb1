package com.huawei.support.icscbb.icsspringvalidate.exception.handler.lite;

import com.alibaba.fastjson2.JSON;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.http.exception.CustomSslException;
import com.huawei.support.icscbb.util.response.ResultCode;
import com.huawei.support.icscbb.util.response.ServiceResponse;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.validation.ConstraintViolationException;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.apache.commons.lang3.Strings;
import org.springframework.beans.InvalidPropertyException;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.validation.BindException;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * Global Exception Handler.
 */
@RestControllerAdvice(name = "liteGlobalExceptionHandler")
public class GlobalExceptionHandler {
    private static final CommonLogger LOGGER =
            CommonLoggerFactory.getLogger(GlobalExceptionHandler.class);
    /**
     * Code of the SSL handler's JSON answer. It is no valid HTTP status, so the status sent with it
     * is 403.
     */
    private static final Integer SSL_EXCEPTION_CODE = 40316;

    /**
     * SSL Exception interceptor.
     *
     * @param handlerMethod      handler method.
     * @param httpServletResponse http servlet response.
     * @throws IOException if print rest messages unsuccessfully.
     */
    @ExceptionHandler(CustomSslException.class)
    public void handleBindException(HandlerMethod handlerMethod,
                                    HttpServletResponse httpServletResponse) throws IOException {
        // Only the handler method name is logged. The exception is not bound as a parameter, so
        // its message and stack trace are not recorded.
        CodeCCUtils.INSTANCE.errorLog(LOGGER, "{0}: SSL Certificate Verification error.",
                handlerMethod.getMethod().getName());
        // The header is read from the response, not the request, so the status changes only if an
        // earlier step in this request set SSL-Verify on the response. A missing header gives
        // null, which Strings.CI.equals treats as no match.
        String sslVerify = httpServletResponse.getHeader("SSL-Verify");
        if (Strings.CI.equals(sslVerify,"yes") && isRestRequest(handlerMethod)) {
            // When the header or REST check fails, the status is left as it was and nothing is
            // written to the body.
            httpServletResponse.setStatus(HttpStatus.FORBIDDEN.value());
            httpServletResponse.setContentType("application/json; charset=utf-8");
            httpServletResponse.getWriter().write(JSON.toJSONString(
                    ServiceResponse.getServiceResponse("SSL_VERIFY_ERROR", SSL_EXCEPTION_CODE)));
        }
    }

    /**
     * constructive parameter binding error.
     *
     * @param handlerMethod      HandlerMethod
     * @param exception          handler binding exception.
     * @param httpServletResponse http servlet response.
     * @return if rest request , json with binding Error. else return
     *      binding error page.
     * @throws IOException if print rest messages unsuccessfully.
     */
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ExceptionHandler(value = BindException.class)
    public ModelAndView handleBindException(HandlerMethod handlerMethod,
                                            BindException exception,
                                            HttpServletResponse httpServletResponse) throws IOException {
        // Logging comes before choosing the response form, so the error is recorded for REST and
        // page requests alike.
        CodeCCUtils.INSTANCE.errorLog(LOGGER, "Binding parameter error.", exception);
        if (isRestRequest(handlerMethod)) {
            return restHandler(httpServletResponse,
                    HttpStatus.BAD_REQUEST,
                    ResultCode.BINDING_ERROR);
        }
        httpServletResponse.setStatus(HttpStatus.BAD_REQUEST.value());
        return pageHandler(httpServletResponse, HttpStatus.BAD_REQUEST);
    }

    /**
     * Illegal Access exception interceptor.
     *
     * @param handlerMethod      HandlerMethod
     * @param httpServletResponse http servlet response.
     * @return null; the error json is written to the response.
     * @throws IOException if print rest messages unsuccessfully.
     */
    @ExceptionHandler(value = IllegalAccessException.class)
    public ModelAndView handlerAccessException(HandlerMethod handlerMethod,
                                               HttpServletResponse httpServletResponse) throws IOException {
        // Unlike the other handlers, this one neither logs nor checks isRestRequest. Every caller,
        // REST or page, gets the JSON error body with HTTP 200.
        return restHandler(httpServletResponse,
                HttpStatus.OK,
                ResultCode.ERROR);
    }

    /**
     * HttpMessageNotReadableException interceptor.
     *
     * @param handlerMethod      HandlerMethod
     * @param exception          HttpMessageNotReadableException.
     * @param httpServletResponse http servlet response.
     * @return if rest request, json with read error messages. else error page.
     * @throws IOException if print rest messages unsuccessfully.
     */
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ExceptionHandler(value = HttpMessageNotReadableException.class)
    public ModelAndView handleHttpMessageNotReadableException(HandlerMethod handlerMethod,
                                                              HttpMessageNotReadableException exception,
                                                              HttpServletResponse httpServletResponse)
            throws IOException {
        CodeCCUtils.INSTANCE.errorLog(LOGGER, "Failed to read the request parameter.", exception);
        if (isRestRequest(handlerMethod)) {
            return restHandler(httpServletResponse,
                    HttpStatus.BAD_REQUEST,
                    ResultCode.READ_ERROR);
        }
        httpServletResponse.setStatus(HttpStatus.BAD_REQUEST.value());
        return pageHandler(httpServletResponse, HttpStatus.BAD_REQUEST);
    }

    /**
     * JSR-303 validator exception.
     *
     * @param handlerMethod      HandlerMethod
     * @param exception          MethodArgumentNotValidException
     * @param httpServletResponse http servlet response.
     * @return if rest request, json with validation error. else error page.
     * @throws IOException if print rest messages unsuccessfully.
     */
    @ExceptionHandler(value = MethodArgumentNotValidException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    public ModelAndView handleMethodArgumentNotValidException(HandlerMethod handlerMethod,
                                                              MethodArgumentNotValidException exception,
                                                              HttpServletResponse httpServletResponse) throws IOException {
        CodeCCUtils.INSTANCE.errorLog(LOGGER, "Json validation error.", exception);
        if (isRestRequest(handlerMethod)) {
            return restHandler(httpServletResponse,
                    HttpStatus.BAD_REQUEST,
                    ResultCode.JSON_VALIDATION_ERROR);
        }
        httpServletResponse.setStatus(HttpStatus.BAD_REQUEST.value());
        return pageHandler(httpServletResponse, HttpStatus.BAD_REQUEST);
    }

    /**
     * Support for sending HTTP methods that are not supported by RequestMapping exceptions.
     *
     * @param request            the request; it names the handler method only once one is chosen.
     * @param exception          HttpRequestMethodNotSupportedException
     * @param httpServletResponse http servlet response.
     * @return if rest request or no handler method, json with HttpRequestMethodNotSupported messages.
     *      else error page.
     * @throws IOException if print rest messages unsuccessfully.
     */
    @ResponseStatus(HttpStatus.METHOD_NOT_ALLOWED)
    @ExceptionHandler(value = HttpRequestMethodNotSupportedException.class)
    public ModelAndView handleHttpRequestMethodNotSupportedException(
            HttpServletRequest request,
            HttpRequestMethodNotSupportedException exception,
            HttpServletResponse httpServletResponse) throws IOException {
        CodeCCUtils.INSTANCE.errorLog(LOGGER, "Method Not Allowed", exception);
        // Mostly raised while Spring looks for the handler, so no handler method is chosen yet and
        // the JSON answer is sent. One chosen before the exception is kept in the request.
        Object handler = request.getAttribute(HandlerMapping.BEST_MATCHING_HANDLER_ATTRIBUTE);
        if (!(handler instanceof HandlerMethod) || isRestRequest((HandlerMethod) handler)) {
            return restHandler(httpServletResponse,
                    HttpStatus.METHOD_NOT_ALLOWED,
                    ResultCode.METHOD_ERROR);
        }
        httpServletResponse.setStatus(HttpStatus.METHOD_NOT_ALLOWED.value());
        return pageHandler(httpServletResponse, HttpStatus.METHOD_NOT_ALLOWED);
    }

    /**
     * If the content type is not supported.
     *
     * @param request                       the request; it names the handler method only once one is chosen.
     * @param exception                     HttpMediaTypeNotSupportedException
     * @param httpServletResponse http servlet response.
     * @return if rest request or no handler method, json with HttpMediaTypeNotSupported messages.
     *      else error page.
     * @throws IOException if print rest messages unsuccessfully.
     */
    @ResponseStatus(HttpStatus.UNSUPPORTED_MEDIA_TYPE)
    @ExceptionHandler(value = HttpMediaTypeNotSupportedException.class)
    public ModelAndView handleHttpMediaTypeNotSupportedException(
            HttpServletRequest request,
            HttpMediaTypeNotSupportedException exception,
            HttpServletResponse httpServletResponse) throws IOException {
        CodeCCUtils.INSTANCE.errorLog(LOGGER, "Content-type error", exception);
        // Mostly raised while Spring looks for the handler, so no handler method is chosen yet and
        // the JSON answer is sent. One chosen before the exception is kept in the request.
        Object handler = request.getAttribute(HandlerMapping.BEST_MATCHING_HANDLER_ATTRIBUTE);
        if (!(handler instanceof HandlerMethod) || isRestRequest((HandlerMethod) handler)) {
            return restHandler(httpServletResponse,
                    HttpStatus.UNSUPPORTED_MEDIA_TYPE,
                    ResultCode.CONTENT_ERROR);
        }
        httpServletResponse.setStatus(HttpStatus.UNSUPPORTED_MEDIA_TYPE.value());
        return pageHandler(httpServletResponse, HttpStatus.UNSUPPORTED_MEDIA_TYPE);
    }


    /**
     * Constraint violation exception interceptor.
     *
     * @param handlerMethod                 HandlerMethod
     * @param exception                     ConstraintViolationException
     * @param httpServletResponse http servlet response.
     * @return if rest request, json with binding error. else error page.
     * @throws IOException if print rest messages unsuccessfully.
     */
    @ExceptionHandler(value = ConstraintViolationException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ModelAndView handleConstraintViolationException(
            HandlerMethod handlerMethod,
            ConstraintViolationException exception,
            HttpServletResponse httpServletResponse) throws IOException {
        CodeCCUtils.INSTANCE.errorLog(LOGGER, "HandleConstraintViolation exception", exception);
        if (isRestRequest(handlerMethod)) {
            return restHandler(httpServletResponse,
                    HttpStatus.BAD_REQUEST,
                    ResultCode.BINDING_ERROR);
        }
        // No setStatus precedes this call, unlike most handlers; pageHandler sets BAD_REQUEST
        // itself.
        return pageHandler(httpServletResponse, HttpStatus.BAD_REQUEST);
    }

    /**
     * Invalid property exception interceptor.
     *
     * @param handlerMethod                 HandlerMethod
     * @param exception                     InvalidPropertyException
     * @param httpServletResponse http servlet response.
     * @return if rest request, json with binding error. else error page.
     * @throws IOException if print rest messages unsuccessfully.
     */
    @ExceptionHandler(value = InvalidPropertyException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ModelAndView handleInvalidPropertyException(
            HandlerMethod handlerMethod,
            InvalidPropertyException exception,
            HttpServletResponse httpServletResponse) throws IOException {
        CodeCCUtils.INSTANCE.errorLog(LOGGER, "Invalid property name", exception);
        if (isRestRequest(handlerMethod)) {
            return restHandler(httpServletResponse,
                    HttpStatus.BAD_REQUEST,
                    ResultCode.BINDING_ERROR);
        }
        // As above, the status comes only from pageHandler.
        return pageHandler(httpServletResponse, HttpStatus.BAD_REQUEST);
    }

    private boolean isRestRequest(HandlerMethod handlerMethod) {
        Method method = handlerMethod.getMethod();
        Class<?> beanType = handlerMethod.getBeanType();
        return method.getAnnotation(ResponseBody.class) != null ||
                beanType.getAnnotation(ResponseBody.class) != null ||
                beanType.getAnnotation(RestController.class) != null ||
                isParentInterfaceRestRequest(beanType);
    }

    private boolean isParentInterfaceRestRequest(Class<?> beanType) {
        // getInterfaces lists only interfaces the bean class declares itself, not those of its
        // superclasses or interfaces those interfaces extend.
        return Arrays.stream(beanType.getInterfaces())
                .anyMatch(parentInterface ->
                        parentInterface.getAnnotation(RestController.class) != null);
    }

    private ModelAndView pageHandler(HttpServletResponse httpServletResponse,
                                     HttpStatus httpStatus) {
        ModelAndView mav = new ModelAndView();
        // Sets the status itself, so callers that skip their own setStatus still answer with
        // httpStatus.
        httpServletResponse.setStatus(httpStatus.value());
        // The model is empty, so the error page receives no details of the exception.
        mav.setViewName("error/errorpage");
        return mav;
    }

    private ModelAndView restHandler(HttpServletResponse httpServletResponse,
                                     HttpStatus httpStatus,
                                     ResultCode resultCode) throws IOException {
        // Encoding and content type must be set before getWriter(). Once the writer is obtained,
        // the servlet container no longer changes the character encoding.
        httpServletResponse.setCharacterEncoding("UTF-8");
        httpServletResponse.setContentType("application/json; charset=utf-8");
        httpServletResponse.setStatus(httpStatus.value());
        // try-with-resources closes the writer, which commits the response, so later steps cannot
        // change the status or headers.
        try (final PrintWriter writer = httpServletResponse.getWriter()) {
            writer.write(JSON.toJSONString(
                    ServiceResponse.getServiceResponse(resultCode.getRsultMsg(), resultCode.getReusltCode())));
            writer.flush();
        }
        // Returning null after writing the body lets Spring treat the request as already handled,
        // so no view is rendered over the JSON.
        return null;
    }
}
