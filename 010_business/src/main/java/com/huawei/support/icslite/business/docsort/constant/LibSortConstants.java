/*
 * Holds the rank numbers 0 to 3 and the type names for the product version kinds. The first three
 * ranks and names feed LibProductVerSortEnum, which has no constant for the OTHER rank or name.
 */
package com.huawei.support.icslite.business.docsort.constant;

/**
 * 文档排序静态变量
 *
 */
public interface LibSortConstants {

    int DOT_VERSION_ORDER = 0;

    int VRC_VERSION_ORDER = 1;

    int RCL_VERSION_ORDER = 2;

    int OTHER_VERSION_ORDER = 3;


    String DOT_VERSION_SORT_ENUM_NAME = "DOT_VERSION_SORT";

    String VRC_VERSION_SORT_ENUM_NAME = "VRC_VERSION_SORT";

    String RCL_VERSION_SORT_ENUM_NAME = "RCL_VERSION_SORT";

    String OTHER_VERSION_SORT_TYPE_NAME = "OTHER_VERSION_SORT";
}
