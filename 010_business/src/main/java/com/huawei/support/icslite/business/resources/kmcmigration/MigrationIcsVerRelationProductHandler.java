/*
 * Copies table TB_ICSVERSIONRELATIONPRODUCT from the old database into the new store in batches
 * through the hooks of DbMigrationHandlerTemplate. readOldData counts the old rows and prepares a
 * query paged by OFFSET and FETCH on the inherited connection. deleteNew removes the existing
 * product relations through IcsVersionRelationPoolServiceHandler. saveOldData turns each batch
 * into IcsVersionRelationProductDo objects and inserts them through the product DAO. No inherited
 * id is tracked here, so the batch position depends only on the numbers bound to the two
 * placeholders of QUERY_DATA_SQL.
 */
package com.huawei.support.icslite.business.resources.kmcmigration;

import com.huawei.support.icscbb.hwics.common.icsversionrelation.dao.IcsVersionRelationProductDaoHandler;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.IcsVersionRelationProductDo;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.OldDbIcsVersionRelationProductDo;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.mapper.IcsVersionRelationProductMapper;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.service.impl.IcsVersionRelationPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icslite.business.ics.versionrelation.dto.mapper.VersionRelationProductConverter;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * 迁移表TB_ICSVERSIONRELATIONPRODUCT
 */
public class MigrationIcsVerRelationProductHandler extends DbMigrationHandlerTemplate{

    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationIcsVerRelationProductHandler.class);

    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_ICSVERSIONRELATIONPRODUCT";

    /**
     * The first placeholder is the number of rows to skip and the second is the batch size.
     * Skipping 1000 rows with a size of 500 yields rows 1001 to 1500 sorted by ID, and sorting by
     * ID keeps the pages stable between calls.
     */
    private static final String QUERY_DATA_SQL = "select * from TB_ICSVERSIONRELATIONPRODUCT " +
            "ORDER BY ID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    /**
     * Looked up once at class load, so each saveOldData call reuses the same mapper instance.
     */
    private static final IcsVersionRelationProductMapper ICS_VERSION_RELATION_PRODUCT_MAPPER =
            DbMapperUtils.getMapper(IcsVersionRelationProductMapper.class);

    /**
     * 读取老库数据
     */
    @Override
    protected void readOldData(){
        try {
            oldDataSize = readOldDataSize("TB_ICSVERSIONRELATIONPRODUCT",
                    connection.prepareStatement(QUERY_DATA_SIZE_SQL));
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
        } catch (SQLException e) {
            // On a SQLException the count and statement setup stop where they failed. oldDataSize
            // keeps its earlier value, and the info log below still reports it.
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationIcsVerRelationProductHandler readOldData error.");
        }
        CodeCCUtils.INSTANCE.infoLog(log, "MigrationIcsVerRelationProductHandler readOldData. datasize = " + oldDataSize);
    }

    /**
     * 清空新表数据
     */
    @Override
    protected void deleteNew(){
        IcsVersionRelationPoolServiceHandler.getInstance().delAllProduct();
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
        DbMigrateResultSetHandler<OldDbIcsVersionRelationProductDo> res =
                new DbMigrateResultSetHandler<>(rs, OldDbIcsVersionRelationProductDo.class);

        // 将对象转换成新库的领域模型
        List<IcsVersionRelationProductDo> resultList =
                VersionRelationProductConverter.INSTANCE.domainOldVersionRelationDos(res.getBeanList());

        // 将内容写入到新表
        if (!IcsVersionRelationProductDaoHandler.getInstance().add(ICS_VERSION_RELATION_PRODUCT_MAPPER, resultList)) {
            // A false result from the DAO's add makes the whole batch report false, together with
            // this error line.
            CodeCCUtils.INSTANCE.errorLog(log, "IcsVersionRelationProduct migration data exist failed.");
            return false;
        }
        return true;
    }

}
