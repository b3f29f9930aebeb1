/*
 * Holds the reserved keys under which the JSON walk stores its control data (depth, parameter
 * lists, results) in dataMap, next to the real parameters, plus one process-wide check-result
 * flag. Each key ends in #@#, the value of JSON_SPLIT_STR.
 */
package com.huawei.security.validator.util;

/**
 * Json相关的一些常量配置.
 *
 */
public class JsonConstant {
    /**
     * 描述:Json请求的需要检查参数列表.
     *
     */
    public static final String NEED_CHECK_PARAM_FORM_VALUE = "needCheckParamFormValue#@#";

    /**
     * 描述:Json请求的需要检查参数列表.
     *
     */
    public static final String NEED_CHECK_PARAM = "needCheckParam#@#";

    /**
     * 描述:Json请求的不需要检查参数列表.
     *
     */
    public static final String NO_NEED_CHECK_PARAM = "noNeedCheckParam#@#";

    /**
     * 描述:Json请求的当前深度属性值列表.
     *
     */
    public static final String DEEP_INDEX = "deepIndex#@#";

    /**
     * 描述:Json请求的检查结果列表.
     *
     */
    public static final String CHECK_RESULT = "checkResult#@#";

    /**
     * 描述:Json当前map中属性值列表.
     *
     */
    public static final String NEED_CHECK_PARAM_FORM_OBJ = "needCheckParamFormObj#@#";

    /**
     * 描述:Json属性间拼接串.
     *
     */
    public static final String JSON_SPLIT_STR = "#@#";

    /**
     * 描述:验证结果.
     *
     */
    private static boolean checkRes = false;

    /**
     * 描述:获取验证结果.
     *
     * @return true, if is check res
     */
    public static boolean isCheckRes() {
        // checkRes is a single static field shared by all callers, read and written here without
        // synchronization.
        return checkRes;
    }

    /**
     * 描述:设置验证结果.
     *
     * @param checkRes the new check res
     */
    public static void setCheckRes(boolean checkRes) {
        JsonConstant.checkRes = checkRes;
    }
}
