package com.huawei.support.icslite.business.upgradelibcommon.constant;

import java.util.regex.Pattern;

/**
 * 版本比较通用的pattern
 */
public interface PatternConstants {
    /**
     * version RCL版本  合法性校验
     */
    Pattern RCL_VERSION_PATTERN =
        Pattern.compile("^R[a-zA-Z0-9]{3}C[a-zA-Z0-9]{2}L[a-zA-Z0-9]{5}.*$", Pattern.CASE_INSENSITIVE);

    /**
     * version draft 版本合法性校验
     */
    Pattern LIB_VERSION_DRAFT_PATTERN = Pattern.compile("^Draft [A-Z]$");

    /**
     * version V版本合法性校验
     */
    Pattern LIB_VERSION_DIGITAL_PATTERN = Pattern.compile("^([0-9][1-9]|[1-9][0-9])$");

    /**
     * Dot 版本合法性校验
     */
    Pattern DOT_VERSION_PATTERN =
        Pattern.compile("^\\d{1,4}\\.\\d{1,4}(\\.[a-zA-Z0-9-]{1,14})?(\\.[a-zA-Z0-9]{1,8})?$", Pattern.CASE_INSENSITIVE);

    /**
     * VRC版本合法性校验
     */
    Pattern VRC_VERSION_PATTERN =
        Pattern.compile("^V[0-9]{3}R[0-9]{3}(C[0-9]{2}(&C[0-9]{2})*.*|[0-9a-bd-zA-BD-Z].*)?$",
            Pattern.CASE_INSENSITIVE);

    /**
     * VRC中的C版本校验
     */
    Pattern VRC_C_VERSION_PATTERN = Pattern.compile("^C\\d{2}(&C\\d{2})*$");
}
