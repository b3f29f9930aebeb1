/*
 * Copies the rows of one old backup-database table into the new storage, as a template that each
 * subclass fills in. doMigration runs three steps in order. First, readOldData lets the subclass
 * set oldDataSize and prepare the paged query in stmt. Then deleteData clears the target through
 * deleteNew. Last, migrationOldData pages through the old table and hands each page to
 * saveOldData. The connection opened in the constructor is closed at the end of migrationOldData,
 * so an instance serves a single run.
 */
package com.huawei.support.icslite.business.resources.kmcmigration;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.db.dbconfig.DataBaseHandler;
import com.huawei.support.icslite.db.dbconfig.DbConnectionUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

import org.springframework.jdbc.support.JdbcUtils;

public abstract class DbMigrationHandlerTemplate extends KmcMigrationService {

    private static final CommonLogger log = CommonLoggerFactory.getLogger(DbMigrationHandlerTemplate.class);

    protected static final int DB_PER_PAGE_NUMBER = 100;

    /**
     * These are read once, when the class loads, and every handler shares them to reach the old
     * database.
     */
    protected static final String OLD_DB_USER_NAME = DataBaseHandler.getInstance().getUserName();
    protected static final String OLD_DB_USER_PASSWORD = DataBaseHandler.getInstance().getPassword();
    protected static final String OLD_DB_BOOT_PASSWORD = DataBaseHandler.getInstance().getBootPassword();
    /**
     * 旧数据库备份路径
     */
    protected static final String OLD_DB_PATH = IcsCommonServiceHandler.getInstance().getAppRootDir()
            + File.separator + "backup" + File.separator;


    /**
     * stmt and oldDataSize stay unset until a subclass's readOldData fills them, and both guard
     * the delete and copy steps.
     */
    protected Connection connection;
    protected PreparedStatement stmt;
    /**
     * While this is zero, the page offset follows the running index. A value above zero replaces
     * the offset for every page.
     */
    protected int id = 0;
    protected int oldDataSize;

    protected abstract void deleteNew();

    protected abstract boolean saveOldData(ResultSet rs);

    public DbMigrationHandlerTemplate(){
        this.connection = DbConnectionUtil.buildConnection(OLD_DB_USER_NAME,OLD_DB_USER_PASSWORD,OLD_DB_BOOT_PASSWORD,OLD_DB_PATH);
    }

    /**
     * Final, so the order read, delete, copy stays fixed. A null connection ends the run before
     * anything is deleted.
     */
    @Override
    public final void doMigration() {
        if (Objects.isNull(connection)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Old database connection is null.");
            return;
        }
        readOldData();
        deleteData();
        migrationOldData();
    }

    /**
     * Skips the delete when the old table is empty or its query was not prepared, so existing
     * target data survives an empty or failed read.
     */
    protected void deleteData() {
        if (oldDataSize <= 0 || Objects.isNull(stmt)) {
            return;
        }
        deleteNew();
    }

    /**
     * Closes stmt and the connection on every path, including the early return. Returns false when
     * there was nothing to copy or a query failed.
     */
    @Override
    protected boolean migrationOldData() {
        if (oldDataSize <= 0 || Objects.isNull(stmt)) {
            JdbcUtils.closeStatement(stmt);
            JdbcUtils.closeConnection(connection);
            return false;
        }
        int index = 0;
        boolean isSaved = true;
        ResultSet rs = null;
        try {
            // For example, with oldDataSize 250, offsets 0, 100 and 200 are bound to the OFFSET
            // and FETCH parameters, and then index reaches 300 and the loop ends.
            while (oldDataSize - index > 0) {
                int offset = index;
                if (id > 0) {
                    offset = id;
                }
                stmt.setInt(1, offset);
                stmt.setInt(2, DB_PER_PAGE_NUMBER);
                try {
                    rs = stmt.executeQuery();
                    // Only an SQLException stops the paging. A false result from saveOldData does
                    // not, but the migration then reports failure.
                    if (!saveOldData(rs)) {
                        CodeCCUtils.INSTANCE.errorLog(log, "Save old data error.");
                        isSaved = false;
                    }
                } finally {
                    JdbcUtils.closeResultSet(rs);
                }
                index += DB_PER_PAGE_NUMBER;
            }
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "MigrateOldData error.");
            return false;
        } finally {
            JdbcUtils.closeStatement(stmt);
            JdbcUtils.closeConnection(connection);
        }
        return isSaved;
    }

    /**
     * Returns totalRow from the last row read, or 0 when there are no rows or the query fails. The
     * statement passed in is closed here.
     */
    protected int readOldDataSize(String tableName, PreparedStatement statement) {
        int totalRow = 0;
        try {
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    totalRow = rs.getInt("totalRow");
                }
            }
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Select {0} table data size error.", tableName);
        } finally {
            JdbcUtils.closeStatement(statement);
        }
        return totalRow;
    }
}
