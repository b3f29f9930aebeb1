/*
 * Copies custom sort entries from the old database into the custom sort service. readOldData
 * prefers TB_CUSTOMDIR and falls back to TB_CUSTOMSORT when the first table has no rows or cannot
 * be read. Either way it leaves oldDataSize and stmt set for the template's delete and paging
 * steps. Rows from either table are mapped through OldDbCustomSortDo and converted before they are
 * stored.
 */
package com.huawei.support.icslite.business.resources.kmcmigration;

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

public class MigrationCustomDirHandler extends DbMigrationHandlerTemplate {

    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationCustomDirHandler.class);

    private static final String QUERY_OLD_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_CUSTOMSORT";
    private static final String QUERY_OLD_DATA_SQL = "select * from TB_CUSTOMSORT OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";
    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_CUSTOMDIR";
    private static final String QUERY_DATA_SQL = "select * from TB_CUSTOMDIR OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    @Override
    protected void readOldData() {

        try (PreparedStatement statement = connection
                .prepareStatement(QUERY_DATA_SIZE_SQL)) {
            int dataCount = this.readOldDataSize("TB_CUSTOMDIR", statement);
            if (dataCount > 0) {
                // stmt is prepared before oldDataSize is set, so if preparing fails, the size
                // stays 0 and the fallback below runs.
                stmt = connection.prepareStatement(QUERY_DATA_SQL);
                oldDataSize = dataCount;
                CodeCCUtils.INSTANCE
                        .infoLog(log, "MigrationCustomDirHandler TB_CUSTOMDIR readOldData. datasize = " + oldDataSize);
                return;
            }
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationCustomDirHandler readOldData error.");
        }

        // TB_CUSTOMDIR 无数据时，改为读取 TB_CUSTOMSORT
        try (PreparedStatement statement = connection
                .prepareStatement(QUERY_OLD_DATA_SIZE_SQL)) {
            oldDataSize = this.readOldDataSize("TB_CUSTOMSORT", statement);

            // If this prepare fails, stmt stays unset even when oldDataSize is above zero, and the
            // template then skips both the delete and the copy. A failed count gives size 0, with
            // the same effect.
            stmt = connection.prepareStatement(QUERY_OLD_DATA_SQL);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationCustomDirHandler readOldDataSize error.");
        }
        CodeCCUtils.INSTANCE
                .infoLog(log, "MigrationCustomDirHandler TB_CUSTOMSORT readOldData. datasize = " + oldDataSize);
    }

    /**
     * The template calls this only when old rows exist and their query is ready.
     */
    @Override
    protected void deleteNew() {
        CustomSortServiceHandler.getInstance().delAll();
    }

    /**
     * Maps the page to OldDbCustomSortDo beans, converts them to CustomSortDo, and stores them in
     * one batch. A false result from addBatch makes the whole migration report failure, while
     * paging continues.
     */
    @Override
    protected boolean saveOldData(ResultSet rs) {
        DbMigrateResultSetHandler<OldDbCustomSortDo> res = new DbMigrateResultSetHandler<>(rs, OldDbCustomSortDo.class);
        List<CustomSortDo> resultList = CustomSortConverter.INSTANCE.domainOldCustomDos(res.getBeanList());
        if (!CustomSortServiceHandler.getInstance().addBatch(resultList)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Custom dir migration data exist failed.");
            return false;
        }
        return true;
    }
}
