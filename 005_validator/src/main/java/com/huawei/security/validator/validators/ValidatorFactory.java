/*
 * Builds validators, error handlers and parameter-name setters by reflection from class names
 * given as text. All three methods work the same way. Each loads the class with Class.forName,
 * creates an object with its no-argument constructor and checks it against the wanted interface.
 * Every failure is wrapped in a ValidateException naming the class. Each call makes a new object,
 * with nothing cached.
 */
package com.huawei.security.validator.validators;

import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.outerinterface.ParameterSetNameInterface;
import com.huawei.security.validator.outerinterface.ValidateErrorHandler;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.security.validator.util.LogUtils;

/**
 * 校验器工厂
 */
public final class ValidatorFactory {
    /**
     * Private, so the class is used only through its static methods.
     */
    private ValidatorFactory() {
    }

    /**
     * 获取校验器
     *
     * @param classPath 校验器类路径
     * @return Validator 校验器实例
     * @throws ValidateException 验证异常
     */
    public static Validator getValidator(String classPath) throws ValidateException {
        try {
            // Loads and initialises the class, so its static initialisers run here, before any
            // type check.
            Class<?> validatorClass = Class.forName(classPath);
            // Needs an accessible no-argument constructor: an abstract class or interface gives
            // InstantiationException, and a private constructor gives IllegalAccessException.
            Object validatorInstance = validatorClass.newInstance();

            // The object is already built when this check runs, so a class that is not a Validator
            // has still had its constructor run.
            if (!(validatorInstance instanceof Validator)) {
                throw new ValidateException("The " + LogUtils.cleanLog(classPath)
                    + " should implement Validator interface.");
            }
            return (Validator) validatorInstance;
        } catch (ClassNotFoundException e) {
            throw new ValidateException("Class not found: " + LogUtils.cleanLog(classPath) + ".", e);
        } catch (InstantiationException e) {
            throw new ValidateException("Instantiation class fail, class path: "
                + LogUtils.cleanLog(classPath) + ".", e);
        } catch (IllegalAccessException e) {
            throw new ValidateException("IllegalAccess to class: " + LogUtils.cleanLog(classPath) + ".", e);
        }
    }

    /**
     * 获取错误处理器
     *
     * @param classPath 错误处理器类路径
     * @return ValidateErrorHandler 校验错误处理器实例
     * @throws ValidateException 验证异常
     */
    public static ValidateErrorHandler getValidateHandler(String classPath) throws ValidateException {
        try {
            // Same steps and error wrapping as getValidator, but checked against
            // ValidateErrorHandler.
            Class<?> errorHandlerClass = Class.forName(classPath);
            Object errorHandlerInstance = errorHandlerClass.newInstance();

            if (!(errorHandlerInstance instanceof ValidateErrorHandler)) {
                throw new ValidateException("The " + LogUtils.cleanLog(classPath)
                    + " should implement ValidateErrorHandler interface.");
            }
            return (ValidateErrorHandler) errorHandlerInstance;
        } catch (ClassNotFoundException e) {
            throw new ValidateException("Class not found: " + LogUtils.cleanLog(classPath) + ".", e);
        } catch (InstantiationException e) {
            throw new ValidateException("Instantiation class fail, class path: "
                + LogUtils.cleanLog(classPath) + ".", e);
        } catch (IllegalAccessException e) {
            throw new ValidateException("IllegalAccess to class: " + LogUtils.cleanLog(classPath) + ".", e);
        }
    }

    /**
     * 获取参数名设置接口实例
     *
     * @param classPath 实现类路径
     * @return ParameterSetNameInterface 实例
     * @throws ValidateException 验证异常
     */
    public static ParameterSetNameInterface getParameterSetNameInterface(String classPath) throws ValidateException {
        try {
            // Same again for ParameterSetNameInterface; a class implementing several of these
            // interfaces can be loaded through each method and gets a separate instance every
            // time.
            Class<?> paramSetNameClass = Class.forName(classPath);
            Object paramSetNameInstance = paramSetNameClass.newInstance();

            if (!(paramSetNameInstance instanceof ParameterSetNameInterface)) {
                throw new ValidateException("The " + LogUtils.cleanLog(classPath)
                    + " should implement ParameterSetNameInterface interface.");
            }
            return (ParameterSetNameInterface) paramSetNameInstance;
        } catch (ClassNotFoundException e) {
            throw new ValidateException("Class not found: " + LogUtils.cleanLog(classPath) + ".", e);
        } catch (InstantiationException e) {
            throw new ValidateException("Instantiation class fail, class path: "
                + LogUtils.cleanLog(classPath) + ".", e);
        } catch (IllegalAccessException e) {
            throw new ValidateException("IllegalAccess to class: " + LogUtils.cleanLog(classPath) + ".", e);
        }
    }
}
