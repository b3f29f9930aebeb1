/*
 * Copies table TB_ICSPID from the old database into the new PID pool in batches, filling in the
 * three steps that DbMigrationHandlerTemplate leaves open. readOldData records the old row count
 * and prepares a paged query on the inherited connection. deleteNew empties the target through
 * IcsPidPoolServiceHandler. saveOldData maps each fetched batch to IcsPidDo and adds it to the
 * pool. The inherited fields oldDataSize, stmt and id are the state shared with the template, and
 * saveOldData moves id forward so it can serve as the lower bound of the next page.
 */
package com.huawei.support.icslite.business.resources.kmcmigration;

import com.huawei.support.icscbb.hwics.common.icspid.dto.IcsPidDo;
import com.huawei.support.icscbb.hwics.common.icspid.dto.OldDbIcsPidDo;
import com.huawei.support.icscbb.hwics.common.icspid.service.impl.IcsPidPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.pid.dto.mapper.IcsPidConverter;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 迁移表TB_ICSPID
 */
public class MigrationIcsPidHandler extends DbMigrationHandlerTemplate {

    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationIcsPidHandler.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_ICSPID";

    /**
     * The first placeholder is an ID lower bound and the second is the batch size, while the
     * offset is fixed at 0. For example, a batch that ends at ID 1500 is followed by one that
     * reads only IDs above 1500, however many rows came before.
     */
    private static final String QUERY_DATA_SQL = "select * from TB_ICSPID " +
            "WHERE ID > ? ORDER BY ID " +
            "OFFSET 0 ROWS FETCH NEXT ? ROWS ONLY";

    /**
     * 读取老库数据
     */
    @Override
    protected void readOldData() {
        // A SQLException is only logged. In that case oldDataSize keeps whatever value it held,
        // stmt may stay unset, and the info line below still runs.
        try {
            oldDataSize = readOldDataSize("TB_ICSPID",
                    connection.prepareStatement(QUERY_DATA_SIZE_SQL));
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
        } catch (SQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationIcsPidHandler readOldData error.");
        }
        CodeCCUtils.INSTANCE.infoLog(log, "MigrationIcsPidHandler readOldData. datasize = " + oldDataSize);
    }

    /**
     * 清空新表数据
     */
    @Override
    protected void deleteNew() {
        IcsPidPoolServiceHandler.getInstance().delAll();
    }

    /**
     * 写入新库数据
     *
     * @param rs 结果
     * @return true or false
     */
    @Override
    protected boolean saveOldData(ResultSet rs) {
        // 将老库的内容转成对象
        DbMigrateResultSetHandler<OldDbIcsPidDo> res = new DbMigrateResultSetHandler<>(rs, OldDbIcsPidDo.class);

        // 将对象转换成新库的领域模型
        List<IcsPidDo> resultList = IcsPidConverter.INSTANCE.domainOldPidDos(res.getBeanList());

        // 获取当前批次的内容最后一条数据的id
        if (CollectionUtils.isNotEmpty(resultList)) {
            // Because the query sorts by ID, the last element carries the batch's highest ID. An
            // empty batch leaves id unchanged.
            id = resultList.get(resultList.size() - 1).getId();
        }

        // 将内容写入到新表
        if (!IcsPidPoolServiceHandler.getInstance().add(resultList)) {
            // A false result from add ends this batch with false, and this line is the only trace
            // of it in the log.
            CodeCCUtils.INSTANCE.errorLog(log, "IcsPid migration data exist failed.");
            return false;
        }
        return true;
    }

}
