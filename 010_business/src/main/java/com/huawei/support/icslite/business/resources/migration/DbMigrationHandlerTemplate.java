/*
 * Base for handlers that each copy one table from the old backup database into the new one. The
 * constructor opens a connection to the old database. The final doMigration then runs three steps
 * in order. First the subclass's readOldData fills oldDataSize and the paged query stmt. Then
 * deleteNew empties the new table, and migrationOldData passes each page of rows to saveOldData.
 * migrationOldData closes stmt and connection on every path it takes.
 */
package com.huawei.support.icslite.business.resources.migration;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.db.dbconfig.DbConnectionUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

import org.springframework.jdbc.support.JdbcUtils;

/**
 * 数据迁移模板类，实现公共方法，避免重复编码。
 */
public abstract class DbMigrationHandlerTemplate extends MigrationService<ResultSet> {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(DbMigrationHandlerTemplate.class);

    /**
     * 每页查询数据条数。
     */
    protected static final int DB_PER_PAGE_NUMBER = 200;


    /**
     * 老数据库用户名。
     */
    protected static final String OLD_DB_USER_NAME = "ICSLITEPUBLIC";

    /**
     * 老数据文件路径，即数据库存放路径。
     */
    protected static final String OLD_DB_PATH =
            IcsCommonServiceHandler.getInstance().getAppRootDir() + File.separator + "backup" +
                    File.separator;

    /**
     * 数据库连接对象。
     */
    protected Connection connection;

    /**
     * 原始数据总条数。
     */
    protected int oldDataSize;

    /**
     * 当前数据库操作对象。
     */
    protected PreparedStatement stmt;

    /**
     * When above zero, it replaces the running offset as the first parameter of stmt.
     */
    protected int id = 0;

    /**
     * 初始化参数。
     */
    public DbMigrationHandlerTemplate() {
        // If this yields null, doMigration only logs and returns without touching either database.
        this.connection = DbConnectionUtil.buildConnection(OLD_DB_USER_NAME, OLD_DB_PATH);
    }

    /**
     * 处理数据迁移。
     */
    @Override
    public final void doMigration() {
        if (Objects.isNull(connection)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Old database connection is null.");
            return;
        }

        // 读取原数据库数据。
        readOldData();

        // 若原数据库数据量不为空，则删除新的数据库中的数据。
        deleteData();

        // 原数据库数据量不为空，则迁移至新的数据库。
        migrationOldData();
    }

    /**
     * 处理删除迁移前数据操作。
     */
    protected void deleteData() {
        // Nothing is deleted when the old table is empty or its query was not prepared, so the new
        // table keeps its rows.
        if (oldDataSize <= 0 || stmt == null) {
            return;
        }

        CodeCCUtils.INSTANCE.infoLog(log,
                "Before migration, need to delete data of new table.");
        deleteNew();
    }

    /**
     * 处理数据转移操作。
     *
     * @return true 转移成功 false 转移失败
     */
    @Override
    public boolean migrationOldData() {
        // Same guard as deleteData. The statement and connection are closed here because no later
        // step closes them.
        if (oldDataSize <= 0 || stmt == null) {
            JdbcUtils.closeStatement(stmt);
            JdbcUtils.closeConnection(connection);
            return false;
        }

        int minIndex = 0;
        boolean isSaved = true;
        ResultSet rs = null;
        long startTime = System.currentTimeMillis();
        CodeCCUtils.INSTANCE.infoLog(log,
                "{0} start migration task",
                this.getClass().getSimpleName());
        try {
            // Pages by offset. With oldDataSize 450 the offsets are 0, 200 and 400, each fetching
            // up to 200 rows, and the loop ends when minIndex reaches 600.
            while (oldDataSize - minIndex > 0) {
                // id 大于0时，从 id 开始查询
                int startIndex = minIndex;
                if (this.id > 0) {
                    startIndex = this.id;
                }
                // Parameter 1 is the row offset and parameter 2 the page size, matching the OFFSET
                // ? ROWS FETCH NEXT ? ROWS ONLY placeholders of the certificate query.
                stmt.setInt(1, startIndex);
                stmt.setInt(2, DB_PER_PAGE_NUMBER);
                try {
                    rs = stmt.executeQuery();
                    // A failed page is recorded, but the loop goes on to the remaining pages. The
                    // method then returns false.
                    if (!saveOldData(rs)) {
                        CodeCCUtils.INSTANCE.errorLog(log, "Save old data error.");
                        isSaved = false;
                    }
                } finally {
                    JdbcUtils.closeResultSet(rs);
                }

                minIndex += DB_PER_PAGE_NUMBER;
            }
        } catch (SQLException e) {
            // A SQLException ends the run at once. Pages already saved stay in the new table, and
            // the finally block still closes the resources.
            CodeCCUtils.INSTANCE.errorLog(log, "MigrateOldData error.");
            return false;
        } finally {
            JdbcUtils.closeStatement(stmt);
            JdbcUtils.closeConnection(connection);
        }
        if (!isSaved) {
            return false;
        }
        CodeCCUtils.INSTANCE.infoLog(log,
                "{0} end migration success,"
                        + "old data size: {1} spend time is {2} ms.",
                this.getClass().getSimpleName(),
                oldDataSize,
                (System.currentTimeMillis() - startTime));

        return true;
    }

    /**
     * 读取原始数据的总条数。
     *
     * @param tableName 原始数据所在表名称
     * @param statement 查询总条数的语句
     * @return 原始数据总条数
     */
    protected int readOldDataSize(String tableName, PreparedStatement statement) {
        int totalRow = 0;
        // Keeps the value from the last row of the column totalRow, which the count query must
        // alias. On a SQL error the result is 0, which makes the later steps skip the table. The
        // passed statement is closed here.
        try (ResultSet rs = statement.executeQuery()) {
            while (rs.next()) {
                totalRow = rs.getInt("totalRow");
            }
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log,
                    "Select {0} table data size error.",
                    tableName);
        } finally {
            JdbcUtils.closeStatement(statement);
        }
        return totalRow;
    }

    /**
     * 删除新数据库迁移前的数据。
     */
    protected abstract void deleteNew();

    /**
     * 存储原始数据至新数据库。
     *
     * @param rs 原始数据
     * @return true -- 成功，false -- 失败
     */
    protected abstract boolean saveOldData(ResultSet rs);

}
