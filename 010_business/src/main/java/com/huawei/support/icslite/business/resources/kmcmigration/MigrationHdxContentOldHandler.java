/*
 * Copies rows of the older TB_HDXCONTENT table into the content pool through the service's
 * delOldAll and addOldBatch methods, paging through the template.
 */
package com.huawei.support.icslite.business.resources.kmcmigration;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxOldContentDo;
import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class MigrationHdxContentOldHandler extends DbMigrationHandlerTemplate {

    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationHdxContentOldHandler.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_HDXCONTENT";
    private static final String QUERY_DATA_SQL = "select * from TB_HDXCONTENT OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    @Override
    protected void readOldData() {
        //获取旧数据的条数
        try {
            // If preparing the count throws, stmt stays unset and the template skips both steps.
            // If the count itself fails, readOldDataSize returns 0, with the same effect.
            oldDataSize = this.readOldDataSize("TB_HDXCONTENT", connection.prepareStatement(QUERY_DATA_SIZE_SQL));
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationHdxContentOldHandler readOldData error.");
        }
        CodeCCUtils.INSTANCE.infoLog(log, "MigrationHdxContentOldHandler readOldData. datasize = " + oldDataSize);
    }

    /**
     * Clears through delOldAll, the counterpart of the delAll used by the other HDX handler. It
     * runs only when old rows exist.
     */
    @Override
    protected void deleteNew() {
        HdxContentPoolServiceHandler.getInstance().delOldAll();

    }

    /**
     * Maps each page to HdxOldContentDo beans and stores them with addOldBatch. A false result
     * marks the migration as failed without stopping later pages.
     */
    @Override
    protected boolean saveOldData(ResultSet rs) {
        DbMigrateResultSetHandler<HdxOldContentDo> res = new DbMigrateResultSetHandler<>(rs, HdxOldContentDo.class);
        List<HdxOldContentDo> resultList = res.getBeanList();
        if (!HdxContentPoolServiceHandler.getInstance().addOldBatch(resultList)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Old HDXContent migration data exist failed.");
            return false;
        }
        return true;
    }
}
