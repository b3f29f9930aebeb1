/*
 * String and integer constants for library comparison and upgrade, covering result codes, keys of
 * the online query response map, progress status values, percent units and thread-pool sizes.
 */
package com.huawei.support.icslite.business.upgradelib.constant;

/**
 *  Lite模块，比对升级
 *
 */
public interface CommonUpgradeConstants {

    /**
     * 相同产品版本库 List的大小 2
     */
    int SAME_PRODUCT_VERSION_SIZE_TWO = 2;

    /**
     * Stands in when the response code is blank, so a blank code is treated as a failed query.
     */
    String RESULT_ERROR_CODE = "-1";

    /**
     * The only code sendMessage accepts as success.
     */
    String RESULT_SUCCESS_CODE = "0";

    /**
     * Key under which the online query response map carries its result code.
     */
    String NETWORK_CODE = "code";

    String NETWORK_LIB_INFO_DTOS = "libInfoDtos";

    /**
     * 升级到100%
     */
    int LOCAL_DOCS_UPGRADE_END_PERCENT = 100;

    /**
     * 没有本地库更新
     */
    String NO_LOCAL_DOCS_UPGRADE = "0";

    /**
     * 本地库完成更新
     */
    String LOCAL_DOCS_UPGRADE_FINISH = "2";

    /**
     * 本地库正在更新
     */
    String LOCAL_DOCS_UPGRADE = "1";

    /**
     * 百分数的单位
     */
    int PERCENT_UNIT = 100;

    /**
     * 下划线
     */
    String UNDER_LINE = "_";

    String ALL_LIB_PLAT_FORM_TYPE = "ALL";

    // 多线程
    /**
     * 升级lib
     */
    String THREAD_NAME_UPGRADE_LIB = "upgradeLib";

    /**
     * 核心数量
     */
    int CORE_POOL_SIZE_UPGRADE_LIB = 4;

    /**
     * 存活时间
     */
    int KEEP_ALIVE_SECONDS_UPGRADE_LIB = 600;

    /**
     * 最大数量
     */
    int MAX_POOLSIZE_UPGRADE_LIB = 4;

    /**
     * 排队数量
     */
    int QUEUE_CAPACITY_UPGRADE_LIB = 10;

}
