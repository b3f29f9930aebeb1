/*
 * Migrates the old NAVI_TOPICMETA_2021_12 table into the new store in pages keyed on ID.
 * readOldData reads the row count with a statement it closes itself, and prepares the page
 * statement that later pages use. deleteNew clears the target through
 * IcsNaviTopicMetaServiceHandler. saveOldData maps each page to IcsTopicMetaDo beans, moves the
 * inherited id cursor to the last ID, and inserts through IcsNaviTopicMetaDaoHandler with a static
 * mapper.
 */
package com.huawei.support.icslite.business.resources.migration;

import com.huawei.support.icscbb.hwics.common.navi.dao.IcsNaviTopicMetaDaoHandler;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicMetaDo;
import com.huawei.support.icscbb.hwics.common.navi.mapper.IcsNaviTopicMetaMapper;
import com.huawei.support.icscbb.hwics.common.navi.service.impl.IcsNaviTopicMetaServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * NAVI_TOPICMETA_2021_12表数据迁移
 */
public class MigrationNaviTopicMetaHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationNaviTopicMetaHandler.class);

    private static final IcsNaviTopicMetaMapper ICS_TOPIC_META_MAPPER = DbMapperUtils
            .getMapper(IcsNaviTopicMetaMapper.class);
    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM NAVI_TOPICMETA_2021_12";

    /**
     * Selects rows with an ID above the first parameter in ascending ID order, capped at the
     * second parameter per page.
     */
    private static final String QUERY_DATA_SQL = "select * from NAVI_TOPICMETA_2021_12 WHERE ID > ? ORDER BY ID OFFSET 0 ROWS FETCH NEXT ? ROWS ONLY";

    /**
     * 读取旧DB的数据
     */
    @Override
    protected void readOldData() {
        // try-with-resources closes the count statement once the size is read; stmt is prepared
        // separately and stays open for the paging that follows.
        try (PreparedStatement statement = connection.prepareStatement(QUERY_DATA_SIZE_SQL);) {
            int dataCount = readOldDataSize("NAVI_TOPICMETA_2021_12", statement);
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
            // Assigned only after the page statement is prepared, so a failure in either step
            // leaves oldDataSize unchanged and writes only the error log, not the info log.
            oldDataSize = dataCount;
            CodeCCUtils.INSTANCE.infoLog(log,
                    "MigrationNaviTopicMetaHandler NAVI_TOPICMETA_2021_12 readOldData. datasize {0} ", oldDataSize);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationNaviTopicMetaHandler readOldData error.");
        }
    }

    /**
     * 先删除新DB的数据
     */
    @Override
    protected void deleteNew() {
        IcsNaviTopicMetaServiceHandler.getInstance().deleteAll();
    }

    /**
     * 保存旧DB的数据到新DB
     *
     * @param rs 旧DB的查询结果
     * @return 是否保存成功
     */
    @Override
    protected boolean saveOldData(ResultSet rs) {
        DbMigrateResultSetHandler<IcsTopicMetaDo> res = new DbMigrateResultSetHandler<IcsTopicMetaDo>(rs,
                IcsTopicMetaDo.class);
        List<IcsTopicMetaDo> resultList = res.getBeanList();

        if (CollectionUtils.isNotEmpty(resultList)) {
            // With ORDER BY ID the last bean carries the page's maximum ID, which becomes the next
            // lower bound; an empty page leaves the cursor unchanged.
            id = resultList.get(resultList.size() - 1).getId();
        }
        // 保存新的数据到新的DB
        IcsNaviTopicMetaDaoHandler.addNaviTopicMetas(ICS_TOPIC_META_MAPPER, resultList);

        // Returns true whenever the DAO insert returns without throwing; no insert count is
        // checked.
        return true;
    }
}
