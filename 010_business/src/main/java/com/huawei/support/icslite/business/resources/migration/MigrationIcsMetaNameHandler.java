/*
 * Migrates the legacy TB_ICSMETANAME table into the meta-name store. readOldData counts the rows
 * and prepares a paged select in the inherited stmt. deleteNew clears the existing meta names
 * through IcsMetaNamePoolServiceHandler, and saveOldData converts each page and writes it. Writing
 * goes through IcsMetaNameDaoHandler with this handler's own IcsMetaNameMapper, not through the
 * pool service used for deletion.
 */
package com.huawei.support.icslite.business.resources.migration;

import com.huawei.support.icscbb.hwics.common.meta.dao.IcsMetaNameDaoHandler;
import com.huawei.support.icscbb.hwics.common.meta.dto.IcsMetaNameDo;
import com.huawei.support.icscbb.hwics.common.meta.dto.OldDbIcsMetaNameDo;
import com.huawei.support.icscbb.hwics.common.meta.mapper.IcsMetaNameMapper;
import com.huawei.support.icscbb.hwics.common.meta.service.impl.IcsMetaNamePoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icslite.business.ics.meta.dto.mapper.IcsMetaNameConverter;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * TB_ICSMETANAME 表数据迁移
 *
 */
public class MigrationIcsMetaNameHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationIcsMetaNameHandler.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_ICSMETANAME";

    /**
     * Without ORDER BY ID the OFFSET windows would have no fixed order and pages could repeat or
     * miss rows. The first placeholder is the number of rows to skip and the second is the page
     * size.
     */
    private static final String QUERY_DATA_SQL = "select * from TB_ICSMETANAME ORDER BY ID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    /**
     * Looked up once per handler instance and passed to the DAO for every page that saveOldData
     * writes.
     */
    private final IcsMetaNameMapper icsMetaNameMapper = DbMapperUtils.getMapper(IcsMetaNameMapper.class);

    @Override
    protected void readOldData() {
        // The count statement is closed on exit, but the data query stays in stmt. Because
        // oldDataSize is set only after the data query is prepared, a failure at either step
        // leaves the size unchanged, and only an error is logged.
        try (PreparedStatement statement = connection.prepareStatement(QUERY_DATA_SIZE_SQL)) {
            int dataCount = readOldDataSize("TB_ICSMETANAME", statement);

            stmt = connection.prepareStatement(QUERY_DATA_SQL);
            oldDataSize = dataCount;
            CodeCCUtils.INSTANCE.infoLog(log, "MigrationIcsMetaNameHandler TB_ICSMETANAME readOldData. datasize {0}", oldDataSize);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationIcsMetaNameHandler readOldData error.");
        }
    }

    @Override
    protected void deleteNew() {
        IcsMetaNamePoolServiceHandler.getInstance().delAll();
    }

    @Override
    protected boolean saveOldData(ResultSet rs) {
        // Builds OldDbIcsMetaNameDo beans from the current rows and converts them to
        // IcsMetaNameDo. They are then added in one DAO call, and a false result is logged and
        // returned as false.
        DbMigrateResultSetHandler<OldDbIcsMetaNameDo> res = new DbMigrateResultSetHandler<>(rs, OldDbIcsMetaNameDo.class);
        List<IcsMetaNameDo> resultList =
                IcsMetaNameConverter.INSTANCE.domainOldMetaNameDos(res.getBeanList());
        if (!IcsMetaNameDaoHandler.getInstance().add(resultList, icsMetaNameMapper)) {
            CodeCCUtils.INSTANCE.errorLog(log, "IcsMetaName migration data exist failed.");
            return false;
        }
        return true;
    }
}
