/*
 * Copies the rows of table TB_ICSCONTENT_2021_09 into the content pool's "last old" area through
 * the DbMigrationHandlerTemplate steps. readOldData counts rows into oldDataSize and prepares the
 * paged query in stmt. deleteNew clears only that area with delLastOldAll. saveOldData converts
 * each page from OldDbIcsContentDo to IcsContentDo and stores it with addLastOldBatch.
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
 * 迁移表 TB_ICSCONTENT_2021_09
 *
 */
public class MigrationIcsContentLastOldHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationIcsContentLastOldHandler.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_ICSCONTENT_2021_09";

    /**
     * The first placeholder is the number of rows to skip and the second is how many to return.
     * For example, 0 and 500 request the first 500 rows.
     */
    private static final String QUERY_DATA_SQL = "select * from TB_ICSCONTENT_2021_09 OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    @Override
    protected void readOldData() {
        try {
            oldDataSize = readOldDataSize("TB_ICSCONTENT_2021_09", connection.prepareStatement(QUERY_DATA_SIZE_SQL));
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log ,"MigrationIcsContentLastOldHandler readOldData error.");
        }
        CodeCCUtils.INSTANCE.infoLog(log, "MigrationIcsContentLastOldHandler readOldData. datasize = " + oldDataSize);
    }

    @Override
    protected void deleteNew() {
        // delLastOldAll pairs with addLastOldBatch in saveOldData. It differs from the delAll and
        // delOldAll calls of the other content handlers.
        IcsContentPoolServiceHandler.getInstance().delLastOldAll();
    }

    @Override
    protected boolean saveOldData(ResultSet rs) {
        DbMigrateResultSetHandler<OldDbIcsContentDo> res = new DbMigrateResultSetHandler<OldDbIcsContentDo>(rs, OldDbIcsContentDo.class);
        // The conversion is shared with the other content handlers, and only the target call
        // differs. A false result from addLastOldBatch makes this method return false after
        // logging.
        List<IcsContentDo> resultList = IcsContentDtoConverter.INSTANCE.domainOldContentDos(res.getBeanList());
        if (!IcsContentPoolServiceHandler.getInstance().addLastOldBatch(resultList)) {
            CodeCCUtils.INSTANCE.errorLog(log, "LastOldIcsContent migration data exist failed.");
            return false;
        }
        return true;
    }
}
