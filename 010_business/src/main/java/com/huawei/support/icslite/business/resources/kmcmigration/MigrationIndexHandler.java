/*
 * Copies table TB_INDEX from the old database into the new index store in batches by implementing
 * the DbMigrationHandlerTemplate steps. readOldData stores the old row count and prepares a query
 * paged by offset. deleteNew wipes the new index data through IcsIndexServiceHandler. saveOldData
 * converts each batch to IcsIndexDo and writes it with addBatchIndex. The inherited id is not
 * used, so paging relies on the OFFSET placeholder rather than on ID bounds.
 */
package com.huawei.support.icslite.business.resources.kmcmigration;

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
 * 迁移表TB_INDEX
 */
public class MigrationIndexHandler extends DbMigrationHandlerTemplate {

    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationIndexHandler.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_INDEX";

    /**
     * Placeholders are offset and batch size in that order. For example, 0 and 500 read the first
     * 500 rows by ID, and 500 and 500 read the next 500.
     */
    private static final String QUERY_DATA_SQL = "select * from TB_INDEX " +
            "ORDER BY ID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    /**
     * 读取老库数据
     */
    @Override
    protected void readOldData() {
        try {
            oldDataSize = readOldDataSize("TB_INDEX",
                    connection.prepareStatement(QUERY_DATA_SIZE_SQL));
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
        } catch (SQLException e) {
            // The failure is only logged. oldDataSize keeps its prior value and stmt may remain
            // unset before the info line runs.
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationIndexHandler readOldData error.");
        }
        CodeCCUtils.INSTANCE.infoLog(log, "MigrationIndexHandler readOldData. datasize = " + oldDataSize);
    }

    /**
     * 清空新表数据
     */
    @Override
    protected void deleteNew() {
        IcsIndexServiceHandler.getInstance().deleteAll();
    }

    /**
     * 写入新库数据
     *
     * @param rs 结果
     * @return true or false
     */
    @Override
    protected boolean saveOldData(ResultSet rs) {
        // 将老库的内容转成对象
        DbMigrateResultSetHandler<OldDbIcsIndexDo> res =
                new DbMigrateResultSetHandler<>(rs, OldDbIcsIndexDo.class);

        // 将对象转换成新库的领域模型
        List<IcsIndexDo> resultList = IcsIndexDoConverter
                .INSTANCE.domainOldIndexDos(res.getBeanList());

        // 将内容写入到新表
        if (!IcsIndexServiceHandler.getInstance().addBatchIndex(resultList)) {
            // A false from addBatchIndex makes this batch return false. Otherwise the method
            // returns true.
            CodeCCUtils.INSTANCE.errorLog(log, "IcsIndex migration data exist failed.");
            return false;
        }
        return true;
    }

}
