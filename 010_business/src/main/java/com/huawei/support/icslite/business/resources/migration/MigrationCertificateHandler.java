/*
 * Copies TB_CERTIFICATE from the old database into the new certificate table through the
 * template's paged migration. readOldData counts the rows and prepares a query whose two
 * parameters are the offset and the page size. deleteNew clears the new table, and saveOldData
 * maps each page to CertificateDo objects and stores them in one batch.
 */
package com.huawei.support.icslite.business.resources.migration;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.certificate.dto.CertificateDo;
import com.huawei.support.icslite.certificate.service.impl.CertificateServiceHandler;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class MigrationCertificateHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationCertificateHandler.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_CERTIFICATE";

    private static final String QUERY_DATA_SQL =
            "select * from TB_CERTIFICATE ORDER BY ID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    @Override
    protected void readOldData() {
        try (PreparedStatement statement = connection.prepareStatement(QUERY_DATA_SIZE_SQL)) {
            int dataCount = readOldDataSize("TB_CERTIFICATE", statement);
            // If preparing throws, stmt stays null and oldDataSize stays 0, so the template skips
            // both deletion and copying. A failed count already yields 0 inside readOldDataSize.
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
            oldDataSize = dataCount;
            CodeCCUtils.INSTANCE.infoLog(log,
                    "MigrationCertificateHandler TB_CERTIFICATE readOldData. datasize {0}",
                    oldDataSize);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationCertificateHandler readOldData error.");
        }

    }

    @Override
    protected void deleteNew() {
        CertificateServiceHandler.getInstance().deleteAll();
    }

    @Override
    protected boolean saveOldData(ResultSet rs) {
        DbMigrateResultSetHandler<CertificateDo> res =
                new DbMigrateResultSetHandler<>(rs, CertificateDo.class);
        List<CertificateDo> resultList = res.getBeanList();
        // A result of zero or less counts as a failed page, which makes migrationOldData return
        // false.
        if (CertificateServiceHandler.getInstance().addBatch(resultList) <= 0) {
            CodeCCUtils.INSTANCE.errorLog(log, "Certificate manage migration data exist failed.");
            return false;
        }
        return true;
    }
}
