/*
 * Copies all rows of TB_SOFTWARE_MANAGE_DIR into the software directory store as one step of the
 * migration built on DbMigrationHandlerTemplate. readOldData counts the old rows and prepares a
 * paged query. deleteNew empties the target through SoftwareManageDirServiceHandler. saveOldData
 * maps one page of rows to SoftwareManageDirDo beans and writes them in one batch. The inherited
 * fields connection, stmt and oldDataSize carry state between these steps.
 */
package com.huawei.support.icslite.business.resources.migration;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;
import com.huawei.support.icslite.download.dto.SoftwareManageDirDo;
import com.huawei.support.icslite.download.service.impl.SoftwareManageDirServiceHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class MigrationSoftwareManageDirHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationSoftwareManageDirHandler.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_SOFTWARE_MANAGE_DIR";

    /**
     * The two placeholders take a row offset and a page size. Ordering by ID keeps page boundaries
     * stable while the table is unchanged. For example, offset 0 with size 500 reads rows 1 to
     * 500, and offset 500 reads the next 500.
     */
    private static final String QUERY_DATA_SQL =
            "select * from TB_SOFTWARE_MANAGE_DIR ORDER BY ID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    @Override
    protected void readOldData() {
        try {
            // The count runs on its own prepared statement, and its total becomes oldDataSize.
            oldDataSize = readOldDataSize("TB_SOFTWARE_MANAGE_DIR", connection.prepareStatement(QUERY_DATA_SIZE_SQL));
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
        } catch (SQLException ex) {
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationSoftwareManageDirHandler TB_SOFTWARE_MANAGE_DIR readOldData error.");
        }
        CodeCCUtils.INSTANCE.infoLog(log, "MigrationSoftwareManageDirHandler readOldData. datasize {0} ",
                new Object[]{oldDataSize});
    }

    @Override
    protected void deleteNew() {
        SoftwareManageDirServiceHandler.getInstance().deleteAll();
    }

    @Override
    protected boolean saveOldData(ResultSet rs) {
        DbMigrateResultSetHandler<SoftwareManageDirDo> res = new DbMigrateResultSetHandler(rs, SoftwareManageDirDo.class);
        List<SoftwareManageDirDo> resultList = res.getBeanList();
        // A batch result of zero or less counts as a failed page, so false goes back to the
        // caller.
        if (SoftwareManageDirServiceHandler.getInstance().addBatch(resultList) <= 0) {
            CodeCCUtils.INSTANCE.errorLog(log, "SoftwareManageDir manage migration data exist failed.");
            return false;
        }
        return true;
    }
}
