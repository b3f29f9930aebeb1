/*
 * Moves the legacy TB_ICSMETAVALUE rows into the meta-value store. readOldData records the source
 * row count and prepares an ID-ordered paged select in the inherited stmt. deleteNew clears the
 * current meta values through IcsMetaValuePoolServiceHandler. saveOldData turns each page into
 * IcsMetaValueDo objects and inserts them through IcsMetaValueDaoHandler, using the shared static
 * mapper.
 */
package com.huawei.support.icslite.business.resources.migration;

import com.huawei.support.icscbb.hwics.common.meta.dao.IcsMetaValueDaoHandler;
import com.huawei.support.icscbb.hwics.common.meta.dto.IcsMetaValueDo;
import com.huawei.support.icscbb.hwics.common.meta.dto.OldDbIcsMetaValueDo;
import com.huawei.support.icscbb.hwics.common.meta.mapper.IcsMetaValueMapper;
import com.huawei.support.icscbb.hwics.common.meta.service.impl.IcsMetaValuePoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icslite.business.ics.meta.dto.mapper.IcsMetaValueConverter;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * TB_ICSMETAVALUE 数据迁移
 *
 */
public class MigrationIcsMetaValueHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationIcsMetaValueHandler.class);

    /**
     * Static, so a single mapper is fetched when the class is initialised and shared by every
     * instance of this handler.
     */
    private static final IcsMetaValueMapper ICS_META_VALUE_MAPPER = DbMapperUtils.getMapper(IcsMetaValueMapper.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_ICSMETAVALUE";

    /**
     * The two placeholders are the offset and the fetch size. The ID ordering keeps consecutive
     * pages disjoint: offset 0 with size 500 returns the first 500 IDs, and offset 500 returns the
     * next 500.
     */
    private static final String QUERY_DATA_SQL = "select * from TB_ICSMETAVALUE ORDER BY ID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    @Override
    protected void readOldData() {
        // Only the count statement is auto-closed; the paged query is stored in stmt and stays
        // open. The count is held locally and copied to oldDataSize after stmt is ready, so an
        // SQLException at either step leaves oldDataSize as it was.
        try (PreparedStatement statement = connection.prepareStatement(QUERY_DATA_SIZE_SQL)) {
            int dataCount = readOldDataSize("TB_ICSMETAVALUE", statement);
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
            oldDataSize = dataCount;
            CodeCCUtils.INSTANCE.infoLog(log, "MigrationIcsMetaValueHandler TB_ICSMETAVALUE readOldData. datasize {0}", oldDataSize);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationIcsMetaValueHandler readOldData error.");
        }
    }

    @Override
    protected void deleteNew() {
        IcsMetaValuePoolServiceHandler.getInstance().delAll();
    }

    @Override
    protected boolean saveOldData(ResultSet rs) {
        // Reads the rows into OldDbIcsMetaValueDo beans and converts them into the new model. The
        // whole list is added in one DAO call, and the method reports false, with an error log,
        // when that add fails.
        DbMigrateResultSetHandler<OldDbIcsMetaValueDo> res =
                new DbMigrateResultSetHandler<>(rs, OldDbIcsMetaValueDo.class);
        List<IcsMetaValueDo> resultList =
                IcsMetaValueConverter.INSTANCE.domainOldMetaValueDos(res.getBeanList());
        if (!IcsMetaValueDaoHandler.getInstance().add(resultList, ICS_META_VALUE_MAPPER)) {
            CodeCCUtils.INSTANCE.errorLog(log, "IcsMetaValue migration data exist failed.");
            return false;
        }
        return true;
    }
}
