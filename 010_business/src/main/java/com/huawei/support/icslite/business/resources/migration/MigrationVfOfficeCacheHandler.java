/*
 * Moves the rows of TB_VFOFFICECACHE into the virtual folder office cache through the
 * DbMigrationHandlerTemplate steps. readOldData stores the old row count and prepares a page query
 * that starts after a given ID. deleteNew calls deleteAllCache to empty the target. saveOldData
 * maps a page to VirtualFolderOfficeCacheDo beans, stores the last bean's ID in the inherited id
 * field, and writes the page with addBatchCache. Paging therefore depends on id being updated
 * after each page.
 */
package com.huawei.support.icslite.business.resources.migration;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;
import com.huawei.support.icslite.virtualfolder.dto.VirtualFolderOfficeCacheDo;
import com.huawei.support.icslite.virtualfolder.service.impl.VirtualFolderServiceHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class MigrationVfOfficeCacheHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationVfOfficeCacheHandler.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_VFOFFICECACHE";

    /**
     * This is keyset paging, not offset paging. The first placeholder is the last ID already
     * copied, and the second is the page size. The offset is always 0, because the WHERE clause
     * skips rows that were already read.
     */
    private static final String QUERY_DATA_SQL =
        "select * from TB_VFOFFICECACHE WHERE ID > ? ORDER BY ID OFFSET 0 ROWS FETCH NEXT ? ROWS ONLY";

    @Override
    protected void readOldData() {
        try {
            // oldDataSize comes from the count of TB_VFOFFICECACHE and is logged below.
            oldDataSize = readOldDataSize("TB_VFOFFICECACHE", connection.prepareStatement(QUERY_DATA_SIZE_SQL));
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
        } catch (SQLException ex) {
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationSoftwareManageFileHandler TB_SOFTWARE_MANAGE_FILE readOldData error.");
        }
        CodeCCUtils.INSTANCE.infoLog(log, "MigrationSoftwareManageFileHandler readOldData. datasize {0} ",
            new Object[]{oldDataSize});
    }

    @Override
    protected void deleteNew() {
        VirtualFolderServiceHandler.getInstance().deleteAllCache();
    }

    @Override
    protected boolean saveOldData(ResultSet rs) {
        DbMigrateResultSetHandler<VirtualFolderOfficeCacheDo> res = new DbMigrateResultSetHandler(rs, VirtualFolderOfficeCacheDo.class);
        List<VirtualFolderOfficeCacheDo> resultList = res.getBeanList();
        // Because rows are ordered by ID, the last bean has the highest ID. For example, a page
        // with IDs 3, 7 and 12 sets id to 12, so the next query reads ID > 12. An empty page
        // leaves id unchanged.
        if (CollectionUtils.isNotEmpty(resultList)) {
            id = resultList.get(resultList.size() - 1).getId();
        }
        // The cache batch must report more than zero, or the page is treated as failed.
        if (VirtualFolderServiceHandler.getInstance().addBatchCache(resultList) <= 0) {
            CodeCCUtils.INSTANCE.errorLog(log, "VirtualFolderOfficeCache manage migration data exist failed.");
            return false;
        }
        return true;
    }
}
