/*
 * Copies download task records from the old TB_ICSDOWNLOAD table into the download service, paging
 * through the template in ID order.
 */
package com.huawei.support.icslite.business.resources.kmcmigration;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;
import com.huawei.support.icslite.download.dto.TaskDo;
import com.huawei.support.icslite.download.service.impl.DownloadServiceHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class MigrationDownloadHandler extends DbMigrationHandlerTemplate {

    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationDownloadHandler.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_ICSDOWNLOAD";
    private static final String QUERY_DATA_SQL = "select * from TB_ICSDOWNLOAD ORDER BY ID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    @Override
    protected void readOldData() {
        //获取旧数据的条数
        try {
            // readOldDataSize closes the count statement. A failed count gives size 0, so the
            // template neither deletes nor copies even though stmt is prepared. If preparing the
            // count throws, stmt is never prepared and both steps are skipped.
            oldDataSize = this.readOldDataSize("TB_ICSDOWNLOAD", connection.prepareStatement(QUERY_DATA_SIZE_SQL));
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationDownloadHandler readOldData error.");
        }
        CodeCCUtils.INSTANCE.infoLog(log, "MigrationDownloadHandler readOldData. datasize = " + oldDataSize);
    }

    /**
     * 删除所有下载记录
     */
    @Override
    protected void deleteNew() {
        DownloadServiceHandler.getInstance().deleteAll();
    }

    /**
     * Maps each page straight to TaskDo beans, with no conversion, and stores them through
     * addMigrationTasks. A false result marks the run as failed, but later pages still run.
     */
    @Override
    protected boolean saveOldData(ResultSet rs) {
        DbMigrateResultSetHandler<TaskDo> res = new DbMigrateResultSetHandler<>(rs, TaskDo.class);
        List<TaskDo> resultList = res.getBeanList();
        if (!DownloadServiceHandler.getInstance().addMigrationTasks(resultList)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Download manage migration data exist failed.");
            return false;
        }
        return true;
    }
}
