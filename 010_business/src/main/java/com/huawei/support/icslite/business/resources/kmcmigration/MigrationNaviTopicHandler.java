/*
 * Copies table NAVI_TOPIC from the old database into the new store in batches through the
 * DbMigrationHandlerTemplate steps. readOldData stores the old row count and prepares an ID-keyed
 * page query on the inherited connection. deleteNew clears the target through
 * IcsNaviTopicServiceHandler. saveOldData reads each batch directly into IcsTopicDo objects, with
 * no conversion step, and inserts them through the static IcsNaviTopicDaoHandler.addNaviTopics
 * with a mapper shared by all calls. After each batch, the inherited id is moved to the last row's
 * ID, so that value can serve as the lower bound for the following page.
 */
package com.huawei.support.icslite.business.resources.kmcmigration;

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
 * 迁移表NAVI_TOPIC
 */
public class MigrationNaviTopicHandler extends DbMigrationHandlerTemplate {

    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationNaviTopicHandler.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM NAVI_TOPIC";

    /**
     * The first placeholder is an exclusive ID lower bound and the second is the batch size. If
     * the previous batch ended at ID 2000, the next query returns only rows with IDs above 2000.
     */
    private static final String QUERY_DATA_SQL = "select * from NAVI_TOPIC " +
            "WHERE ID > ? ORDER BY ID " +
            "OFFSET 0 ROWS FETCH NEXT ? ROWS ONLY";

    /**
     * Obtained once at class load and passed to the DAO on every batch.
     */
    private static final IcsNaviTopicMapper ICS_TOPIC_MAPPER =
            DbMapperUtils.getMapper(IcsNaviTopicMapper.class);

    /**
     * 读取老库数据
     */
    @Override
    protected void readOldData() {
        try {
            oldDataSize = readOldDataSize("NAVI_TOPIC",
                    connection.prepareStatement(QUERY_DATA_SIZE_SQL));
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
        } catch (SQLException e) {
            // A SQLException is swallowed after logging. oldDataSize keeps its earlier value and
            // stmt may stay unset.
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationNaviTopicHandler readOldData error.");
        }
        CodeCCUtils.INSTANCE.infoLog(log, "MigrationNaviTopicHandler readOldData. datasize = " + oldDataSize);
    }

    /**
     * 清空新表数据
     */
    @Override
    protected void deleteNew() {
        IcsNaviTopicServiceHandler.getInstance().deleteAll();
    }

    /**
     * 写入新库数据
     *
     * @param rs 结果
     * @return true or false
     */
    @Override
    protected boolean saveOldData(ResultSet rs){
        // 将老库的内容转成对象
        DbMigrateResultSetHandler<IcsTopicDo> res =
                new DbMigrateResultSetHandler<>(rs, IcsTopicDo.class);

        // 获取对象列表
        List<IcsTopicDo> resultList = res.getBeanList();

        // 获取当前批次的内容最后一条数据的id
        if (CollectionUtils.isNotEmpty(resultList)) {
            // Because rows are sorted by ID, this is the batch's largest ID. An empty batch leaves
            // the bound unchanged.
            id = resultList.get(resultList.size() - 1).getId();
        }

        // 将内容写入到新表
        IcsNaviTopicDaoHandler.addNaviTopics(ICS_TOPIC_MAPPER, resultList);
        // Returns true for every batch, since nothing is read back from addNaviTopics.
        return true;
    }

}
