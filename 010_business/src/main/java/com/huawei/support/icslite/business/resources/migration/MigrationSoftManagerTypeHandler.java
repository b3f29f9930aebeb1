/*
 * Migrates the old TB_SOFTMANAGER_TYPE table into the new store with offset paging in ID order.
 * readOldData counts the rows and prepares the page query. deleteNew clears the target through
 * SoftManagerTypeServiceHandler. saveOldData maps a page to SoftTypeDo beans, inserts them with
 * addBatch, and reports failure when no rows are counted as added.
 */
package com.huawei.support.icslite.business.resources.migration;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;
import com.huawei.support.icslite.download.dto.SoftTypeDo;
import com.huawei.support.icslite.download.service.impl.SoftManagerTypeServiceHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * 老版本SoftTypeDo数据的迁移
 */
public class MigrationSoftManagerTypeHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationSoftManagerTypeHandler.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_SOFTMANAGER_TYPE";

    /**
     * Offset paging: the first parameter is the number of rows to skip and the second is the page
     * size. For example, offset 0 with size 50 returns the 50 lowest IDs.
     */
    private static final String QUERY_DATA_SQL = "select * from TB_SOFTMANAGER_TYPE ORDER BY ID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    @Override
    protected void readOldData() {
        try {
            oldDataSize = readOldDataSize("TB_SOFTMANAGER_TYPE", connection.prepareStatement(QUERY_DATA_SIZE_SQL));
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
        } catch (SQLException e) {
            // After this error, oldDataSize and stmt keep the values they had before the call.
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationSoftManagerTypeHandler TB_SOFTMANAGER_TYPE readOldData error.");
        }

        CodeCCUtils.INSTANCE.infoLog(log, "MigrationSoftManagerTypeHandler readOldData. datasize {0} ", oldDataSize);

    }

    @Override
    protected void deleteNew() {
        SoftManagerTypeServiceHandler.getInstance().deleteAll();
    }

    @Override
    protected boolean saveOldData(ResultSet rs) {
        DbMigrateResultSetHandler<SoftTypeDo> res = new DbMigrateResultSetHandler<SoftTypeDo>(rs, SoftTypeDo.class);
        List<SoftTypeDo> resultList = res.getBeanList();

        // A zero or negative count from addBatch counts as a failure, and false is returned for
        // this page.
        if (SoftManagerTypeServiceHandler.getInstance().addBatch(resultList) <= 0) {
            CodeCCUtils.INSTANCE.errorLog(log, "Soft manager type manage migration data exist failed.");
            return false;
        }
        return true;
    }
}
