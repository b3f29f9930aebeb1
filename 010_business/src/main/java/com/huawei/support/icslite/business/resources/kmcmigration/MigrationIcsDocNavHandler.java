/*
 * Copies the rows of table TB_ICSDOCNAV into the document navigation pool through the
 * DbMigrationHandlerTemplate steps. readOldData counts the rows into oldDataSize and prepares the
 * paged query in stmt. deleteNew clears the pool with delAll. saveOldData maps a page to
 * OldDbIcsDocnavDo beans, converts them with IcsDocnavConverter and stores the list through add.
 */
package com.huawei.support.icslite.business.resources.kmcmigration;

import com.huawei.support.icscbb.hwics.common.docnav.dto.IcsDocnavDo;
import com.huawei.support.icscbb.hwics.common.docnav.dto.OldDbIcsDocnavDo;
import com.huawei.support.icscbb.hwics.common.docnav.service.impl.IcsDocnavPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.docnav.dto.mapper.IcsDocnavConverter;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * ICSDOCNAV数据迁移
 *
 */
public class MigrationIcsDocNavHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationIcsDocNavHandler.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_ICSDOCNAV";

    /**
     * The placeholders take the row offset and then the row limit. Ordering by ID means offset 0
     * with size 500 and then offset 500 with size 500 cover the first 1000 IDs without overlap.
     */
    private static final String QUERY_DATA_SQL = "select * from TB_ICSDOCNAV ORDER BY ID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    @Override
    protected void readOldData() {
        try {
            oldDataSize = readOldDataSize("TB_ICSDOCNAV", connection.prepareStatement(QUERY_DATA_SIZE_SQL));
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log ,"MigrationIcsDocNavHandler readOldData error.");
        }
        CodeCCUtils.INSTANCE.infoLog(log, "MigrationIcsDocNavHandler readOldData. datasize = " + oldDataSize);
    }

    @Override
    protected void deleteNew() {
        IcsDocnavPoolServiceHandler.getInstance().delAll();
    }

    @Override
    protected boolean saveOldData(ResultSet rs) {
        DbMigrateResultSetHandler<OldDbIcsDocnavDo> res = new DbMigrateResultSetHandler<OldDbIcsDocnavDo>(rs, OldDbIcsDocnavDo.class);
        // Writing uses add, not a method named as a batch. The whole converted page still goes in
        // one call, and its boolean result decides the return value.
        List<IcsDocnavDo> resultList = IcsDocnavConverter.INSTANCE.domainOldDocnavDos(res.getBeanList());
        if (!IcsDocnavPoolServiceHandler.getInstance().add(resultList)) {
            CodeCCUtils.INSTANCE.errorLog(log, "IcsDocNav migration data exist failed.");
            return false;
        }
        return true;
    }
}
