/*
 * Picks and builds one shared AnnotationChecker in a static initializer when the class is first
 * loaded. The class name comes from wsf.validation.checker.classpath in wsf-validation.properties.
 * The built-in AnnotationV2Checker is used when that key is empty, or when the named class can't
 * be loaded or created, or isn't an AnnotationChecker. An IOException while reading the file
 * aborts class initialization with WSFValidationCheckException. getAnnotationChecker returns the
 * shared instance, which stays null if the fallback also fails.
 */
package com.huawei.security.validator.validation.checkconfig;

import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.Resources;
import com.huawei.security.validator.validation.exception.WSFValidationCheckException;

import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p> 功能描述 </p > 重构包扫描功能
 */
public final class AnnotationCheckerFactory {
    private static final Logger LOG = LoggerFactory.getLogger(AnnotationCheckerFactory.class);

    private static AnnotationChecker annotationChecker = null;

    private static String defaultClassPath = "com.huawei.security.validator"
        + ".validation.checkconfig.AnnotationV2Checker";

    static {
        try {
            Properties properties = Resources
                .getResourceAsProperties("wsf-validation.properties");
            String classPath = properties
                .getProperty("wsf.validation.checker.classpath");
            Class<?> clazz;
            if (!EmptyUtils.isEmpty(classPath)) {
                clazz = Class.forName(classPath);
            } else {
                LOG.info("[WSF-Validation] The classpath is empty, " + "it will use WSF annotationChecker.");
                clazz = Class.forName(defaultClassPath);
            }
            // newInstance needs an accessible no-argument constructor; its checked failures are
            // only logged, so the fallback below can still run.
            Object annotationCheckerInstance = clazz.newInstance();
            if (annotationCheckerInstance instanceof AnnotationChecker) {
                annotationChecker = (AnnotationChecker) annotationCheckerInstance;
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException ex) {
            LOG.error(ex.getMessage());
        } catch (IOException ex) {
            LOG.error("[WSF_Validation] Can not find the file : {}.",
                "wsf-validation.properties");
            throw new WSFValidationCheckException("Can not find the file :" + "wsf-validation.properties");
        }

        // Reached when the configured class failed or had the wrong type; a failure here is only
        // logged, so the checker stays null.
        if (annotationChecker == null) {
            LOG.info("[WSF-Validation] The classpath is empty, it will use WSF annotationChecker.");
            try {
                Class<?> clazz = Class.forName(defaultClassPath);
                Object annotationCheckerInstance = clazz.newInstance();
                if (annotationCheckerInstance instanceof AnnotationChecker) {
                    annotationChecker = (AnnotationChecker) annotationCheckerInstance;
                } else {
                    LOG.error("[WSF-Validation] Can't creat a new annotationChecker instance.");
                }
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
                LOG.error(ex.getMessage());
            }
        }
    }

    private AnnotationCheckerFactory() {
    }

    /**
     * getAnnotationChecker
     * @return AnnotationChecker
     */
    public static AnnotationChecker getAnnotationChecker() {
        // No further creation attempt is made after class initialization, so a null result stays
        // null.
        return AnnotationCheckerFactory.annotationChecker;
    }
}
