/*
 * Migrates the rows of TB_SOFTWARE_MANAGE_FILE into the software file store through the
 * DbMigrationHandlerTemplate steps. readOldData records the old row count in oldDataSize and
 * leaves a paged select in stmt. deleteNew clears existing target data with
 * SoftwareManageFileServiceHandler.deleteAll. saveOldData converts each fetched page to
 * SoftwareManageFileDo beans and inserts them together. The pages come from offset paging ordered
 * by ID.
 */
package com.huawei.support.icslite.business.resources.migration;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;
import com.huawei.support.icslite.download.dto.SoftwareManageFileDo;
import com.huawei.support.icslite.download.service.impl.SoftwareManageFileServiceHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class MigrationSoftwareManageFileHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationSoftwareManageFileHandler.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_SOFTWARE_MANAGE_FILE";

    /**
     * The placeholders are bound in order to a row offset and a fetch size. Without ORDER BY ID,
     * the database could return rows in a different order on each page.
     */
    private static final String QUERY_DATA_SQL =
        "select * from TB_SOFTWARE_MANAGE_FILE ORDER BY ID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    @Override
    protected void readOldData() {
        try {
            // The row count is read before the page statement is prepared. A failure in either one
            // leaves the later assignment undone.
            oldDataSize = readOldDataSize("TB_SOFTWARE_MANAGE_FILE", connection.prepareStatement(QUERY_DATA_SIZE_SQL));
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
        } catch (SQLException ex) {
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationSoftwareManageFileHandler TB_SOFTWARE_MANAGE_FILE readOldData error.");
        }
        CodeCCUtils.INSTANCE.infoLog(log, "MigrationSoftwareManageFileHandler readOldData. datasize {0} ",
            new Object[]{oldDataSize});
    }

    @Override
    protected void deleteNew() {
        SoftwareManageFileServiceHandler.getInstance().deleteAll();
    }

    @Override
    protected boolean saveOldData(ResultSet rs) {
        DbMigrateResultSetHandler<SoftwareManageFileDo> res = new DbMigrateResultSetHandler(rs, SoftwareManageFileDo.class);
        List<SoftwareManageFileDo> resultList = res.getBeanList();
        // Any result at or below zero logs an error and returns false for this page. A positive
        // count returns true.
        if (SoftwareManageFileServiceHandler.getInstance().addBatch(resultList) <= 0) {
            CodeCCUtils.INSTANCE.errorLog(log, "SoftwareManageFile manage migration data exist failed.");
            return false;
        }
        return true;
    }
}
