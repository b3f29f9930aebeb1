/*
 * Copies the rows of table HDX_NAVI_STATU into the navigation-status store through the
 * DbMigrationHandlerTemplate steps. readOldData sets oldDataSize from a row count and prepares the
 * paged query in stmt. deleteNew clears the target through NaviStatusServiceHandler. saveOldData
 * writes one page of rows as a batch.
 */
package com.huawei.support.icslite.business.resources.kmcmigration;

import com.huawei.support.icscbb.hdx.common.navi.dto.HdxNaviStatusDo;
import com.huawei.support.icscbb.hdx.common.navi.service.impl.NaviStatusServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * 迁移表 HDX_NAVI_STATU
 *
 */
public class MigrationHdxNaviStatuHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationHdxNaviStatuHandler.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM HDX_NAVI_STATU";

    /**
     * The placeholders are the offset and then the page size. Ordering by ID means that offset 200
     * with size 100 yields rows 201 to 300 in ID order.
     */
    private static final String QUERY_DATA_SQL = "select * from HDX_NAVI_STATU ORDER BY ID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    @Override
    protected void readOldData() {
        try {
            oldDataSize = readOldDataSize("HDX_NAVI_STATU", connection.prepareStatement(QUERY_DATA_SIZE_SQL));
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationHdxNaviStatuHandler readOldData error.");
        }
        CodeCCUtils.INSTANCE.infoLog(log,"MigrationHdxNaviStatuHandler readOldData. datasize = " + oldDataSize);
    }

    @Override
    protected void deleteNew() {
        NaviStatusServiceHandler.getInstance().deleteAll();
    }

    @Override
    protected boolean saveOldData(ResultSet rs) {
        // Unlike the converting handlers, rows are read straight into HdxNaviStatusDo. The same
        // beans go to addBatch, so no old-to-new mapping step takes place.
        DbMigrateResultSetHandler<HdxNaviStatusDo> res = new DbMigrateResultSetHandler<>(rs, HdxNaviStatusDo.class);
        List<HdxNaviStatusDo> resultList = res.getBeanList();
        if (!NaviStatusServiceHandler.getInstance().addBatch(resultList)) {
            CodeCCUtils.INSTANCE.errorLog(log, "HDXNaviStatu migration data exist failed.");
            return false;
        }
        return true;
    }
}
