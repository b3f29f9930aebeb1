/*
 * Migrates the legacy TB_ICSVERSIONRELATIONGROUP table into version-relation group storage.
 * readOldData writes the source row count straight into oldDataSize and prepares an ID-ordered
 * paged select in stmt. deleteNew clears only the group records of
 * IcsVersionRelationPoolServiceHandler. saveOldData converts each page and inserts it through
 * IcsVersionRelationGroupDaoHandler with the static mapper.
 */
package com.huawei.support.icslite.business.resources.migration;

import com.huawei.support.icscbb.hwics.common.icsversionrelation.dao.IcsVersionRelationGroupDaoHandler;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.IcsVersionRelationGroupDo;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.OldDbIcsVersionRelationGroupDo;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.mapper.IcsVersionRelationGroupMapper;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.service.impl.IcsVersionRelationPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icslite.business.ics.versionrelation.dto.mapper.VersionRelationGroupConverter;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * TB_ICSVERSIONRELATIONGROUP 数据迁移
 *
 */
public class MigrationIcsVerRelationGroupHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationIcsVerRelationGroupHandler.class);

    /**
     * Looked up once at class initialisation and shared by all instances for every page insert.
     */
    private static final IcsVersionRelationGroupMapper ICS_VERSION_RELATION_GROUP_MAPPER = DbMapperUtils.getMapper(
            IcsVersionRelationGroupMapper.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_ICSVERSIONRELATIONGROUP";

    /**
     * ORDER BY ID gives the OFFSET windows a stable order, so pages do not overlap. The
     * placeholders are the rows to skip and the rows to fetch: 300 and 100 return the 301st to
     * 400th rows.
     */
    private static final String QUERY_DATA_SQL =
            "select * from TB_ICSVERSIONRELATIONGROUP ORDER BY ID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    @Override
    protected void readOldData() {
        // Unlike the try-with-resources variants, oldDataSize is assigned from the count before
        // the data query is prepared. A failure while preparing QUERY_DATA_SQL therefore still
        // leaves the counted size set, while stmt keeps its earlier value.
        try {
            PreparedStatement statement = connection.prepareStatement(QUERY_DATA_SIZE_SQL);
            oldDataSize = readOldDataSize("TB_ICSVERSIONRELATIONGROUP", statement);
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationIcsVerRelationGroupHandler readOldData error.");
        }
        // Runs after the catch block, so it also logs when counting or preparing failed, reporting
        // whatever oldDataSize holds at that point.
        CodeCCUtils.INSTANCE.infoLog(log, "MigrationIcsVerRelationGroupHandler readOldData. datasize {0}",
                oldDataSize);
    }


    @Override
    protected void deleteNew() {
        // Uses delAllGroup on the pool service, so only group records are cleared. The product
        // handler calls delAllProduct on the same service.
        IcsVersionRelationPoolServiceHandler.getInstance().delAllGroup();
    }

    @Override
    protected boolean saveOldData(ResultSet rs) {
        // Reads the rows into OldDbIcsVersionRelationGroupDo beans and converts them to
        // IcsVersionRelationGroupDo. This DAO's add takes the mapper first and the list second; a
        // false result is logged and returned.
        DbMigrateResultSetHandler<OldDbIcsVersionRelationGroupDo> res =
                new DbMigrateResultSetHandler<>(rs, OldDbIcsVersionRelationGroupDo.class);
        List<IcsVersionRelationGroupDo> resultList =
                VersionRelationGroupConverter.INSTANCE.domainOldVersionRelationDos(res.getBeanList());

        if (!IcsVersionRelationGroupDaoHandler.getInstance()
                .add(ICS_VERSION_RELATION_GROUP_MAPPER, resultList)) {
            CodeCCUtils.INSTANCE.errorLog(log, "IcsVersionRelationGroup migration data exist failed.");
            return false;
        }
        return true;
    }
}
