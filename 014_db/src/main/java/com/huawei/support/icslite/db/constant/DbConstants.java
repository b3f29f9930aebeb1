package com.huawei.support.icslite.db.constant;

import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;

import java.io.File;

/**
 * 常量
 *
 */
public interface DbConstants {
    /**
     * 模块名
     */
    public static final String MODULE = "icslite-db";
    /**
     * 检查连接的超时时间，单位为秒
     */
    public static final int CONNECTION_DB_TIME_OUT = 1;
    /*
     * kmc相关变量
     */
    /**
     * 数据加密密钥ID
     */
    public static final int DATABASE_DOMAIN_KEY_ID = 0;
    /**
     * 数据加密文件名
     */
    public static final String DATA_BASE_INFO_FILE = "dataBaseInfo.txt";

    /*
     * db相关变量
     */
    /**
     * 数据库名
     */
    public static final String DERBY_DB_NAME = "icslitedb";
    /**
     * 备份目录名
     */
    public static final String BACKUP_DICTORY_NAME = "backup";
    /**
     * 平台日志路径
     */
    public static final String ICS_LOG_DIR = System.getenv("IcsLogDir") + File.separator;
    /**
     * db日志路径
     */
    public static final String DB_LOG_DIR_PATH = "applog" + File.separator + "dblog";
    /**
     * 应用程序运行目录下DB路径
     */
    public static final String DERBY_DB_PATH =
            IcsCommonServiceHandler.getInstance().getAppRootDir() + File.separator + DERBY_DB_NAME;
    /**
     * 备份目录下的DB路径
     */
    public static final String BACKUP_PATH = IcsCommonServiceHandler.getInstance().getAppRootDir() + File.separator
            + BACKUP_DICTORY_NAME + File.separator + DERBY_DB_NAME;
    /**
     * DB驱动
     */
    public static final String DB_DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";
    /**
     * DB地址
     */
    public static final String DB_HISTORY_URL =
            "jdbc:derby:%s" + DERBY_DB_NAME + ";create=false;dataEncryption=true;encryptionAlgorithm=AES/OFB/NoPadding"
                    + ";encryptionKeyLength=256;bootPassword=%s";
    /**
     * 未加密DB地址，%s为DB所在目录（以分隔符结尾）
     */
    public static final String DB_URL = "jdbc:derby:%s" + DERBY_DB_NAME + ";create=false";
}
