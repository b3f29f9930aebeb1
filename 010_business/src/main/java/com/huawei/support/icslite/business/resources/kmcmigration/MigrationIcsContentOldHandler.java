/*
 * Copies the rows of table TB_ICSCONTENT into the content pool's "old" area as a
 * DbMigrationHandlerTemplate step. readOldData fills oldDataSize from a count and prepares the
 * paged statement stmt. deleteNew clears that area through delOldAll. saveOldData converts each
 * page of OldDbIcsContentDo rows to IcsContentDo and writes it with addOldBatch.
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
 * 迁移表 TB_ICSCONTENT
 *
 */
public class MigrationIcsContentOldHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationIcsContentOldHandler.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_ICSCONTENT";

    /**
     * The two placeholders are the offset and the page size. An offset of 300 with size 100 skips
     * 300 rows and returns the next 100.
     */
    private static final String QUERY_DATA_SQL = "select * from TB_ICSCONTENT OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    @Override
    protected void readOldData() {
        try {
            oldDataSize = readOldDataSize("TB_ICSCONTENT", connection.prepareStatement(QUERY_DATA_SIZE_SQL));
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log ,"MigrationIcsContentOldHandler readOldData error.");
        }
        CodeCCUtils.INSTANCE.infoLog(log, "MigrationIcsContentOldHandler readOldData. datasize = " + oldDataSize);
    }

    @Override
    protected void deleteNew() {
        // delOldAll is the counterpart of addOldBatch below. This keeps the clear and the write on
        // the same "old" target.
        IcsContentPoolServiceHandler.getInstance().delOldAll();
    }

    @Override
    protected boolean saveOldData(ResultSet rs) {
        DbMigrateResultSetHandler<OldDbIcsContentDo> res = new DbMigrateResultSetHandler<OldDbIcsContentDo>(rs, OldDbIcsContentDo.class);
        List<IcsContentDo> resultList = IcsContentDtoConverter.INSTANCE.domainOldContentDos(res.getBeanList());
        // When addOldBatch reports false, the failure is logged and false is returned for this
        // page. Otherwise the method returns true.
        if (!IcsContentPoolServiceHandler.getInstance().addOldBatch(resultList)) {
            CodeCCUtils.INSTANCE.errorLog(log, "OldIcsContent migration data exist failed.");
            return false;
        }
        return true;
    }
}
