/*
 * Copies NAVI_TOPICRELATION rows into the navi topic-relation store through the
 * DbMigrationHandlerTemplate hooks. readOldData counts the rows and prepares an offset-paged query
 * in stmt. deleteNew clears the target through the service handler. saveOldData maps a page to
 * IcsTopicRelationDo beans and inserts them through the DAO handler.
 */
package com.huawei.support.icslite.business.resources.kmcmigration;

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

public class MigrationNaviTopicRelationHandler extends DbMigrationHandlerTemplate {
	private static final CommonLogger log = CommonLoggerFactory
			.getLogger(MigrationNaviTopicRelationHandler.class);

	private static final String QUERY_DATA_SIZE_SQL =
			"SELECT COUNT(1) AS totalRow FROM NAVI_TOPICRELATION";

	/**
	 * Pages by row offset, not by ID, so saveOldData keeps no last-ID bookkeeping; ordering by ID
	 * gives each offset a fixed row while the table is unchanged.
	 */
	private static final String QUERY_DATA_SQL = "select * from NAVI_TOPICRELATION "
			+ "ORDER BY ID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

	private static final IcsNaviTopicRelationMapper ICS_TOPIC_RELATION_MAPPER =
			DbMapperUtils.getMapper(IcsNaviTopicRelationMapper.class);

	@Override
	protected void readOldData() {
		try {
			oldDataSize =
					readOldDataSize("NAVI_TOPICRELATION", connection.prepareStatement(QUERY_DATA_SIZE_SQL));
			// On SQLException, stmt stays unassigned and oldDataSize keeps its prior value; the
			// info log below still runs.
			stmt = connection.prepareStatement(QUERY_DATA_SQL);
		} catch (SQLException e) {
			CodeCCUtils.INSTANCE.errorLog(log, "MigrationNaviTopicRelationHandler readOldData error.");
		}
		CodeCCUtils.INSTANCE.infoLog(log, "MigrationNaviTopicRelationHandler readOldData. datasize = " + oldDataSize);
	}

	@Override
	protected void deleteNew() {
		IcsNaviTopicRelationServiceHandler.getInstance().deleteAll();
	}

	@Override
	protected boolean saveOldData(ResultSet rs) {
		DbMigrateResultSetHandler<IcsTopicRelationDo> res =
				new DbMigrateResultSetHandler<>(rs, IcsTopicRelationDo.class);
		List<IcsTopicRelationDo> resultList = res.getBeanList();
		// Returns true whenever the insert returns without throwing; the insert's outcome is not
		// checked.
		IcsNaviTopicRelationDaoHandler.addNaviTopicRelations(ICS_TOPIC_RELATION_MAPPER, resultList);
		return true;
	}
}
