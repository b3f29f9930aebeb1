/*
 * Copies the rows of table TB_HDXINDEX into the HdxIndex store, as one concrete step of
 * DbMigrationHandlerTemplate. readOldData counts the source rows into the inherited oldDataSize
 * and prepares the paged query in the inherited stmt. deleteNew clears the target through
 * HdxIndexServiceHandler. saveOldData turns one page of rows into OldDbHdxIndexDo beans, converts
 * them to HdxIndexDo and writes them as one batch.
 */
package com.huawei.support.icslite.business.resources.kmcmigration;

import com.huawei.support.icscbb.commonsearch.searchdb.dto.HdxIndexDo;
import com.huawei.support.icscbb.commonsearch.searchdb.dto.OldDbHdxIndexDo;
import com.huawei.support.icscbb.commonsearch.searchdb.service.impl.HdxIndexServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.index.dto.mapper.HdxIndexDoConverter;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * HdxIndex 数据迁移
 *
 */
public class MigrationHdxIndexHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationHdxIndexHandler.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_HDXINDEX";

    /**
     * The two placeholders take the row offset and then the page size. ORDER BY ID fixes the row
     * order between calls, so offset 0 with size 500 returns the first 500 IDs and offset 500
     * returns the next 500.
     */
    private static final String QUERY_DATA_SQL = "select * from TB_HDXINDEX ORDER BY ID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    @Override
    protected void readOldData() {
        try {
            oldDataSize = readOldDataSize("TB_HDXINDEX", connection.prepareStatement(QUERY_DATA_SIZE_SQL));
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log ,"MigrationHdxIndexHandler readOldData error.");
        }
        CodeCCUtils.INSTANCE.infoLog(log, "MigrationHdxIndexHandler readOldData. datasize = " + oldDataSize);
    }

    @Override
    protected void deleteNew() {
        HdxIndexServiceHandler.getInstance().deleteAll();
    }

    @Override
    protected boolean saveOldData(ResultSet rs) {
        DbMigrateResultSetHandler<OldDbHdxIndexDo> res = new DbMigrateResultSetHandler<OldDbHdxIndexDo>(rs, OldDbHdxIndexDo.class);
        // The converter maps each old-layout bean to the new HdxIndexDo. When addBatchIndex
        // reports false, the page is logged as failed and false goes back to the caller.
        List<HdxIndexDo> resultList = HdxIndexDoConverter.INSTANCE.domainOldIndexDos(res.getBeanList());
        if (!HdxIndexServiceHandler.getInstance().addBatchIndex(resultList)) {
            CodeCCUtils.INSTANCE.errorLog(log, "HdxIndex migration data exist failed.");
            return false;
        }
        return true;
    }
}
