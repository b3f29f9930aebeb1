/*
 * Migrates topic-meta rows into the navi topic-meta store through the DbMigrationHandlerTemplate
 * hooks. readOldData picks the source table, puts its row count in oldDataSize and leaves a paged
 * query in stmt. deleteNew empties the target through the service handler. saveOldData maps one
 * page of rows to IcsTopicMetaDo beans, inserts them and records the last ID in id. Both page
 * queries take a lower ID bound, which matches the id that saveOldData records.
 */
package com.huawei.support.icslite.business.resources.kmcmigration;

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

public class MigrationNaviTopicMetaHandler extends DbMigrationHandlerTemplate {
	private static final CommonLogger log = CommonLoggerFactory
			.getLogger(MigrationNaviTopicMetaHandler.class);

	private static final String QUERY_OLD_DATA_SIZE_SQL =
			"SELECT COUNT(1) AS totalRow FROM NAVI_TOPICMETA";

	/**
	 * Keyset page: rows with ID above the first parameter, at most the second parameter's count,
	 * in ID order.
	 */
	private static final String QUERY_OLD_DATA_SQL = "select * from NAVI_TOPICMETA "
			+ "WHERE ID > ? ORDER BY ID OFFSET 0 ROWS FETCH NEXT ? ROWS ONLY";
	private static final String QUERY_DATA_SIZE_SQL =
			"SELECT COUNT(1) AS totalRow FROM NAVI_TOPICMETA_2021_12";

    private static final String QUERY_DATA_SQL = "select * from NAVI_TOPICMETA_2021_12 "
            + "WHERE ID > ? ORDER BY ID OFFSET 0 ROWS FETCH NEXT ? ROWS ONLY";

	private static final IcsNaviTopicMetaMapper ICS_TOPIC_META_MAPPER =
			DbMapperUtils.getMapper(IcsNaviTopicMetaMapper.class);
 
	@Override
	protected void readOldData() {
		// Prefer the NAVI_TOPICMETA_2021_12 table; fall back to NAVI_TOPICMETA when it has no rows
		try (PreparedStatement statement = connection.prepareStatement(QUERY_DATA_SIZE_SQL)) {
			int dataCount = readOldDataSize("NAVI_TOPICMETA_2021_12", statement);
			if (dataCount > 0) {
				// This statement is not in try-with-resources because stmt must stay open for
				// paging after this method returns; only the count statement is closed.
				stmt = connection.prepareStatement(QUERY_DATA_SQL);
				oldDataSize = dataCount;
				CodeCCUtils.INSTANCE.infoLog(log,
						"MigrationNaviTopicMetaHandler NAVI_TOPICMETA_2021_12 readOldData. datasize = "
						 + oldDataSize);
				return;
			}
		} catch (SQLException e) {
			CodeCCUtils.INSTANCE.errorLog(log, "MigrationNaviTopicMetaHandler readOldData error.");
		}

		try (PreparedStatement statement =
					 connection.prepareStatement(QUERY_OLD_DATA_SIZE_SQL)) {
			// If this count throws, stmt is not assigned and oldDataSize keeps its prior value,
			// yet the info log below still runs.
			oldDataSize = readOldDataSize("NAVI_TOPICMETA", statement);
			stmt = connection.prepareStatement(QUERY_OLD_DATA_SQL);
		} catch (SQLException e) {
			CodeCCUtils.INSTANCE.errorLog(log, "MigrationNaviTopicMetaHandler readOldData error.");
		}
		CodeCCUtils.INSTANCE.infoLog(log,
				"MigrationNaviTopicMetaHandler NAVI_TOPICMETA readOldData. datasize = " + oldDataSize);
	}

	@Override
	protected void deleteNew() {
		IcsNaviTopicMetaServiceHandler.getInstance().deleteAll();
	}

	@Override
	protected boolean saveOldData(ResultSet rs) {
		DbMigrateResultSetHandler<IcsTopicMetaDo> res =
				new DbMigrateResultSetHandler<>(rs, IcsTopicMetaDo.class);
		List<IcsTopicMetaDo> resultList = res.getBeanList();
		if (CollectionUtils.isNotEmpty(resultList)) {
			// The query orders by ID, so the last bean holds the largest ID of the page; an empty
			// page leaves id unchanged.
			id = resultList.get(CollectionUtils.size(resultList) - 1).getId();
		}
		IcsNaviTopicMetaDaoHandler.addNaviTopicMetas(ICS_TOPIC_META_MAPPER, resultList);
		return true;
	}
}
