package com.huawei.support.icslite.upgrade.constant;

/**
 * UpgradeValueConstants
 *
 */
public interface UpgradeValueConstants {
    /**
     * 版本检查状态标识(成功)
     */
    String CHECK_STATUS_SUCCESS = "0";

    /**
     * 版本检查状态标识(失败)
     */
    String CHECK_STATUS_FAIL = "1";

    /**
     * 升级状态标识(待更新)
     */
    String UPGRADE_STATUS_TO_UPGRADE = "0";

    /**
     * 升级状态标识(更新升级器中)
     */
    String UPGRADE_STATUS_DOWNLOAD_UPGRADER = "1";

    /**
     * 升级状态标识(客户端下载中)
     */
    String UPGRADE_STATUS_DOWNLOAD_SOFTWARE = "2";

    /**
     * 升级状态标识(完整性校验中)
     */
    String UPGRADE_STATUS_VALIDATE_UPZIP = "3";

    /**
     * 升级进度默认初始值
     */
    String UPGRADE_PROGRESS_VALUE_INIT = "0";

    /**
     * 升级进度默认初始值(96 完整性校验指定完成进度)
     */
    String UPGRADE_PROGRESS_VALUE_VALIDATE = "96";

    /**
     * 升级进度默认初始值(98 升级包解压缩指定完成进度)
     */
    String UPGRADE_PROGRESS_VALUE_UNZIP = "98";

    /**
     * 升级进度默认初始值(99 更新升级器指定完成进度)
     */
    String UPGRADE_PROGRESS_VALUE_JRE_REPLACE = "99";

    /**
     * 升级进度默认初始值(100 升级完成指定完成进度)
     */
    String UPGRADE_PROGRESS_VALUE_COMPLETED = "100";

    /**
     * 更新包解压缩空间预留大小(zip包大小)(1 m)
     */
    int PREPARATE_SPACE_SIZE = 5;

    /**
     * 更新包下载成功空间大小(1 m)
     */
    int DOWNLOAD_ZIP_SIZE = 250;

}
