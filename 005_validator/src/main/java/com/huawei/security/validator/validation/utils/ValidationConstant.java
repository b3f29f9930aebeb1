package com.huawei.security.validator.validation.utils;

/**
 * Description: The constants used in this component <br>
 *
 */
public class ValidationConstant {
    /**
     * Properties file name
     */
    public static final String RESOURCE_FILE_NAME = "wsf-validation.properties";

    /**
     * whether use wsf validation component <br>
     */
    public static final String WSF_VALIDATION_SWITCH = "wsf.validation.switch";

    /**
     * whether use wsf validation component exception handler <br>
     */
    public static final String WSF_VALIDATION_EXCEPTION_SWITCH = "wsf.validation.exception.switch";

    /**
     * request mapping whitelist <br>
     */
    public static final String WSF_VALIDATION_REQUEST_MAPPING_WHITELIST = "wsf.validation.request.mapping.whitelist";

    /**
     * pojo whitelist <br>
     */
    public static final String WSF_VALIDATION_POJO_WHITELIST = "wsf.validation.pojo.whitelist";

    /**
     * controller whitelist <br>
     */
    public static final String WSF_VALIDATION_CONTROLLER_WHITELIST = "wsf.validation.controller.whitelist";

    /**
     * classpath of the wsf validation checker <br>
     */
    public static final String WSF_VALIDATION_CHECKER_CLASSPATH = "wsf.validation.checker.classpath";

    /**
     * Key, not value, under which the separator for the whitelist entries is configured in the
     * properties file. Like the other keys here, changing this string stops existing property
     * files from being found under it, so they silently fall back to whatever default applies.
     */
    public static final String WSF_VALIDATION_WHITELIST_SEPARATOR = "wsf.validation.whitelist.separator";

    /**
     * key is correct
     */
    public static final String TRUE = "true";

    /**
     * key is uncorrect
     */
    public static final String FALSE = "false";

}
