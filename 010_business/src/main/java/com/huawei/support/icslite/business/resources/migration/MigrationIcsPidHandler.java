/*
 * Migrates the legacy TB_ICSPID table into IcsPidPoolServiceHandler. Unlike the offset-paged
 * handlers, its select filters on ID > ? and always starts at OFFSET 0. saveOldData stores the ID
 * of the last converted row of each page in the inherited id field. deleteNew clears the target
 * store before saving.
 */
package com.huawei.support.icslite.business.resources.migration;

import com.huawei.support.icscbb.hwics.common.icspid.dto.IcsPidDo;
import com.huawei.support.icscbb.hwics.common.icspid.dto.OldDbIcsPidDo;
import com.huawei.support.icscbb.hwics.common.icspid.service.impl.IcsPidPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.libmanage.mapper.IcsPidConverter;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 预览库配置信息表数据迁移
 *
 */
public class MigrationIcsPidHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationIcsPidHandler.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_ICSPID";

    /**
     * The first placeholder is an ID lower bound and the second is the page size. For example,
     * bound 57 with size 100 returns up to 100 rows with ID above 57 in ID order, so the filter,
     * not the offset, skips rows already read.
     */
    private static final String QUERY_DATA_SQL = "select * from TB_ICSPID WHERE ID > ? ORDER BY ID OFFSET 0 ROWS FETCH NEXT ? ROWS ONLY";

    @Override
    protected void readOldData() {
        // The count statement is auto-closed, and the data query remains in stmt. oldDataSize is
        // set only once both statements are prepared, so on SQLException it is left unchanged.
        try (PreparedStatement statement = connection.prepareStatement(QUERY_DATA_SIZE_SQL)) {
            int dataCount = readOldDataSize("TB_ICSPID", statement);

            stmt = connection.prepareStatement(QUERY_DATA_SQL);
            oldDataSize = dataCount;
            CodeCCUtils.INSTANCE.infoLog(log, "MigrationIcsPidHandler TB_ICSPID readOldData. datasize {0}", oldDataSize);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationIcsPidHandler readOldData error.");
        }
    }


    @Override
    protected void deleteNew() {
        IcsPidPoolServiceHandler.getInstance().delAll();
    }

    @Override
    protected boolean saveOldData(ResultSet rs) {
        DbMigrateResultSetHandler<OldDbIcsPidDo> res = new DbMigrateResultSetHandler<>(rs, OldDbIcsPidDo.class);
        List<IcsPidDo> resultList =
                IcsPidConverter.INSTANCE.domainOldPidDos(res.getBeanList());

        //记录当前查询到的最后一条数据的id
        if (CollectionUtils.isNotEmpty(resultList)) {
            // With ORDER BY ID, the list's last element carries the page's highest ID. An empty
            // page leaves id as it was. id is set before the insert, so it still moves forward
            // when add then fails.
            id = resultList.get(resultList.size() - 1).getId();
        }

        // The whole page is inserted in one call; on failure an error is logged and false is
        // returned.
        if (!IcsPidPoolServiceHandler.getInstance().add(resultList)) {
            CodeCCUtils.INSTANCE.errorLog(log, "IcsPid migration data exist failed.");
            return false;
        }
        return true;
    }
}
