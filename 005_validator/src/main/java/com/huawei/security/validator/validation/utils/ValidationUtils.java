package com.huawei.security.validator.validation.utils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.huawei.security.validator.validation.annotation.WsfNoConstraintParam;

import jakarta.validation.Constraint;
import jakarta.validation.Valid;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Parameter;

import org.springframework.validation.annotation.Validated;

/**
 * Description: validation utils <br>
 *
 */
public class ValidationUtils {

    /**
     * detect class contain @Validated annotation or not <br>
     *
     * @param clazz class to check
     * @return true/false
     * @see Validated
     */
    public static boolean hasValidatedOnClass(Class<?> clazz) {
        // getAnnotations includes superclass annotations only for annotation types marked
        // @Inherited; otherwise only annotations declared on this class are seen.
        Annotation[] annotations = clazz.getAnnotations();
        for (Annotation annotation : annotations) {
            if (annotation instanceof Validated) {
                return true;
            }
        }
        return false;
    }

    /**
     * detect parameter contain ConstraintAnnotation or not <br>
     *
     * @param annotations annotations to check
     * @return true/false
     */
    public static boolean hasConstraintAnnotation(Annotation[] annotations) {
        // Stops at the first constraint found; an empty array yields false.
        for (Annotation annotation : annotations) {
            if (isConstraintAnnotation(annotation)) {
                return true;
            }
        }
        return false;
    }

    /**
     * detect parameter contain @Validated or @Valid annotation or not <br>
     *
     * @param annotations annotations to check
     * @return true/false
     */
    public static boolean hasValidOrValidatedAnnotation(Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            // Either the Jakarta @Valid or Spring's @Validated counts. Meta-annotations are not
            // followed, so a custom annotation that merely carries one of them is not detected.
            if (annotation instanceof Valid || annotation instanceof Validated) {
                return true;
            }
        }
        return false;
    }

    /**
     * detect parameter contain @Valid annotation or not <br>
     *
     * @param annotations annotations to check
     * @return true/false
     * @see Valid
     */
    public static boolean hasValidAnnotation(Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            if (annotation instanceof Valid) {
                return true;
            }
        }
        return false;
    }

    /**
     * detect parameter contain @WsfNoConstraintParam annotation or not <br>
     *
     * @param annotations annotations to check
     * @return true/false
     * @see WsfNoConstraintParam
     */
    public static boolean hasWsfNoConstraintParam(Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            if (annotation instanceof WsfNoConstraintParam) {
                return true;
            }
        }
        return false;
    }

    /**
     * detect the type of parameter is whether come from JDK <br>
     *
     * @param parameter middleware
     * @return true/false
     */
    public static boolean isJdkParameter(Parameter parameter) {
        // Only bootstrap-loaded types such as String, Integer and primitives have a null loader.
        // JDK classes loaded by the platform loader on Java 9 and later return false here.
        final ClassLoader classLoader = parameter.getType().getClassLoader();
        return classLoader == null;
    }

    /**
     * detect the annotation is a constraint annotation or not <br>
     *
     * @param annotation annotation to check
     * @return true/false
     */
    public static boolean isConstraintAnnotation(final Annotation annotation) {
        // A null annotation counts as not being a constraint.
        return annotation != null && isConstraintClass(annotation.annotationType());
    }

    private static boolean isConstraintClass(final Class<?> clazz) {
        // Only a @Constraint placed directly on the annotation type counts; a null class yields
        // false.
        return clazz != null && clazz.getAnnotation(Constraint.class) != null;
    }

    /**
     * detect the field contain jackson ignore annotation or not <br>
     *
     * @param field field to check
     * @return true/false
     */
    public static boolean hasJsonIgnore(final Field field) {
        // Sees only annotations on the field itself; a @JsonIgnore on the getter or setter is not
        // detected.
        Annotation[] annotations = field.getAnnotations();
        for (Annotation annotation : annotations) {
            if (annotation instanceof JsonIgnore) {
                return true;
            }
        }
        return false;
    }
}
