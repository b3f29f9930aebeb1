/*
 * Migrates the legacy TB_INDEX table into the index store behind IcsIndexServiceHandler.
 * readOldData counts the source rows into oldDataSize and prepares an ID-ordered paged select in
 * the inherited stmt. deleteNew removes all existing index records. saveOldData converts each page
 * into IcsIndexDo objects and inserts them with one batch call.
 */
package com.huawei.support.icslite.business.resources.migration;

import com.huawei.support.icscbb.commonsearch.searchdb.dto.IcsIndexDo;
import com.huawei.support.icscbb.commonsearch.searchdb.dto.OldDbIcsIndexDo;
import com.huawei.support.icscbb.commonsearch.searchdb.service.impl.IcsIndexServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.index.task.IcsIndexDoConverter;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * 索引表数据迁移
 *
 */
public class MigrationIndexHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationIndexHandler.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_INDEX";

    /**
     * Paging by OFFSET needs the fixed ID order; otherwise consecutive pages could repeat or skip
     * rows. The placeholders are the skip count and the page size.
     */
    private static final String QUERY_DATA_SQL = "select * from TB_INDEX ORDER BY ID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    @Override
    protected void readOldData() {
        try {
            // The count statement is created inline and passed straight to readOldDataSize.
            // oldDataSize is set before the data query is prepared, so it holds the count even if
            // that later prepare throws.
            oldDataSize = readOldDataSize("TB_INDEX", connection.prepareStatement(QUERY_DATA_SIZE_SQL));
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationIndexHandler readOldData error.");
        }
        // Runs after the try/catch whatever the outcome, so the logged size may be the earlier
        // value when counting failed.
        CodeCCUtils.INSTANCE.infoLog(log, "MigrationIndexHandler readOldData. datasize {0} ", oldDataSize);
    }


    @Override
    protected void deleteNew() {
        IcsIndexServiceHandler.getInstance().deleteAll();
    }

    @Override
    protected boolean saveOldData(ResultSet rs) {
        // Converts the page's OldDbIcsIndexDo beans to IcsIndexDo and inserts them through
        // addBatchIndex. A false result is logged and returned.
        DbMigrateResultSetHandler<OldDbIcsIndexDo> res = new DbMigrateResultSetHandler<>(rs, OldDbIcsIndexDo.class);
        List<IcsIndexDo> resultList = IcsIndexDoConverter.INSTANCE.domainOldIndexDos(res.getBeanList());
        if (!IcsIndexServiceHandler.getInstance().addBatchIndex(resultList)) {
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationIndexHandler migration data exist failed.");
            return false;
        }
        return true;
    }
}
