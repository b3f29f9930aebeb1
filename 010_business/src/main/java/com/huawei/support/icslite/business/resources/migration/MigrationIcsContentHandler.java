/*
 * Copies content rows from the old dated content table into the pool behind
 * IcsContentPoolServiceHandler. readOldData counts that table into oldDataSize and prepares a
 * select paged by DOCID into stmt. deleteNew calls delAll to empty the pool. saveOldData reads
 * rows in the old shape, converts them with IcsContentDtoConverter and adds the IcsContentDo list
 * as a batch.
 */
package com.huawei.support.icslite.business.resources.migration;

import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.dto.OldDbIcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.service.impl.IcsContentPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.ics.content.dto.mapper.IcsContentDtoConverter;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * ICS内容数据库数据迁移
 *
 */
public class MigrationIcsContentHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationIcsContentHandler.class);

    /**
     * 查询ICS内容数量sql
     */
    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_ICSCONTENT_2021_12";

    /**
     * 查询ICS内容信息sql
     */
    private static final String QUERY_DATA_SQL = "select * from TB_ICSCONTENT_2021_12 ORDER BY DOCID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    @Override
    protected void readOldData() {
        int dataCount;
        // The count statement closes with the try block. The paged statement stored in stmt stays
        // open.
        try (PreparedStatement statement = connection.prepareStatement(QUERY_DATA_SIZE_SQL)) {
            dataCount = readOldDataSize("TB_ICSCONTENT_2021_12", statement);
            // Binding offset 400 and fetch 100 gives rows 401 to 500 in DOCID order.
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
            oldDataSize = dataCount;
            CodeCCUtils.INSTANCE.infoLog(log, "MigrationIcsContentHandler TB_ICSCONTENT_2021_12 readOldData. datasize {0}", oldDataSize);
        } catch (SQLException e) {
            // The failure is logged and not rethrown. oldDataSize is not set, and stmt is not set
            // either if the count threw.
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationIcsContentHandler readOldData error.");
        }
    }

    @Override
    protected void deleteNew() {
        IcsContentPoolServiceHandler.getInstance().delAll();
    }

    @Override
    protected boolean saveOldData(ResultSet rs) {
        DbMigrateResultSetHandler<OldDbIcsContentDo> res = new DbMigrateResultSetHandler<>(rs, OldDbIcsContentDo.class);
        // The result set is bound to OldDbIcsContentDo and mapped by domainOldContentDos, because
        // the pool stores IcsContentDo, not the old row shape.
        List<IcsContentDo> resultList = IcsContentDtoConverter.INSTANCE.domainOldContentDos(res.getBeanList());
        // addBatch returns a flag. false is logged and returned as this page's failure.
        if (!IcsContentPoolServiceHandler.getInstance().addBatch(resultList)) {
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationIcsContentHandler migration data exist failed.");
            return false;
        }
        return true;
    }
}
