package com.huawei.support.icslite.business.common.constant;

import java.io.File;

/**
 * KMC 加密组件的相对路径
 */
public interface EncryptionPathConstants {
    /**
     * KMC 动态库目录，相对 web 应用目录
     */
    String WEB_INF_KMC_DLL_LIB_RELAPATH = File.separator + "WEB-INF" + File.separator + "lib";

    /**
     * 主密钥库文件，相对程序数据目录
     */
    String PRIMARY_KEY_RELPATH = File.separator + "kmc" + File.separator + "primary.ks";

    /**
     * 备密钥库文件，相对程序数据目录
     */
    String STANDBY_KEY_RELPATH = File.separator + "kmc" + File.separator + "standby.ks";

    /**
     * 密钥库备份目录，相对程序数据目录
     */
    String FILE2_PATH = File.separator + "kmc" + File.separator + "backup";
}
