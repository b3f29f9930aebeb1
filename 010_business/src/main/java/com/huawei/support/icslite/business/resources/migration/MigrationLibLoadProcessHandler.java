/*
 * Copies the rows of the old TB_LIBLOADPROCESS table into the new store in pages ordered by ID,
 * filling in the steps of DbMigrationHandlerTemplate. readOldData counts the old rows, prepares
 * the page query and sets the config flag isNeedSynOldVerAPPLibLoadProgressData to "0". deleteNew
 * empties the target through LibLoadProcessServiceHandler. saveOldData turns one page into
 * LibLoadProcessDo beans, inserts them, and stores the last ID in the inherited id field so the
 * next page starts after it.
 */
package com.huawei.support.icslite.business.resources.migration;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.libloadprocess.dto.LibLoadProcessDo;
import com.huawei.support.icslite.business.libloadprocess.service.impl.LibLoadProcessServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 旧版本APP库加载进度数据迁移
 */
public class MigrationLibLoadProcessHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationLibLoadProcessHandler.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_LIBLOADPROCESS";

    /**
     * Keyset paging: the query returns only rows whose ID is above the first parameter, sorted by
     * ID, and at most as many as the second parameter, so the highest ID of one page marks where
     * the next page begins.
     */
    private static final String QUERY_DATA_SQL = "select * from TB_LIBLOADPROCESS WHERE ID > ? ORDER BY ID OFFSET 0 ROWS FETCH NEXT ? ROWS ONLY";

    @Override
    protected void readOldData() {
        try {
            oldDataSize = readOldDataSize("TB_LIBLOADPROCESS", connection.prepareStatement(QUERY_DATA_SIZE_SQL));
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
            // Reached only when both statements were prepared without an SQLException, so the flag
            // stays as it was when the old table cannot be read.
            ConfigServiceHandler.getInstance()
                    .set("isNeedSynOldVerAPPLibLoadProgressData", "0");
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationLibLoadProcessHandler TB_LIBLOADPROCESS readOldData error.");

            // A missing old table is also logged at info level, which tells an install with no
            // earlier data apart from other read errors; in both cases oldDataSize keeps its
            // earlier value.
            if (StringUtils
                    .containsAnyIgnoreCase(e.getMessage(), new CharSequence[] { "'TB_LIBLOADPROCESS' does not exist" })) {
                CodeCCUtils.INSTANCE.infoLog(log, "MigrationLibLoadProcessHandler old 'TB_LIBLOADPROCESS' does not exist");
            }
        }
        CodeCCUtils.INSTANCE.infoLog(log, "MigrationLibLoadProcessHandler readOldData. datasize {0} ", oldDataSize);
    }

    @Override
    protected void deleteNew() {
        LibLoadProcessServiceHandler.getInstance().deleteAll();
    }

    @Override
    protected boolean saveOldData(ResultSet rs) {
        DbMigrateResultSetHandler<LibLoadProcessDo> res = new DbMigrateResultSetHandler<LibLoadProcessDo>(rs,
                LibLoadProcessDo.class);
        List<LibLoadProcessDo> resultList = res.getBeanList();

        if (CollectionUtils.isNotEmpty(resultList)) {
            // Because of ORDER BY ID the last bean holds the page's largest ID; for example, a
            // page with IDs 101 to 200 sets id to 200. An empty page leaves id unchanged.
            id = resultList.get(resultList.size() - 1).getId();
        }

        // A zero or negative insert count from addBatch counts as a failure and is reported to the
        // template as false.
        if (LibLoadProcessServiceHandler.getInstance().addBatch(resultList) <= 0) {
            CodeCCUtils.INSTANCE.errorLog(log, "LibLoadProcess manage migration data exist failed.");
            return false;
        }
        return true;
    }
}
