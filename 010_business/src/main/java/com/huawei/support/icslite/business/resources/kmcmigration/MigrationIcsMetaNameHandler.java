/*
 * Copies the rows of table TB_ICSMETANAME into the meta-name store as a DbMigrationHandlerTemplate
 * step. readOldData counts the rows into oldDataSize and prepares the paged query in stmt.
 * deleteNew clears the store through IcsMetaNamePoolServiceHandler. saveOldData bypasses that
 * service: it converts each page from OldDbIcsMetaNameDo to IcsMetaNameDo and inserts it with
 * IcsMetaNameDaoHandler, using this handler's own mapper.
 */
package com.huawei.support.icslite.business.resources.kmcmigration;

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

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * ICSMETANAME数据迁移
 *
 */
public class MigrationIcsMetaNameHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationIcsMetaNameHandler.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_ICSMETANAME";

    /**
     * The placeholders are the offset and then the page size. With size 200, the third page uses
     * offset 400 and returns the 401st to 600th rows by ID.
     */
    private static final String QUERY_DATA_SQL = "select * from TB_ICSMETANAME ORDER BY ID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    /**
     * The mapper is fetched once when the handler is built and reused for every page. It is passed
     * to the DAO's add call in saveOldData.
     */
    private final IcsMetaNameMapper icsMetaNameMapper = DbMapperUtils.getMapper(IcsMetaNameMapper.class);

    @Override
    protected void readOldData() {
        try {
            oldDataSize = readOldDataSize("TB_ICSMETANAME", connection.prepareStatement(QUERY_DATA_SIZE_SQL));
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log ,"MigrationIcsMetaNameHandler readOldData error.");
        }
        CodeCCUtils.INSTANCE.infoLog(log, "MigrationIcsMetaNameHandler readOldData. datasize = " + oldDataSize);
    }

    @Override
    protected void deleteNew() {
        // Clearing goes through the pool service while inserts go through the DAO. Both calls
        // target the meta-name store.
        IcsMetaNamePoolServiceHandler.getInstance().delAll();
    }

    @Override
    protected boolean saveOldData(ResultSet rs) {
        DbMigrateResultSetHandler<OldDbIcsMetaNameDo> res = new DbMigrateResultSetHandler<OldDbIcsMetaNameDo>(rs, OldDbIcsMetaNameDo.class);
        // The converter maps the old-layout beans to IcsMetaNameDo. The DAO then inserts them with
        // the mapper held in icsMetaNameMapper.
        List<IcsMetaNameDo> resultList = IcsMetaNameConverter.INSTANCE.domainOldMetaNameDos(res.getBeanList());
        // A false result from the DAO is logged and returned as false. Otherwise the page counts
        // as saved.
        if (!IcsMetaNameDaoHandler.getInstance().add(resultList, icsMetaNameMapper)) {
            CodeCCUtils.INSTANCE.errorLog(log, "IcsMetaName migration data exist failed.");
            return false;
        }
        return true;
    }
}
