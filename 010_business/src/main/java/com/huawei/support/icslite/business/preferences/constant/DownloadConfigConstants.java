package com.huawei.support.icslite.business.preferences.constant;

import com.huawei.support.icslite.common.constant.CommonConstants;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;

/**
 * 下载控制参数
 */
public interface DownloadConfigConstants {
    /**
     * 默认最大并发下载数
     */
    String MAX_CONCURRENT_DOWNLOAD_NUMS = "5";

    /**
     * 下载路径设置的根节点
     */
    String DIR_SETTINGS_FILE_ROOT = "config";

    /**
     * path的节点
     */
    String TAG_PATH = "path";

    /**
     * 路径id
     */
    String ATTRIBUTE_ID = "id";

    /**
     * 路径类型： 默认类型1 备份类型 2
     */
    String ATTRIBUTE_TYPE = "type";

    /**
     * 下载路径
     */
    String ATTRIBUTE_VALUE = "value";

    /**
     * 备份下载路径信息
     */
    String BACKUP_DIR_SETTING_FILE_PATH = IcsCommonServiceHandler.getInstance()
        .getAppRootDir() + CommonConstants.APP_BACKUP_DOWNLOAD_DIR_SETTING;

    /**
     * 单位KB
     */
    int KB = 1024;

    /**
     * 默认类型
     */
    String DEFAULT_TYPE = "1";

    /**
     * 备份默认路径
     */
    String BACKUP_TYPE = "2";

    /**
     * 下载路径保存格式不正确
     */
    String DOWNLOAD_SAVE_ERROR_CODE_FORMAT = "30001";

    /**
     * 下载路径保存IO失败
     */
    String DOWNLOAD_SAVE_ERROR_CODE_IO = "30002";

    /**
     * path最大长度校验
     */
    String MAX_PATH_LENGTH_CODE = "30003";

    /**
     * path为空
     */
    String PATH_EMPTY_CODE = "30004";

    /**
     * path重复
     */
    String PATH_REPEAT_CODE = "30005";

    /**
     * 超出最大限制
     */
    String MAX_PATH_CODE = "30006";

    /**
     * 预设路径的数量限制
     */
    int MAX_PATH_DIRS = 6;
}
