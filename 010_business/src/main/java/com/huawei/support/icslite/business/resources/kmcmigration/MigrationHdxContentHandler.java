/*
 * Copies HDX content rows from the old table named in the SQL constants into the content pool,
 * paging through the template in DOCID order.
 */
package com.huawei.support.icslite.business.resources.kmcmigration;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class MigrationHdxContentHandler extends DbMigrationHandlerTemplate {

    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationHdxContentHandler.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_HDXCONTENT_2021_09";
    private static final String QUERY_DATA_SQL = "select * from TB_HDXCONTENT_2021_09 ORDER BY DOCID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    @Override
    protected void readOldData() {
        //获取旧数据的条数
        try {
            // readOldDataSize closes the count statement. A failed count gives 0, which makes the
            // template skip both the delete and the copy.
            oldDataSize = this.readOldDataSize("TB_HDXCONTENT_2021_09", connection.prepareStatement(QUERY_DATA_SIZE_SQL));
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationHdxContentHandler readOldData error.");
        }
        CodeCCUtils.INSTANCE.infoLog(log, "MigrationHdxContentHandler readOldData. datasize = " + oldDataSize);
    }

    /**
     * Uses delAll, while the handler for the older TB_HDXCONTENT table uses delOldAll on the same
     * service, and the broker runs the two handlers concurrently.
     */
    @Override
    protected void deleteNew() {
        HdxContentPoolServiceHandler.getInstance().delAll();

    }

    /**
     * Rows map directly to HdxContentDo and are stored with one addBatch call per page. A false
     * result is logged and makes migrationOldData return false.
     */
    @Override
    protected boolean saveOldData(ResultSet rs) {
        DbMigrateResultSetHandler<HdxContentDo> res = new DbMigrateResultSetHandler<>(rs, HdxContentDo.class);
        List<HdxContentDo> resultList = res.getBeanList();
        if (!HdxContentPoolServiceHandler.getInstance().addBatch(resultList)) {
            CodeCCUtils.INSTANCE.errorLog(log, "HDXContent migration data exist failed.");
            return false;
        }
        return true;
    }
}
