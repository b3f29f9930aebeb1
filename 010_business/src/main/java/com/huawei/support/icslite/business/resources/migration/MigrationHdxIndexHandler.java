/*
 * Moves index rows from TB_HDXINDEX into the store behind HdxIndexServiceHandler. readOldData
 * records the row count in oldDataSize and a select paged by ID in stmt. deleteNew removes every
 * existing index entry through deleteAll. saveOldData reads rows in the old shape, converts them
 * to HdxIndexDo and stores them with addBatchIndex.
 */
package com.huawei.support.icslite.business.resources.migration;

import com.huawei.support.icscbb.commonsearch.searchdb.dto.HdxIndexDo;
import com.huawei.support.icscbb.commonsearch.searchdb.dto.OldDbHdxIndexDo;
import com.huawei.support.icscbb.commonsearch.searchdb.service.impl.HdxIndexServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.index.dto.mapper.HdxIndexDoConverter;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * HDX索引数据迁移类
 *
 */
public class MigrationHdxIndexHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationHdxIndexHandler.class);

    /**
     * 查询HdxIndex数据量sql
     */
    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_HDXINDEX";

    /**
     * 查询HdxIndex数据sql
     */
    private static final String QUERY_DATA_SQL = "select * from TB_HDXINDEX ORDER BY ID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    @Override
    /**
     * 获取rs
     */
    protected void readOldData() {
        int dataCount;
        // Only the count statement is a try resource. The paged statement kept in stmt outlives
        // this method.
        try (PreparedStatement statement = connection.prepareStatement(QUERY_DATA_SIZE_SQL)) {
            dataCount = readOldDataSize("TB_HDXINDEX", statement);
            // With 0 and 100 bound to offset and fetch, the first page is the 100 lowest IDs. The
            // next page uses offset 100.
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
            oldDataSize = dataCount;
            CodeCCUtils.INSTANCE.infoLog(log, "MigrationHdxIndexHandler TB_HDXINDEX readOldData. datasize {0}",
                    oldDataSize);
        } catch (SQLException e) {
            // The SQLException is logged and dropped, so this call assigns no oldDataSize on
            // failure.
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationHdxIndexHandler readOldData error.");
        }
    }

    @Override
    protected void deleteNew() {
        HdxIndexServiceHandler.getInstance().deleteAll();
    }

    @Override
    protected boolean saveOldData(ResultSet rs) {
        DbMigrateResultSetHandler<OldDbHdxIndexDo> res = new DbMigrateResultSetHandler<>(rs, OldDbHdxIndexDo.class);
        // HdxIndexDoConverter maps each OldDbHdxIndexDo to the HdxIndexDo that addBatchIndex
        // accepts. The old and stored row shapes differ, so the result set is bound to the old
        // type first.
        List<HdxIndexDo> resultList = HdxIndexDoConverter.INSTANCE.domainOldIndexDos(res.getBeanList());
        // A false result is logged and returned, failing this page.
        if (!HdxIndexServiceHandler.getInstance().addBatchIndex(resultList)) {
            CodeCCUtils.INSTANCE.errorLog(log, "HdxIndex migration data exist failed.");
            return false;
        }
        return true;
    }
}
