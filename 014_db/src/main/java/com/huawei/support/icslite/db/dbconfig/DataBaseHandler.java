/*
 * Manages the lifecycle of the embedded Derby database that sits behind a MyBatis session factory.
 * initDb points the Derby error log at the platform log folder and locates the encrypted
 * dataBaseInfo.txt file. On a version update it backs up and removes an unmigrated old database,
 * then builds the session factory. The credential getters later decrypt that file into JSON and
 * read one key each, so initDb must run first. isNormalDb checks that the database folder exists
 * and that a connection answers, backupNormalDb makes an online copy only when that check passes,
 * and recoverDb shuts the database down and replaces its folder with the backup copy when one
 * exists.
 */
package com.huawei.support.icslite.db.dbconfig;

import com.alibaba.fastjson.JSONObject;
import com.huawei.support.ics.common.adapter.encryption.service.impl.KmcDataSecurityHandler;
import com.huawei.support.icscbb.log.common.constant.OperationLogConstants;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.SqlSessionFactorySingleton;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.common.constant.ConfigKeyConstants;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.db.constant.DbConstants;

import java.io.File;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.exceptions.PersistenceException;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;

/**
 * data base handler
 */
public class DataBaseHandler implements DbConstants {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(DataBaseHandler.class);

    /**
     * Holder idiom: the JVM initializes this nested class, and so creates the single instance,
     * only on the first getInstance call, and class initialization runs at most once even with
     * concurrent callers.
     */
    private static class DataBaseHandlerHolder {
        private static final DataBaseHandler INSTANCE = new DataBaseHandler();
    }

    /**
     * Set only by initDb and dereferenced without a null check by getDataFromDataBaseInfoFile, so
     * getUserName, getPassword and getBootPassword need initDb to have run first.
     */
    private File dataBaseInfoFile;

    public static DataBaseHandler getInstance() {
        return DataBaseHandlerHolder.INSTANCE;
    }

    /**
     * The Derby log property is set first, ahead of any database use in this method.
     *
     * @param isVersionUpdate whether the software version differs from the one the tables were built for
     */
    public void initDb(boolean isVersionUpdate) {
        setDerbyLogFilePath();
        // No separator is inserted after the program data path, so that path has to end with one;
        // for example "/data/" and a SYSTEM_LANG value of "en" give "/data/en/dataBaseInfo.txt".
        dataBaseInfoFile = FileUtils.getFile(IcsCommonServiceHandler.getInstance().getSysProgramDataPath()
                + ConfigServiceHandler.getInstance().get(ConfigKeyConstants.SYSTEM_LANG) + File.separator
                + DATA_BASE_INFO_FILE);
        String migrated = ConfigServiceHandler.getInstance()
            .getFromFile(ConfigKeyConstants.SYSTEM_OLD_DERBY_DATA_MIGRATED);

        // On a version update whose old data is not migrated yet (the flag must be exactly "true"),
        // an existing database is backed up and deleted before the session factory is built, so
        // MigrationBroker can copy the backup into the new tables.
        if (isVersionUpdate && !StringUtils.equals("true", migrated) && FileUtils.getFile(DERBY_DB_PATH).exists()) {
            deleteDb();
        }
        // The configuration opens the database in the folder passed last, which must be the one
        // DERBY_DB_PATH names.
        SqlSessionFactorySingleton.INSTANCE.buildSqlSessionFactory("spring/mybatis_config.xml", "", "", "",
                IcsCommonServiceHandler.getInstance().getAppRootDir() + File.separator);
    }

