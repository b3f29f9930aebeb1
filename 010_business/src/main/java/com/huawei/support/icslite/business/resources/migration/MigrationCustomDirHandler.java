/*
 * Copies custom directory rows from the old TB_CUSTOMDIR table into the store behind
 * CustomSortServiceHandler, filling the three hooks of DbMigrationHandlerTemplate. readOldData
 * leaves the row total in oldDataSize and a paged select in the inherited stmt field. deleteNew
 * empties the target store. saveOldData turns one result set into beans, converts them and adds
 * them as one batch.
 */
package com.huawei.support.icslite.business.resources.migration;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.customsort.convert.CustomSortConverter;
import com.huawei.support.icslite.customsort.dto.CustomSortDo;
import com.huawei.support.icslite.customsort.dto.OldDbCustomSortDo;
import com.huawei.support.icslite.customsort.service.impl.CustomSortServiceHandler;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * 迁移自定义目录信息
 *
 */
public class MigrationCustomDirHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationCustomDirHandler.class);

    /**
     * 查询目录数量sql
     */
    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_CUSTOMDIR";

    /**
     * 查询目录信息sql
     */
    private static final String QUERY_DATA_SQL = "select * from TB_CUSTOMDIR OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    @Override
    protected void readOldData() {
        int dataCount;
        // The count statement is a try resource and closes on exit. The paged statement assigned
        // to stmt is not a resource, so it stays open after this method returns.
        try (PreparedStatement statement = connection.prepareStatement(QUERY_DATA_SIZE_SQL)) {
            dataCount = readOldDataSize("TB_CUSTOMDIR", statement);
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
            // Set only after both statements were prepared. On SQLException the error is logged
            // and not rethrown, so this call leaves oldDataSize unset.
            oldDataSize = dataCount;
            CodeCCUtils.INSTANCE.infoLog(log, "MigrationCustomDirHandler TB_CUSTOMDIR readOldData. datasize {0}", oldDataSize);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationCustomDirHandler readOldData error.");
        }
    }

    @Override
    protected void deleteNew() {
        CustomSortServiceHandler.getInstance().delAll();
    }

    @Override
    protected boolean saveOldData(ResultSet rs) {
        DbMigrateResultSetHandler<OldDbCustomSortDo> res = new DbMigrateResultSetHandler<>(rs,
                OldDbCustomSortDo.class);
        // Rows are read in the old shape, OldDbCustomSortDo, and CustomSortConverter maps them to
        // the CustomSortDo type the service stores.
        List<CustomSortDo> resultList = CustomSortConverter.INSTANCE.domainOldCustomDos(res.getBeanList());
        // A false result from addBatch is logged and returned, which marks this page as failed.
        if (!CustomSortServiceHandler.getInstance().addBatch(resultList)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Custom dir migration data exist failed.");
            return false;
        }
        return true;
    }
}
