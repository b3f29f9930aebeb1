/*
 * Opens plain JDBC connections to an embedded Derby database outside the MyBatis session factory.
 * One overload reaches the encrypted database by putting the boot password into the URL, and the
 * other opens an unencrypted one with an empty password. Both fill the directory into a URL
 * template and hand it to getConnection, which returns null when no connection can be made.
 */
package com.huawei.support.icslite.db.dbconfig;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.db.constant.DbConstants;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Properties;

/**
 * DbConnectionUtil
 *
 */
public class DbConnectionUtil implements DbConstants {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(DbConnectionUtil.class);

    /**
     * 获取历史数据库连接
     *
     * @param user 用户名
     * @param password 密码
     * @param bootPassword 开机密码
     * @param icsDirLog 日志地址
     *
     * @return Connection
     */

    public static Connection buildConnection(String user, String password, String bootPassword, String icsDirLog) {
        // The directory comes first, so icsDirLog must end with a separator; "/old/" gives
        // "jdbc:derby:/old/icslitedb;create=false;..." with the boot password at the end. Because
        // of create=false, a missing database fails and gives null.
        String hisDbUrl = String.format(Locale.ENGLISH, DB_HISTORY_URL, icsDirLog, bootPassword);
        return getConnection(hisDbUrl, user, password);
    }

    /**
     * 获取未加密数据库连接
     *
     * @param user 用户名（即默认模式）
     * @param dbDir 数据库所在目录，以分隔符结尾
     * @return Connection，打开失败时为null
     */
    public static Connection buildConnection(String user, String dbDir) {
        return getConnection(String.format(Locale.ENGLISH, DB_URL, dbDir), user, "");
    }

    private static Connection getConnection(String hisDbUrl, String user, String password) {
        try {
            // A failed driver load is only logged, and the connection attempt still goes ahead.
            Class.forName(DB_DRIVER).newInstance();
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Load db driver failed.");
        }
        Properties connectionProperties = new Properties();
        connectionProperties.put("user", user);
        connectionProperties.put("password", password);
        Connection conn = null;
        try {
            conn = DriverManager.getConnection(hisDbUrl, connectionProperties);
            return conn;
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Get db Connection error.");
        }
        return conn;
    }
}
