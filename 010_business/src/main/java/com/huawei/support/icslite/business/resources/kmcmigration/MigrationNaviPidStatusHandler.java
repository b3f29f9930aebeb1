/*
 * Copies table NAVI_PID_STATUS from the old database into the new store in batches through the
 * DbMigrationHandlerTemplate steps. readOldData counts the old rows and prepares an ID-keyed page
 * query. deleteNew clears the target through IcsNaviStatusServiceHandler. saveOldData reads each
 * batch straight into IcsNaviStatusDo without any conversion step and hands it to addList. The
 * inherited id is advanced to the last row of each batch so it can bound the next page.
 */
package com.huawei.support.icslite.business.resources.kmcmigration;

import com.huawei.support.icscbb.hwics.common.navi.dto.IcsNaviStatusDo;
import com.huawei.support.icscbb.hwics.common.navi.service.impl.IcsNaviStatusServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 迁移表NAVI_PID_STATUS
 */
public class MigrationNaviPidStatusHandler extends DbMigrationHandlerTemplate {

    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationNaviPidStatusHandler.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM NAVI_PID_STATUS";

    /**
     * The first placeholder is an exclusive ID floor and the second is the batch size. The offset
     * is always 0, so after a batch ending at ID 800, the next one starts above 800.
     */
    private static final String QUERY_DATA_SQL = "select * from NAVI_PID_STATUS " +
            "WHERE ID > ? ORDER BY ID " +
            "OFFSET 0 ROWS FETCH NEXT ? ROWS ONLY";

    /**
     * 读取老库数据
     */
    @Override
    protected void readOldData() {
        try {
            oldDataSize = readOldDataSize("NAVI_PID_STATUS",
                    connection.prepareStatement(QUERY_DATA_SIZE_SQL));
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
        } catch (SQLException e) {
            // Only logged. oldDataSize keeps its earlier value, stmt may stay unset, and the info
            // line still follows.
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationNaviPidStatusHandler readOldData error.");
        }
        CodeCCUtils.INSTANCE.infoLog(log, "MigrationNaviPidStatusHandler readOldData. datasize = " + oldDataSize);
    }

    /**
     * 清空新表数据
     */
    @Override
    protected void deleteNew() {
        IcsNaviStatusServiceHandler.getInstance().deleteAll();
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
        DbMigrateResultSetHandler<IcsNaviStatusDo> res =
                new DbMigrateResultSetHandler<>(rs, IcsNaviStatusDo.class);

        // 获取对象列表
        List<IcsNaviStatusDo> resultList = res.getBeanList();

        // 获取当前批次的内容最后一条数据的id
        if (CollectionUtils.isNotEmpty(resultList)) {
            // With rows sorted by ID, this is the batch's highest ID. An empty batch leaves id as
            // it was.
            id = resultList.get(resultList.size() - 1).getId();
        }

        // 将内容写入到新表
        IcsNaviStatusServiceHandler.getInstance().addList(resultList);
        // Every batch yields true, since this method does not inspect the result of addList.
        return true;
    }

}
