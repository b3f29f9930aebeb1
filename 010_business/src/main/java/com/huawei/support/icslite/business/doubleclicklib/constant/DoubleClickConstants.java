package com.huawei.support.icslite.business.doubleclicklib.constant;

/**
 * 文件关联软件常量类
 *
 */
public interface DoubleClickConstants {

    // 合规的hdx库标识
    String COMPLIANT_LIB_CODE = "0";

    // 不合规的hdx库标识
    String NON_COMPLIANT_HDX_LIB_CODE = "1";

    // 不合规的ics库标识
    String NON_COMPLIANT_ICS_LIB_CODE = "2";

    // 仅处理hdx补丁
    String PATCH_HDX_LIB_CODE = "3";

    // 路径过长
    String PATH_TOO_LONG_CODE = "4";
}
