/*
 * Moves offline download task rows from TB_ICSDOWNLOAD into the store behind
 * DownloadServiceHandler. readOldData counts the rows into oldDataSize and prepares a select paged
 * by ID into stmt. deleteNew wipes the target store. saveOldData binds each result set to TaskDo
 * beans and hands them to addMigrationTasks.
 */
package com.huawei.support.icslite.business.resources.migration;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;
import com.huawei.support.icslite.download.dto.TaskDo;
import com.huawei.support.icslite.download.service.impl.DownloadServiceHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * 离线下载数据
 *
 */
public class MigrationDownloadHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationDownloadHandler.class);

    /**
     * 查询离线下载数量sql
     */
    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_ICSDOWNLOAD";

    /**
     * 查询离线下载信息sql
     */
    private static final String QUERY_DATA_SQL = "select * from TB_ICSDOWNLOAD ORDER BY ID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    @Override
    protected void readOldData() {
        int dataCount;
        // The count statement closes when the try ends. The paged statement assigned next does
        // not, because it is kept in the stmt field.
        try (PreparedStatement statement = connection.prepareStatement(QUERY_DATA_SIZE_SQL)) {
            dataCount = readOldDataSize("TB_ICSDOWNLOAD", statement);
            // The placeholders are the offset and the page size. Binding 0 and 500 gives the first
            // 500 rows by ID, and binding 500 and 500 gives the next 500.
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
            oldDataSize = dataCount;
            CodeCCUtils.INSTANCE.infoLog(log, "MigrationDownloadHandler TB_ICSDOWNLOAD readOldData. datasize {0}", oldDataSize);
        } catch (SQLException e) {
            // A failure is only logged. oldDataSize is not assigned, and stmt is not assigned if
            // the count step threw.
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationDownloadHandler readOldData error.");
        }
    }

    @Override
    protected void deleteNew() {
        DownloadServiceHandler.getInstance().deleteAll();
    }

    @Override
    protected boolean saveOldData(ResultSet rs) {
        DbMigrateResultSetHandler<TaskDo> res = new DbMigrateResultSetHandler<>(rs, TaskDo.class);
        List<TaskDo> resultList = res.getBeanList();
        // Tasks go through addMigrationTasks rather than a plain add. A false result is logged and
        // returned as this page's failure.
        if (!DownloadServiceHandler.getInstance().addMigrationTasks(resultList)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Download manage migration data exist failed.");
            return false;
        }
        return true;
    }
}
