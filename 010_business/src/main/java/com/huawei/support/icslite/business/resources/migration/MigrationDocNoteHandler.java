/*
 * Migrates document note rows from TB_DOCNOTE into the store behind DocNoteServiceHandler.
 * readOldData stores the row count in oldDataSize and a select paged by REMARKID in stmt.
 * deleteNew clears the target store. saveOldData maps one result set straight to DocNoteDo beans,
 * with no conversion, and adds them as a batch.
 */
package com.huawei.support.icslite.business.resources.migration;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;
import com.huawei.support.icslite.docnote.dto.DocNoteDo;
import com.huawei.support.icslite.docnote.service.impl.DocNoteServiceHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * 文档笔记數據遷移
 *
 */
public class MigrationDocNoteHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationDocNoteHandler.class);

    /**
     * 查询文档笔记数量sql
     */
    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_DOCNOTE";

    /**
     * 查询文档笔记信息sql
     */
    private static final String QUERY_DATA_SQL = "select * from TB_DOCNOTE ORDER BY REMARKID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    @Override
    /**
     * 获取rs对象
     */
    protected void readOldData() {
        int dataCount;
        // Only the count statement is closed by this try block. The paged statement kept in stmt
        // stays open.
        try (PreparedStatement statement = connection.prepareStatement(QUERY_DATA_SIZE_SQL)) {
            dataCount = readOldDataSize("TB_DOCNOTE", statement);
            // The two placeholders take rows to skip and rows to fetch. With 100 and 50 bound,
            // REMARKID ordering makes the page rows 101 to 150.
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
            oldDataSize = dataCount;
            CodeCCUtils.INSTANCE.infoLog(log,
                    "MigrationDocNoteHandler TB_DOCNOTE readOldData. datasize {0}", oldDataSize);
        } catch (SQLException e) {
            // The exception is logged but not rethrown, so a failed read leaves oldDataSize unset
            // by this call.
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationDocNoteHandler readOldData error.");
        }
    }

    @Override
    protected void deleteNew() {
        DocNoteServiceHandler.getInstance().deleteAll();
    }

    @Override
    protected boolean saveOldData(ResultSet rs) {
        DbMigrateResultSetHandler<DocNoteDo> res = new DbMigrateResultSetHandler<>(rs, DocNoteDo.class);
        List<DocNoteDo> resultList = res.getBeanList();
        // This addBatch returns a number, not a flag. A result of zero or below counts as failure,
        // so a batch that adds nothing makes this method return false.
        if (DocNoteServiceHandler.getInstance().addBatch(resultList) <= 0) {
            CodeCCUtils.INSTANCE.errorLog(log, "Docnote manage migration data exist failed.");
            return false;
        }
        return true;
    }
}
