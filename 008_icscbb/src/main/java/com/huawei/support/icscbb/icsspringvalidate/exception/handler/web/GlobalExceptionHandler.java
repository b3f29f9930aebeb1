package com.huawei.support.icscbb.icsspringvalidate.exception.handler.web;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.ConstraintViolationException;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.validator.internal.engine.path.PathImpl;
import org.springframework.http.HttpStatus;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Global Exception Handler.
 */
@ControllerAdvice(name = "webGlobalExceptionHandler")
public class GlobalExceptionHandler {
    /**
     * JSR-303 constraint violation exception handler.
     *
     * @param exception ConstraintViolationException.
     * @return Illegal parameter messages.
     */
    @ExceptionHandler(value = ConstraintViolationException.class)
    @ResponseBody
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public String handleConstraintViolationException(ConstraintViolationException exception) {
        // Returns fixed text only; the violation details are neither logged nor sent to the
        // client.
        return "Illegal Parameter.";
    }


    /**
     * Collects the messages of JSR-303 constraint violations.
     *
     * @param exception ConstraintViolationException.
     * @return error messages by parameter name.
     */
    public Map<String, String> handleConstraintViolation(ConstraintViolationException exception) {
        // Not annotated as a handler, so Spring never routes exceptions here. The map is built
        // only when called directly.
        Map<String, String> msg = new HashMap<>();
        for (ConstraintViolation<?> constraintViolation : exception.getConstraintViolations()) {
            // The cast assumes Hibernate Validator's Path implementation. A different validation
            // provider fails here with ClassCastException.
            PathImpl pathImpl = (PathImpl) constraintViolation.getPropertyPath();
            // Name of the violating parameter.
            String paramName = pathImpl.getLeafNode().getName();
            // constraint violation messages.
            String message = constraintViolation.getMessage();
            // Save messages.
            msg.put(paramName, message);
        }
        return msg;
    }

    /**
     * JSR-303 method argument validation exception handler.
     *
     * @param exception MethodArgumentNotValidException.
     * @return Illegal parameter messages.
     */
    @ExceptionHandler({MethodArgumentNotValidException.class})
    @ResponseBody
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public String handleValidationException(MethodArgumentNotValidException exception) {
        return "Illegal Parameter.";
    }

    /**
     * Collects the messages of JSR-303 method argument validation errors.
     *
     * @param exception MethodArgumentNotValidException
     * @return error messages by object and field name.
     */
    public Map<String, String> handleValidation(MethodArgumentNotValidException exception) {
        Map<String, String> msg = new HashMap<>();
        BindingResult bindingResult = exception.getBindingResult();
        for (ObjectError error : bindingResult.getAllErrors()) {
            // Get Object Name
            String objectName = error.getObjectName();
            // Get Field Name.
            String file = error instanceof FieldError ? ((FieldError) error).getField() : null;
            // Get Error Messages.
            String defaultMessage = error.getDefaultMessage();
            // Object "user" with field "name" gives key "user.name". A second error on the same
            // field replaces the first. An object-level error uses the object name alone.
            msg.put(file == null ? objectName : objectName + "." + file, defaultMessage);
        }
        return msg;
    }

}
