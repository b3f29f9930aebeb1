/*
 * Migrates the rows of TB_VIRTUALFOLDER into the virtual folder store using the
 * DbMigrationHandlerTemplate steps. readOldData counts the old rows and prepares a select for rows
 * after a given ID. deleteNew clears the target through VirtualFolderServiceHandler.deleteAll.
 * saveOldData maps a page to VirtualFolderDo beans, writes them with addBatch, and stores the
 * page's highest ID in the shared id field. The next page query reads from that ID onward.
 */
package com.huawei.support.icslite.business.resources.migration;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;
import com.huawei.support.icslite.virtualfolder.dto.VirtualFolderDo;
import com.huawei.support.icslite.virtualfolder.service.impl.VirtualFolderServiceHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class MigrationVirtualFolderHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationVirtualFolderHandler.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_VIRTUALFOLDER";

    /**
     * The first placeholder is the ID boundary, and the second is how many rows to fetch. OFFSET 0
     * is fixed, since the ID filter already moves past pages that were read.
     */
    private static final String QUERY_DATA_SQL =
        "select * from TB_VIRTUALFOLDER WHERE ID > ? ORDER BY ID OFFSET 0 ROWS FETCH NEXT ? ROWS ONLY";

    @Override
    protected void readOldData() {
        try {
            // The count of TB_VIRTUALFOLDER becomes oldDataSize before the page statement is
            // prepared.
            oldDataSize = readOldDataSize("TB_VIRTUALFOLDER", connection.prepareStatement(QUERY_DATA_SIZE_SQL));
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
        } catch (SQLException ex) {
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationSoftwareManageFileHandler TB_SOFTWARE_MANAGE_FILE readOldData error.");
        }
        CodeCCUtils.INSTANCE.infoLog(log, "MigrationSoftwareManageFileHandler readOldData. datasize {0} ",
            new Object[]{oldDataSize});
    }

    @Override
    protected void deleteNew() {
        VirtualFolderServiceHandler.getInstance().deleteAll();
    }

    @Override
    protected boolean saveOldData(ResultSet rs) {
        DbMigrateResultSetHandler<VirtualFolderDo> res = new DbMigrateResultSetHandler(rs, VirtualFolderDo.class);
        List<VirtualFolderDo> resultList = res.getBeanList();
        // id is taken from the last bean, which has the highest ID because of the ORDER BY. For
        // example, IDs 20, 21 and 40 give id 40. An empty list keeps the previous boundary.
        if (CollectionUtils.isNotEmpty(resultList)) {
            id = resultList.get(resultList.size() - 1).getId();
        }
        // A batch count of zero or less logs an error and returns false. Otherwise the page counts
        // as saved.
        if (VirtualFolderServiceHandler.getInstance().addBatch(resultList) <= 0) {
            CodeCCUtils.INSTANCE.errorLog(log, "VirtualFolder manage migration data exist failed.");
            return false;
        }
        return true;
    }
}
