/*
 * Copies the rows of table TB_ICSMETAVALUE into the meta-value store through the
 * DbMigrationHandlerTemplate steps. readOldData sets oldDataSize from a count and prepares the
 * paged query in stmt. deleteNew clears the store with IcsMetaValuePoolServiceHandler. saveOldData
 * turns each page of OldDbIcsMetaValueDo rows into IcsMetaValueDo and inserts it through
 * IcsMetaValueDaoHandler, using the mapper this handler holds.
 */
package com.huawei.support.icslite.business.resources.kmcmigration;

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

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * ICSMETAVALUE数据迁移
 *
 */
public class MigrationIcsMetaValueHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationIcsMetaValueHandler.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_ICSMETAVALUE";

    /**
     * The two placeholders are the rows to skip and the rows to fetch. Ordering by ID makes offset
     * 100 with size 100 return the 101st to 200th IDs.
     */
    private static final String QUERY_DATA_SQL = "select * from TB_ICSMETAVALUE ORDER BY ID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    /**
     * The mapper is obtained from DbMapperUtils at construction and kept for the life of the
     * handler. The DAO receives it on every saveOldData call.
     */
    private final IcsMetaValueMapper icsMetaValueMapper = DbMapperUtils.getMapper(IcsMetaValueMapper.class);

    @Override
    protected void readOldData() {
        try {
            oldDataSize = readOldDataSize("TB_ICSMETAVALUE", connection.prepareStatement(QUERY_DATA_SIZE_SQL));
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log ,"MigrationIcsMetaValueHandler readOldData error.");
        }
        CodeCCUtils.INSTANCE.infoLog(log, "MigrationIcsMetaValueHandler readOldData. datasize = " + oldDataSize);
    }

    @Override
    protected void deleteNew() {
        // The store is emptied through the pool service, while rows are written through the DAO in
        // saveOldData.
        IcsMetaValuePoolServiceHandler.getInstance().delAll();
    }

    @Override
    protected boolean saveOldData(ResultSet rs) {
        DbMigrateResultSetHandler<OldDbIcsMetaValueDo> res = new DbMigrateResultSetHandler<OldDbIcsMetaValueDo>(rs, OldDbIcsMetaValueDo.class);
        // Each old-layout bean is converted to IcsMetaValueDo before insertion.
        List<IcsMetaValueDo> resultList = IcsMetaValueConverter.INSTANCE.domainOldMetaValueDos(res.getBeanList());
        // The DAO add takes both the list and the held mapper. A false result is logged and
        // returned as false for this page.
        if (!IcsMetaValueDaoHandler.getInstance().add(resultList, icsMetaValueMapper)) {
            CodeCCUtils.INSTANCE.errorLog(log, "IcsMetaValue migration data exist failed.");
            return false;
        }
        return true;
    }
}
