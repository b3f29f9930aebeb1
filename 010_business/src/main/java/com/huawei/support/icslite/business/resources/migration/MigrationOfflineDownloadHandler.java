/*
 * Migrates the old TB_OFFLINEDOWNLOAD table into the new store with offset paging. readOldData
 * counts the rows and prepares the page query. deleteNew clears the target through
 * OfflineDownloadServiceHandler. saveOldData maps a page to OfflineDownloadUrlDo beans and stores
 * them with addDownloadTasks, reporting whether the insert succeeded.
 */
package com.huawei.support.icslite.business.resources.migration;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;
import com.huawei.support.icslite.offlinedownload.dto.OfflineDownloadUrlDo;
import com.huawei.support.icslite.offlinedownload.service.impl.OfflineDownloadServiceHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * 老版本OfflineDownloadUrlDo数据的迁移
 */
public class MigrationOfflineDownloadHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationOfflineDownloadHandler.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_OFFLINEDOWNLOAD";

    /**
     * The first parameter is the number of rows to skip and the second is the page size;
     * saveOldData keeps no ID cursor for this table.
     */
    private static final String QUERY_DATA_SQL = "select * from TB_OFFLINEDOWNLOAD OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    /**
     * 读取旧DB的数据
     */
    @Override
    protected void readOldData() {
        try {
            oldDataSize = readOldDataSize("TB_OFFLINEDOWNLOAD", connection.prepareStatement(QUERY_DATA_SIZE_SQL));
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
        } catch (SQLException e) {
            // On failure, stmt and oldDataSize keep their earlier values, and the size is logged
            // below in any case.
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationOfflineDownloadHandler readOldData error.");
        }
        CodeCCUtils.INSTANCE.infoLog(log, "MigrationOfflineDownloadHandler readOldData. datasize {0} ", oldDataSize);

    }

    /**
     * 先删除新DB的数据
     */
    @Override
    protected void deleteNew() {
        OfflineDownloadServiceHandler.getInstance().deleteAll();
    }

    /**
     * 保存旧DB的数据到新DB
     * 
     * @param rs 旧DB的查询结果
     * @return 是否保存成功
     */
    @Override
    protected boolean saveOldData(ResultSet rs) {
        DbMigrateResultSetHandler<OfflineDownloadUrlDo> res = new DbMigrateResultSetHandler<OfflineDownloadUrlDo>(rs,
                OfflineDownloadUrlDo.class);
        List<OfflineDownloadUrlDo> resultList = res.getBeanList();

        // A zero or negative result from addDownloadTasks is treated as a failed page, and false
        // is returned to the template.
        if (OfflineDownloadServiceHandler.getInstance().addDownloadTasks(resultList) <= 0) {
            CodeCCUtils.INSTANCE.errorLog(log, "OfflineDownload manage migration data exist failed.");
            return false;
        }
        return true;
    }
}
