/*
 * Shared keys, file names and status codes for the upgrade flow. The handler reports download
 * results with the state codes and fills its version-comparison map under the flag and version
 * keys.
 */
package com.huawei.support.icslite.upgrade.constant;

import java.io.File;

/**
 * UpgradeAtomConstants
 *
 */
public interface UpgradeAtomConstants {
    /**
     * 本地升级器文件
     */
    String APP_UPGRADER_PATH = "liteUpgrader.json";
    /**
     * 服务器同步的升级器文件
     */
    String SERVER_UPGRADER_PATH = "liteUpgraderBak.json";

    /**
     * 客户端更新临时文件存放目录
     */
    String APP_UPGRADE_TEMP_DIR = File.separator + "temp";

    /**
     * Built from File.separator, so it reads \temp\ICSLite\jre on Windows and /temp/ICSLite/jre
     * elsewhere.
     */
    String SERVER_JRE_DIR =
        File.separator + "temp" + File.separator + "ICSLite" + File.separator + "jre";

    /**
     * isChanged
     */
    String VERSION_CHANGHED_FLAG = "isChanged";

    /**
     * icsliteIsChanged sets this key to true only when the app version appears in the
     * comma-separated low-version list.
     */
    String LOW_VERSION_FLAG = "isLowVersion";

    /**
     * appVersion
     */
    String VERSION_APP_NUM = "appVersion";

    /**
     * seedVersion
     */
    String VERSION_SERVER_NUM = "seedVersion";

    /**
     * Returned by both download methods of the handler when the file is written.
     */
    String UPGRADE_STATE_SUCCESS = "20";


    /**
     * Returned by both download methods when the download or the write fails.
     */
    String UPGRADE_STATE_FAILED = "40";

    String UPGRADE_STATE_SPACE_UNENOUGH = "46";


}
