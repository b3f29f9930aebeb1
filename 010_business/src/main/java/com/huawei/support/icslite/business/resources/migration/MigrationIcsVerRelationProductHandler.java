/*
 * Migrates the legacy TB_ICSVERSIONRELATIONPRODUCT table into version-relation product storage.
 * readOldData sets oldDataSize from a row count and leaves an ID-ordered paged select in the
 * inherited stmt. deleteNew clears only product records through
 * IcsVersionRelationPoolServiceHandler. saveOldData converts one page at a time and inserts it
 * through IcsVersionRelationProductDaoHandler with the class-wide mapper.
 */
package com.huawei.support.icslite.business.resources.migration;

import com.huawei.support.icscbb.hwics.common.icsversionrelation.dao.IcsVersionRelationProductDaoHandler;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.IcsVersionRelationProductDo;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.OldDbIcsVersionRelationProductDo;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.mapper.IcsVersionRelationProductMapper;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.service.impl.IcsVersionRelationPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icslite.business.ics.versionrelation.dto.mapper.VersionRelationProductConverter;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * TB_ICSVERSIONRELATIONPRODUCT 数据迁移
 *
 */
public class MigrationIcsVerRelationProductHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationIcsVerRelationProductHandler.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_ICSVERSIONRELATIONPRODUCT";

    /**
     * The offset and fetch-size placeholders page through the table in ID order, which keeps pages
     * from overlapping. For example, offset 100 with size 100 returns the 101st to 200th rows.
     */
    private static final String QUERY_DATA_SQL =
            "select * from TB_ICSVERSIONRELATIONPRODUCT ORDER BY ID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    /**
     * Static, so one mapper lookup at class initialisation serves every instance and every page.
     */
    private static final IcsVersionRelationProductMapper ICS_VERSION_RELATION_PRODUCT_MAPPER = DbMapperUtils.getMapper(
            IcsVersionRelationProductMapper.class);

    @Override
    protected void readOldData() {
        // oldDataSize takes the count before the data query is prepared. If preparing
        // QUERY_DATA_SQL throws, the size is already set but stmt is not replaced; the exception
        // is only logged.
        try {
            PreparedStatement statement = connection.prepareStatement(QUERY_DATA_SIZE_SQL);
            oldDataSize = readOldDataSize("TB_ICSVERSIONRELATIONPRODUCT", statement);
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationIcsVerRelationProductHandler readOldData error.");
        }
        // Sits outside the try block, so it runs after success and after a caught SQLException
        // alike, logging the current oldDataSize.
        CodeCCUtils.INSTANCE.infoLog(log, "MigrationIcsVerRelationProductHandler readOldData. datasize {0}",
                oldDataSize);
    }

    @Override
    protected void deleteNew() {
        // Calls delAllProduct, not delAllGroup, so group records held by the same pool service are
        // left untouched.
        IcsVersionRelationPoolServiceHandler.getInstance().delAllProduct();
    }

    @Override
    protected boolean saveOldData(ResultSet rs) {
        // Maps the rows onto OldDbIcsVersionRelationProductDo beans and converts them with
        // VersionRelationProductConverter. The DAO receives the mapper and then the list. If add
        // returns false, an error is logged and the method returns false.
        DbMigrateResultSetHandler<OldDbIcsVersionRelationProductDo> res =
                new DbMigrateResultSetHandler<>(rs, OldDbIcsVersionRelationProductDo.class);
        List<IcsVersionRelationProductDo> resultList =
                VersionRelationProductConverter.INSTANCE.domainOldVersionRelationDos(res.getBeanList());
        if (!IcsVersionRelationProductDaoHandler.getInstance()
                .add(ICS_VERSION_RELATION_PRODUCT_MAPPER, resultList)) {
            CodeCCUtils.INSTANCE.errorLog(log, "IcsVersionRelationProduct migration data exist failed.");
            return false;
        }
        return true;
    }
}
