/*
 * Migrates the old NAVI_TOPICRELATION table into the new store with offset-based paging.
 * readOldData counts the rows and prepares the page query. deleteNew clears the target through
 * IcsNaviTopicRelationServiceHandler. saveOldData maps a page to IcsTopicRelationDo beans and
 * inserts them through the DAO with a static mapper, without updating any ID cursor.
 */
package com.huawei.support.icslite.business.resources.migration;

import com.huawei.support.icscbb.hwics.common.navi.dao.IcsNaviTopicRelationDaoHandler;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicRelationDo;
import com.huawei.support.icscbb.hwics.common.navi.mapper.IcsNaviTopicRelationMapper;
import com.huawei.support.icscbb.hwics.common.navi.service.impl.IcsNaviTopicRelationServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * NAVI_TOPICRELATION表数据迁移
 */
public class MigrationNaviTopicRelationHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationNaviTopicRelationHandler.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM NAVI_TOPICRELATION";

    /**
     * Offset paging instead of an ID cursor: the first parameter is the number of rows to skip and
     * the second is the page size. For example, offset 200 with size 100 returns rows 201 to 300
     * in ID order.
     */
    private static final String QUERY_DATA_SQL = "select * from NAVI_TOPICRELATION ORDER BY ID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    /**
     * The mapper is resolved once, at class initialisation, and every saveOldData call reuses it.
     */
    private static final IcsNaviTopicRelationMapper ICS_TOPIC_RELATION_MAPPER = DbMapperUtils
            .getMapper(IcsNaviTopicRelationMapper.class);

    /**
     * 读取旧DB的数据
     */
    @Override
    protected void readOldData() {
        try {
            oldDataSize = readOldDataSize("NAVI_TOPICRELATION", connection.prepareStatement(QUERY_DATA_SIZE_SQL));
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationNaviTopicRelationHandler readOldData error.");
        }
        // This is logged even after an SQLException, in which case the earlier oldDataSize is
        // shown.
        CodeCCUtils.INSTANCE.infoLog(log, "MigrationNaviTopicRelationHandler readOldData. datasize {0} ", oldDataSize);
    }

    /**
     * 先删除新DB的数据
     */
    @Override
    protected void deleteNew() {
        IcsNaviTopicRelationServiceHandler.getInstance().deleteAll();
    }

    /**
     * 保存旧DB的数据到新DB
     *
     * @param rs 旧DB的查询结果
     * @return 是否保存成功
     */
    @Override
    protected boolean saveOldData(ResultSet rs) {
        DbMigrateResultSetHandler<IcsTopicRelationDo> res = new DbMigrateResultSetHandler<IcsTopicRelationDo>(rs,
                IcsTopicRelationDo.class);
        List<IcsTopicRelationDo> resultList = res.getBeanList();

        // 保存新的数据到新的DB
        IcsNaviTopicRelationDaoHandler.addNaviTopicRelations(ICS_TOPIC_RELATION_MAPPER, resultList);
        // The page is reported as saved whenever the DAO call returns; the inherited id is left
        // untouched because this query pages by offset.
        return true;
    }
}
