/*
 * Copies content rows from the old dated content table into the pool behind
 * HdxContentPoolServiceHandler. readOldData counts that table into oldDataSize and prepares a
 * select paged by DOCID into stmt. deleteNew calls delAll to clear the pool. saveOldData binds one
 * result set to HdxContentDo beans, with no conversion, and adds them as a batch.
 */
package com.huawei.support.icslite.business.resources.migration;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * HDXContent数据库条目迁移
 *
 */
public class MigrationHdxContentHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationHdxContentHandler.class);

    /**
     * 查询HDXContent条目数量sql
     */
    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_HDXCONTENT_2021_09";

    /**
     * 查询HDXContent条目信息sql
     */
    private static final String QUERY_DATA_SQL = "select * from TB_HDXCONTENT_2021_09 ORDER BY DOCID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    @Override
    protected void readOldData() {
        int dataCount;
        // The count statement is closed by the try block. The paged statement is assigned to stmt
        // and is left open.
        try (PreparedStatement statement = connection.prepareStatement(QUERY_DATA_SIZE_SQL)) {
            dataCount = readOldDataSize("TB_HDXCONTENT_2021_09", statement);
            // The two placeholders are rows skipped and rows fetched. Binding 1000 and 200 returns
            // rows 1001 to 1200 in DOCID order.
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
            oldDataSize = dataCount;
            CodeCCUtils.INSTANCE.infoLog(log, "MigrationHdxContentHandler TB_HDXCONTENT_2021_09 readOldData. datasize {0}", oldDataSize);
        } catch (SQLException e) {
            // The error is logged without rethrowing. oldDataSize stays unassigned by this call,
            // and so does stmt if counting failed.
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationHdxContentHandler readOldData error.");
        }
    }

    @Override
    protected void deleteNew() {
        HdxContentPoolServiceHandler.getInstance().delAll();
    }

    @Override
    protected boolean saveOldData(ResultSet rs) {
        DbMigrateResultSetHandler<HdxContentDo> res = new DbMigrateResultSetHandler<>(rs, HdxContentDo.class);
        List<HdxContentDo> resultList = res.getBeanList();
        // addBatch reports a boolean. false is logged and returned, so the page counts as not
        // saved.
        if (!HdxContentPoolServiceHandler.getInstance().addBatch(resultList)) {
            CodeCCUtils.INSTANCE.errorLog(log, "HDXContent migration data exist failed.");
            return false;
        }
        return true;
    }
}
