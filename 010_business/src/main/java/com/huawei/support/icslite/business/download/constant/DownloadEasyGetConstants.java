package com.huawei.support.icslite.business.download.constant;

import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;

import java.io.File;

/**
 * easyGet相关常量
 */
public interface DownloadEasyGetConstants {
    /**
     * 剩余所有校验文件
     */
    String REMAIN_ALL_VERIFY_FILES = "all";

    /**
     * 只保存P7S文件
     */
    String REMAIN_P7S_VERIFY_FILE = "p7s";

    /**
     * 只保存asc文件
     */
    String REMAIN_ASC_VERIFY_FILE = "asc";

    /**
     * 不保存校验文件
     */
    String NONE_REMAIN_VERIFY_FILES = "none";

    /**
     * 临时校验路径
     */
    String VERIFY_PATH =
            IcsCommonServiceHandler.getInstance()
                    .getComponentFilePath("userdata", "temp" + File.separator + "verify");

    /**
     * URL中的保存类型参数
     */
    String URL_SAVE_TYPE = "&saveType=";
}
