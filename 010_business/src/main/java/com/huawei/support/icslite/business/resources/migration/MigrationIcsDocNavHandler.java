/*
 * Copies the rows of the legacy TB_ICSDOCNAV table into the page-navigation store behind
 * IcsDocnavPoolServiceHandler. readOldData counts the source rows and prepares a paged select in
 * the inherited stmt field. deleteNew empties the target store. saveOldData converts one page of
 * result rows and inserts it. The three overrides share the inherited connection, stmt and
 * oldDataSize fields.
 */
package com.huawei.support.icslite.business.resources.migration;

import com.huawei.support.icscbb.hwics.common.docnav.dto.IcsDocnavDo;
import com.huawei.support.icscbb.hwics.common.docnav.dto.OldDbIcsDocnavDo;
import com.huawei.support.icscbb.hwics.common.docnav.service.impl.IcsDocnavPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.docnav.dto.mapper.IcsDocnavConverter;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * 页面导航表数据迁移
 *
 */
public class MigrationIcsDocNavHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationIcsDocNavHandler.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_ICSDOCNAV";

    /**
     * ORDER BY ID fixes the row order, so successive OFFSET windows neither overlap nor skip rows.
     * The placeholders are the offset and the page size: for example, 200 and 100 return the 201st
     * to 300th rows by ID.
     */
    private static final String QUERY_DATA_SQL = "select * from TB_ICSDOCNAV ORDER BY ID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    @Override
    protected void readOldData() {
        // The count statement is closed by try-with-resources, while the data query is kept open
        // in stmt for later paging. oldDataSize is assigned only after both statements succeed, so
        // on SQLException it keeps its previous value and the error is only logged.
        try (PreparedStatement statement = connection.prepareStatement(QUERY_DATA_SIZE_SQL)) {
            int dataCount = readOldDataSize("TB_ICSDOCNAV", statement);

            stmt = connection.prepareStatement(QUERY_DATA_SQL);
            oldDataSize = dataCount;
            CodeCCUtils.INSTANCE.infoLog(log, "MigrationIcsDocNavHandler TB_ICSDOCNAV readOldData. datasize {0}", oldDataSize);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationIcsDocNavHandler readOldData error.");
        }
    }


    @Override
    protected void deleteNew() {
        IcsDocnavPoolServiceHandler.getInstance().delAll();
    }


    @Override
    protected boolean saveOldData(ResultSet rs) {
        // Maps the page's rows onto OldDbIcsDocnavDo beans, converts them to IcsDocnavDo and
        // inserts them with a single add call; a false result is logged and returned.
        DbMigrateResultSetHandler<OldDbIcsDocnavDo> res = new DbMigrateResultSetHandler<>(rs, OldDbIcsDocnavDo.class);
        List<IcsDocnavDo> resultList =
                IcsDocnavConverter.INSTANCE.domainOldDocnavDos(res.getBeanList());
        if (!IcsDocnavPoolServiceHandler.getInstance().add(resultList)) {
            CodeCCUtils.INSTANCE.errorLog(log, "IcsDocNav migration data exist failed.");
            return false;
        }
        return true;
    }
}
