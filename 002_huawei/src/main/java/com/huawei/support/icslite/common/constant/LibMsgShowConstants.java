package com.huawei.support.icslite.common.constant;

/**
 * Description: 版本信息通用常量配置.
 *
 */
public interface LibMsgShowConstants {

    /**
     * 下划线标志
     */
    String KEY_POINT = "_";

    /**
     * 左括号标志
     */
    String LEFT_BRACKET = "(";

    /**
     * 右括号标志
     */
    String RIGHT_BRACKET = ")";
}
