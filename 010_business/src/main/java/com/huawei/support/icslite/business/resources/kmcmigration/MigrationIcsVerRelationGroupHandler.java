/*
 * Copies table TB_ICSVERSIONRELATIONGROUP from the old database into the new store in batches,
 * filling in the steps of DbMigrationHandlerTemplate. readOldData records the old row count and
 * prepares an offset-paged query on the inherited connection. deleteNew clears the existing groups
 * through IcsVersionRelationPoolServiceHandler. saveOldData maps each batch to
 * IcsVersionRelationGroupDo and inserts it through the group DAO with a mapper that every call
 * shares. Unlike the ID-keyed handlers, this one never sets the inherited id, so its page position
 * comes only from the OFFSET placeholder.
 */
package com.huawei.support.icslite.business.resources.kmcmigration;

import com.huawei.support.icscbb.hwics.common.icsversionrelation.dao.IcsVersionRelationGroupDaoHandler;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.IcsVersionRelationGroupDo;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.OldDbIcsVersionRelationGroupDo;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.mapper.IcsVersionRelationGroupMapper;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.service.impl.IcsVersionRelationPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icslite.business.ics.versionrelation.dto.mapper.VersionRelationGroupConverter;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * 迁移表TB_ICSVERSIONRELATIONGROUP
 */
public class MigrationIcsVerRelationGroupHandler extends DbMigrationHandlerTemplate{

    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationIcsVerRelationGroupHandler.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_ICSVERSIONRELATIONGROUP";

    /**
     * The first placeholder is the number of rows to skip and the second caps the batch. With 500
     * and 500, the query returns the 501st to 1000th rows in ID order. The fixed ORDER BY keeps
     * consecutive pages from overlapping while the old table is unchanged.
     */
    private static final String QUERY_DATA_SQL = "select * from TB_ICSVERSIONRELATIONGROUP " +
            "ORDER BY ID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    /**
     * Resolved once when the class is loaded, then reused by every saveOldData call.
     */
    private static final IcsVersionRelationGroupMapper ICS_VERSION_RELATION_GROUP_MAPPER =
            DbMapperUtils.getMapper(IcsVersionRelationGroupMapper.class);

    /**
     * 读取老库数据
     */
    @Override
    protected void readOldData(){
        try {
            oldDataSize = readOldDataSize("TB_ICSVERSIONRELATIONGROUP",
                    connection.prepareStatement(QUERY_DATA_SIZE_SQL));
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
        } catch (SQLException e) {
            // A SQLException only produces this log line. oldDataSize keeps its previous value,
            // stmt may stay unset, and execution continues to the info log.
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationIcsVerRelationGroupHandler readOldData error.");
        }
        CodeCCUtils.INSTANCE.infoLog(log, "MigrationIcsVerRelationGroupHandler readOldData. datasize = " + oldDataSize);
    }

    /**
     * 清空新表数据
     */
    @Override
    protected void deleteNew(){
        IcsVersionRelationPoolServiceHandler.getInstance().delAllGroup();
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
        DbMigrateResultSetHandler<OldDbIcsVersionRelationGroupDo> res =
                new DbMigrateResultSetHandler<>(rs, OldDbIcsVersionRelationGroupDo.class);

        // 将对象转换成新库的领域模型
        List<IcsVersionRelationGroupDo> resultList =
                VersionRelationGroupConverter.INSTANCE.domainOldVersionRelationDos(res.getBeanList());

        // 将内容写入到新表
        if (!IcsVersionRelationGroupDaoHandler.getInstance().add(ICS_VERSION_RELATION_GROUP_MAPPER, resultList)) {
            // If the DAO reports failure, the batch returns false and is recorded here. A
            // successful add yields true.
            CodeCCUtils.INSTANCE.errorLog(log, "IcsVersionRelationGroup migration data exist failed.");
            return false;
        }
        return true;
    }

}