    /**
     * Builds the folder from the IcsLogDir environment value plus applog/dblog, creates it and an
     * empty derby.log when they are missing, and points Derby at that file. createNewFile also
     * gives false when the file already exists, so that logging branch is taken on later starts as
     * well. None of these failures stops the method.
     */
    private void setDerbyLogFilePath() {
        String dirPath = ICS_LOG_DIR + DB_LOG_DIR_PATH;
        String filePath = dirPath + File.separator + "derby.log";
        File file = FileUtils.getFile(dirPath);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "create db log dir fail");
            }
        }
        File logFile = FileUtils.getFile(filePath);
        try {
            if (!logFile.createNewFile()) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "create db log file fail");
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "create db log file fail", e);
        }
        // Set even when creating the folder or the file failed.
        System.setProperty("derby.stream.error.file", filePath);
    }

    public String getUserName() {
        return this.getDataFromDataBaseInfoFile("dbUserName");
    }

    public String getPassword() {
        CodeCCUtils.INSTANCE.infoLog(LOG, "application prepare to link db file");
        return this.getDataFromDataBaseInfoFile("dbPassword");
    }

    public String getBootPassword() {
        return this.getDataFromDataBaseInfoFile("bootPassword");
    }

    /**
     * Reads and decrypts the whole file on every call, with no caching, then parses it as JSON and
     * returns the value of the given key. A missing or empty file, an empty decryption result, a
     * null parse result or an IOException each give an empty string, while a key absent from the
     * JSON gives null from getString.
     */
    private String getDataFromDataBaseInfoFile(String key) {
        if (!dataBaseInfoFile.exists()) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "dataBaseInfo not exits");
            return StringUtils.EMPTY;
        }
        try {
            byte[] bytes = FileUtils.readFileToByteArray(dataBaseInfoFile);
            if (ArrayUtils.isEmpty(bytes)) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "read database info is empty");
                return StringUtils.EMPTY;
            }
            String decrpy = KmcDataSecurityHandler.getInstance().decrpy(DATABASE_DOMAIN_KEY_ID, bytes);
            if (StringUtils.isEmpty(decrpy)) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "decrpy database info fail");
                return StringUtils.EMPTY;
            }
            JSONObject jsonObject = JSONObject.parseObject(decrpy);
            if (jsonObject == null) {
                CodeCCUtils.INSTANCE.infoLog(LOG, "jsonObject is null");
                return StringUtils.EMPTY;
            }
            return jsonObject.getString(key);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "get dataBaseInfo fail", e);
            return StringUtils.EMPTY;
        }
    }

    /**
     * Returns false without opening a session when the database folder is missing. Otherwise it
     * opens a session from the shared factory and asks its connection to answer within
     * CONNECTION_DB_TIME_OUT, which is one second. Try-with-resources closes the session, and any
     * failure while opening it counts as not valid.
     */
    public boolean isNormalDb() {
        String dbPath = IcsCommonServiceHandler.getInstance().getAppRootDir() + File.separator + DERBY_DB_NAME;
        File dbfile = FileUtils.getFile(dbPath);
        if (!dbfile.exists()) {
            return false;
        }
        boolean isValid = false;
        SqlSessionFactory sqlSessionFactory = SqlSessionFactorySingleton.INSTANCE.getSqlSessionFactory();
        try (SqlSession sqlSession = sqlSessionFactory.openSession()) {
            Connection connection = sqlSession.getConnection();
            isValid = connection.isValid(CONNECTION_DB_TIME_OUT);
        } catch (PersistenceException | SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "connection db is error", e);
            // 与数据库连接断开
            return isValid;
        }
        if (!isValid) {

            CodeCCUtils.INSTANCE.errorLog(LOG, "sqlSession.getConnection() is ok,but connection db is error");
        }
        return isValid;
    }

    /**
     * 数据库备份和删除
     */
    public void deleteDb() {
        // 如果数据库不存在则不做处理
        File dbfile = FileUtils.getFile(DERBY_DB_PATH);
        if (!dbfile.exists()) {
            return;
        }
        // 创建备份目录，并将数据库备份到备份目录中
        if (!isBackupDb(dbfile)) {
            // The database is deleted only after a complete copy exists in the backup folder; when
            // copying fails, the method returns here and the database stays in place.
            return;
        }
        try {
            // 删除数据库文件
            FileUtils.deleteDirectory(dbfile);
            OperationLogUtils.INSTANCE.successOperationLog(OperationLogConstants.OPERATION_DELETE, MODULE,
                    String.format(Locale.ENGLISH, "the %s had backuped then deleted successfully", DERBY_DB_NAME));
        } catch (IOException e) {
            // A failed delete is only logged, and the copy made by isBackupDb remains.
            OperationLogUtils.INSTANCE.failOperationLog(OperationLogConstants.OPERATION_DELETE, MODULE,
                    String.format(Locale.ENGLISH, "the %s delete fail", DERBY_DB_NAME), e);
        }
    }

    /**
     * 数据库正常时，在线备份到backup文件夹（backup/icslitedb）
     */
    public void backupNormalDb() {
        // An online backup needs a working connection, so it is skipped whenever isNormalDb
        // reports false, including when the database folder is missing.
        if (!isNormalDb()) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "The icslitedb is abnormal, skip the backup.");
            return;
        }
        String backupPath =
                IcsCommonServiceHandler.getInstance().getAppRootDir() + File.separator + BACKUP_DICTORY_NAME;
        // Derby copies the open database consistently; a former backup is replaced only once the
        // new copy is complete.
        try (SqlSession sqlSession = SqlSessionFactorySingleton.INSTANCE.getSqlSessionFactory().openSession();
             CallableStatement statement = sqlSession.getConnection()
                     .prepareCall("CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)")) {
            // SYSCS_BACKUP_DATABASE writes the copy into a folder named after the database under
            // this directory. That gives BACKUP_PATH, the folder recoverDb restores from.
            statement.setString(1, backupPath);
            statement.execute();
            OperationLogUtils.INSTANCE.successOperationLog(OperationLogConstants.OPERATION_CREATE, MODULE,
                "the icslitedb backup successfully");
        } catch (PersistenceException | SQLException e) {
            OperationLogUtils.INSTANCE.failOperationLog(OperationLogConstants.OPERATION_CREATE, MODULE,
                "the icslitedb backup fail", e);
        }
    }

    /**
     * 数据库异常时，关闭数据库并删除，有备份时用backup中的备份恢复
     */
    public void recoverDb() {
        // Shutting the embedded database down first releases its files so that the folder can be
        // deleted. The database folder is then removed and rebuilt from BACKUP_PATH only when that
        // copy exists; without a backup, no database folder is left behind.
        try {
            DriverManager.getConnection("jdbc:derby:" + DERBY_DB_PATH + ";shutdown=true").close();
        } catch (SQLException e) {
            // Derby reports a completed shutdown, or a database that was never booted, as an exception.
            CodeCCUtils.INSTANCE.infoLog(LOG, "shutdown icslitedb: {0}", e.getSQLState());
        }
        File dbFile = FileUtils.getFile(DERBY_DB_PATH);
        File backupDbFile = FileUtils.getFile(BACKUP_PATH);
        try {
            // deleteDirectory returns without error when the folder is already absent.
            FileUtils.deleteDirectory(dbFile);
            if (backupDbFile.exists()) {
                FileUtils.copyDirectory(backupDbFile, dbFile);
            }
            OperationLogUtils.INSTANCE.successOperationLog("RECOVER", MODULE,
                    String.format(Locale.ENGLISH, "the %s recovered, backup used: %s", DERBY_DB_NAME,
                            backupDbFile.exists()));
        } catch (IOException e) {
            OperationLogUtils.INSTANCE.failOperationLog("RECOVER", MODULE,
                    String.format(Locale.ENGLISH, "the %s recover fail", DERBY_DB_NAME), e);
        }
    }

    /**
     * 将数据库备份到backup文件夹
     *
     * @param dbfile 数据库文件
     * @return true 备份成功
     */
    private boolean isBackupDb(File dbfile) {
        // Empties the backup folder but keeps the folder itself, then copies the whole database
        // folder into backup/icslitedb, creating it as needed. The former backup is gone before
        // the new copy starts, so a copy that fails partway leaves the backup folder without a
        // complete copy. Any IOException gives false.
        String backupPath =
                IcsCommonServiceHandler.getInstance().getAppRootDir() + File.separator + BACKUP_DICTORY_NAME;
        // 初始化备份目录
        File backupFile = FileUtils.getFile(backupPath);
        String backupDbName = "";
        try {
            if (backupFile.exists()) {
                OperationLogUtils.INSTANCE.successOperationLog(OperationLogConstants.OPERATION_DELETE, MODULE,
                        "statrt to delete the before backup isclitedb");
                FileUtils.cleanDirectory(backupFile);
                OperationLogUtils.INSTANCE.successOperationLog(OperationLogConstants.OPERATION_DELETE, MODULE,
                        "the before backup isclitedb had deleted successfully");
            }
            String backupDbPath = backupPath + File.separator + DERBY_DB_NAME;
            File backupDbFile = FileUtils.getFile(backupDbPath);
            OperationLogUtils.INSTANCE.successOperationLog(OperationLogConstants.OPERATION_CREATE, MODULE,
                "statrt to backup the isclitedb");
            FileUtils.copyDirectory(dbfile, backupDbFile);
            OperationLogUtils.INSTANCE.successOperationLog(OperationLogConstants.OPERATION_CREATE, MODULE,
                    String.format(Locale.ENGLISH, ("the %s isclitedb backup successfully"), backupDbName));
            return true;
        } catch (IOException e) {
            OperationLogUtils.INSTANCE.failOperationLog(OperationLogConstants.OPERATION_CREATE, MODULE,
                    String.format(Locale.ENGLISH, ("the %s isclitedb backup fail"), backupDbName), e);
            return false;
        }
    }

}
