/*
 * Migrates navigation status rows from HDX_NAVI_STATU into the store behind
 * NaviStatusServiceHandler. readOldData puts the row count in oldDataSize and a select paged by ID
 * in stmt. deleteNew clears the target store. saveOldData binds one result set directly to
 * HdxNaviStatusDo beans and adds them as a batch.
 */
package com.huawei.support.icslite.business.resources.migration;

import com.huawei.support.icscbb.hdx.common.navi.dto.HdxNaviStatusDo;
import com.huawei.support.icscbb.hdx.common.navi.service.impl.NaviStatusServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * HdxNaviStatu数据迁移
 *
 */
public class MigrationHdxNaviStatusHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationHdxNaviStatusHandler.class);

    /**
     * 查询数据量sql
     */
    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM HDX_NAVI_STATU";

    /**
     * 查询数据sql
     */
    private static final String QUERY_DATA_SQL = "select * from HDX_NAVI_STATU ORDER BY ID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    @Override
    /**
     * 获取rs结果
     */
    protected void readOldData() {
        int dataCount;
        // The count statement is released when the try ends. The paged statement in stmt is not.
        try (PreparedStatement statement = connection.prepareStatement(QUERY_DATA_SIZE_SQL)) {
            dataCount = readOldDataSize("HDX_NAVI_STATU", statement);
            // The placeholders take an offset and a page size. Offset 50 with size 25 returns rows
            // 51 to 75 in ID order.
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
            oldDataSize = dataCount;
            CodeCCUtils.INSTANCE.infoLog(log, "MigrationHdxNaviStatusHandler HDX_NAVI_STATU readOldData. datasize {0}",
                    oldDataSize);
        } catch (SQLException e) {
            // The exception is only logged and not propagated. oldDataSize keeps whatever value it
            // had before this call.
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationHdxNaviStatusHandler readOldData error.");
        }
    }

    @Override
    protected void deleteNew() {
        NaviStatusServiceHandler.getInstance().deleteAll();
    }

    @Override
    protected boolean saveOldData(ResultSet rs) {
        DbMigrateResultSetHandler<HdxNaviStatusDo> res = new DbMigrateResultSetHandler<>(rs, HdxNaviStatusDo.class);
        List<HdxNaviStatusDo> resultList = res.getBeanList();
        // A false result from addBatch is logged and returned, so this page is reported as failed.
        if (!NaviStatusServiceHandler.getInstance().addBatch(resultList)) {
            CodeCCUtils.INSTANCE.errorLog(log, "HDXNaviStatu migration data exist failed.");
            return false;
        }
        return true;
    }
}
