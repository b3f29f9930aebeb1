/*
 * Moves the rows of the old NAVI_PID_STATUS table to the new store page by page, using the
 * template's steps. readOldData counts the rows and prepares a page query keyed on ID. deleteNew
 * clears the target through IcsNaviStatusServiceHandler. saveOldData maps each page to
 * IcsNaviStatusDo beans, stores them and advances the inherited id cursor.
 */
package com.huawei.support.icslite.business.resources.migration;

import com.huawei.support.icscbb.hwics.common.navi.dto.IcsNaviStatusDo;
import com.huawei.support.icscbb.hwics.common.navi.service.impl.IcsNaviStatusServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 将老版本NAVI_PID_STATUS中的数据迁移到新版本
 */
public class MigrationNaviPidStatusHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationNaviPidStatusHandler.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM NAVI_PID_STATUS";

    /**
     * Returns rows with an ID above the first parameter, in ID order, with at most the second
     * parameter's number of rows per page.
     */
    private static final String QUERY_DATA_SQL = "select * from NAVI_PID_STATUS WHERE ID > ? ORDER BY ID OFFSET 0 ROWS FETCH NEXT ? ROWS ONLY";

    @Override
    protected void readOldData() {
        try {
            oldDataSize = readOldDataSize("NAVI_PID_STATUS", connection.prepareStatement(QUERY_DATA_SIZE_SQL));
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
        } catch (SQLException e) {
            // On failure, stmt and oldDataSize keep the values they held before, and the size is
            // still logged below.
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationNaviPidStatusHandler readOldData error.");
        }
        CodeCCUtils.INSTANCE.infoLog(log, "MigrationNaviPidStatusHandler readOldData. datasize {0} ", oldDataSize);

    }

    @Override
    protected void deleteNew() {
        IcsNaviStatusServiceHandler.getInstance().deleteAll();

    }

    @Override
    protected boolean saveOldData(ResultSet rs) {

        DbMigrateResultSetHandler<IcsNaviStatusDo> res = new DbMigrateResultSetHandler<IcsNaviStatusDo>(rs,
                IcsNaviStatusDo.class);
        List<IcsNaviStatusDo> resultList = res.getBeanList();

        if (CollectionUtils.isNotEmpty(resultList)) {
            // The last bean has the page's highest ID, which becomes the lower bound for the next
            // page; an empty page leaves id as it was.
            id = resultList.get(resultList.size() - 1).getId();
        }

        // The result of addList is not checked, so this handler reports success for every page
        // whose insert does not throw.
        IcsNaviStatusServiceHandler.getInstance().addList(resultList);
        return true;
    }
}
