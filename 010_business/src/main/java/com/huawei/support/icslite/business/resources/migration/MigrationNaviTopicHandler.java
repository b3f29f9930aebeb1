/*
 * Migrates the old NAVI_TOPIC table into the new store page by page, keyed on ID. readOldData
 * counts the rows and prepares the page query. deleteNew clears the new data through
 * IcsNaviTopicServiceHandler. saveOldData maps each page to IcsTopicDo beans, moves the inherited
 * id cursor to the page's last ID, and inserts the beans through IcsNaviTopicDaoHandler with a
 * mapper held in a static field.
 */
package com.huawei.support.icslite.business.resources.migration;

import com.huawei.support.icscbb.hwics.common.navi.dao.IcsNaviTopicDaoHandler;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;
import com.huawei.support.icscbb.hwics.common.navi.mapper.IcsNaviTopicMapper;
import com.huawei.support.icscbb.hwics.common.navi.service.impl.IcsNaviTopicServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * NAVI_TOPIC表数据迁移
 */
public class MigrationNaviTopicHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationNaviTopicHandler.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM NAVI_TOPIC";

    /**
     * Keyset paging: only rows with an ID above the first parameter, ordered by ID, with at most
     * the second parameter's number of rows.
     */
    private static final String QUERY_DATA_SQL = "select * from NAVI_TOPIC WHERE ID > ? ORDER BY ID OFFSET 0 ROWS FETCH NEXT ? ROWS ONLY";



    /**
     * The mapper is fetched once, when the class is initialised, and every saveOldData call shares
     * it.
     */
    private static final IcsNaviTopicMapper ICS_TOPIC_MAPPER = DbMapperUtils.getMapper(IcsNaviTopicMapper.class);


    /**
     * 读取旧DB的数据
     */
    @Override
    protected void readOldData() {
        try {
            oldDataSize = readOldDataSize("NAVI_TOPIC", connection.prepareStatement(QUERY_DATA_SIZE_SQL));
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationNaviTopicHandler readOldData error.");
        }
        // This is logged even when preparing a statement failed; in that case it shows the earlier
        // oldDataSize.
        CodeCCUtils.INSTANCE.infoLog(log, "MigrationNaviTopicHandler readOldData. datasize {0} ", oldDataSize);

    }

    /**
     * 先删除新DB的数据
     */
    @Override
    protected void deleteNew() {
        IcsNaviTopicServiceHandler.getInstance().deleteAll();
    }

    /**
     * 保存旧DB的数据到新DB
     *
     * @param rs 旧DB的查询结果
     * @return 是否保存成功
     */
    @Override
    protected boolean saveOldData(ResultSet rs) {
        DbMigrateResultSetHandler<IcsTopicDo> res = new DbMigrateResultSetHandler<IcsTopicDo>(rs, IcsTopicDo.class);
        List<IcsTopicDo> resultList = res.getBeanList();

        if (CollectionUtils.isNotEmpty(resultList)) {
            // The last row has the largest ID in the page, so the next query starts after it; an
            // empty page keeps the previous cursor.
            id = resultList.get(resultList.size() - 1).getId();
        }
        // 保存新的数据到新的DB
        IcsNaviTopicDaoHandler.addNaviTopics(ICS_TOPIC_MAPPER, resultList);
        return true;
    }
}
