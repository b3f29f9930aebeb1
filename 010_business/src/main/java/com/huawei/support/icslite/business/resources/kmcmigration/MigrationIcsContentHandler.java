/*
 * Copies the rows of table TB_ICSCONTENT_2021_12 into the current content pool as a
 * DbMigrationHandlerTemplate step. readOldData counts the rows into oldDataSize and prepares the
 * paged query in stmt. deleteNew empties the pool through delAll. saveOldData reads a page into
 * OldDbIcsContentDo beans, converts them with IcsContentDtoConverter and stores them through
 * addBatch.
 */
package com.huawei.support.icslite.business.resources.kmcmigration;

import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.dto.OldDbIcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.service.impl.IcsContentPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.ics.content.dto.mapper.IcsContentDtoConverter;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * 迁移表 TB_ICSCONTENT_2021_12
 *
 */
public class MigrationIcsContentHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationIcsContentHandler.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_ICSCONTENT_2021_12";

    /**
     * The paging key is DOCID, not ID. With offset 1000 and size 500, the query returns the 1001st
     * to 1500th rows in DOCID order.
     */
    private static final String QUERY_DATA_SQL = "select * from TB_ICSCONTENT_2021_12 ORDER BY DOCID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    @Override
    protected void readOldData() {
        try {
            oldDataSize = readOldDataSize("TB_ICSCONTENT_2021_12", connection.prepareStatement(QUERY_DATA_SIZE_SQL));
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log ,"MigrationIcsContentHandler readOldData error.");
        }
        CodeCCUtils.INSTANCE.infoLog(log, "MigrationIcsContentHandler readOldData. datasize = " + oldDataSize);
    }

    @Override
    protected void deleteNew() {
        IcsContentPoolServiceHandler.getInstance().delAll();
    }

    @Override
    protected boolean saveOldData(ResultSet rs) {
        DbMigrateResultSetHandler<OldDbIcsContentDo> res = new DbMigrateResultSetHandler<OldDbIcsContentDo>(rs, OldDbIcsContentDo.class);
        // The same converter method serves all three content handlers. This handler writes through
        // addBatch, the counterpart of delAll used in deleteNew.
        List<IcsContentDo> resultList = IcsContentDtoConverter.INSTANCE.domainOldContentDos(res.getBeanList());
        if (!IcsContentPoolServiceHandler.getInstance().addBatch(resultList)) {
            CodeCCUtils.INSTANCE.errorLog(log, "IcsContent migration data exist failed.");
            return false;
        }
        return true;
    }
}
