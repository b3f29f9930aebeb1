package com.huawei.support.icslite.business.preferences.constant;

import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.service.impl.CustomizeConfigServiceHandler;

import java.io.File;

/**
 * CRL发布参数，用于检查CRL更新功能
 */
public interface CrlUpgradeConstants {
    /**
     * CRL发布网站地址的配置项
     */
    String CRL_DOWNLOAD_URL = "crlUrl.v2";

    /**
     * 本地CRL版本号
     */
    String CRL_VERSION = "crlVersion";

    /**
     * 下载下来的crl压缩包
     */
    String CRL_ZIP_NAME = "libsign.zip";

    /**
     * 下载的crl签名文件
     */
    String SIGNATURE = "signature";

    /**
     * 下载的crl子目录
     */
    String LIBSIGN = "libsign";

    /**
     * crl文件名称
     */
    String CRL_NAME = "libsign_crls.crl";

    /**
     * 默认CRL文件路径
     */
    String DEFAULT_CRL_PATH = IcsCommonServiceHandler.getInstance()
        .getComponentFilePath("conf", LIBSIGN);

    /**
     * 默认路径下的CRL文件
     */
    String DEFAULT_CRL_FILE = DEFAULT_CRL_PATH + File.separator + CRL_NAME;

    /**
     * CRl文件存放路径
     */
    String SYS_CRL_STORE_PATH = IcsCommonServiceHandler.getInstance().getComponentFilePath("userdata",
        SIGNATURE);

    /**
     * CRL文件
     */
    String SYS_CRL_FILE = SYS_CRL_STORE_PATH + File.separator + CRL_NAME;

    /**
     * 用户CRL文件存放路径
     */
    String USER_CRL_STORE_PATH = IcsCommonServiceHandler.getInstance()
        .getComponentFilePath("userdata", SIGNATURE + File.separator + "user");

    /**
     * 用户CRL文件
     */
    String USER_CRL_FILE = USER_CRL_STORE_PATH + File.separator + CRL_NAME;

    /**
     * 用户CRL文件的相对路径
     */
    String CRL_NOTROOT_PATH = "userdata" + File.separator + SIGNATURE + File.separator + "user"
        + File.separator + CRL_NAME;

    /**
     * CRL自动下载的路径
     */
    String AUTO_DOWNLOAD_PATH = IcsCommonServiceHandler.getInstance()
        .getComponentFilePath("userdata", "temp"
            + File.separator + "download" + File.separator + "crl");

    /**
     * CRL自动下载的解压缩路径
     */
    String CRL_UNZIP_PATH = IcsCommonServiceHandler.getInstance().getDefaultDownloadPath(
        CustomizeConfigServiceHandler.getInstance().getAppName());

    /**
     * CRL自动下载的路径的压缩包路径
     */
    String AUTO_DOWNLOAD_ZIP = AUTO_DOWNLOAD_PATH + File.separator + CRL_ZIP_NAME;

    /**
     * CRL自动下载的路径压缩包.crl路径
     */
    String AUTO_DOWNLOAD_FILE = CRL_UNZIP_PATH + File.separator + CRL_NAME;
}
