/*
 * Moves TB_OFFLINEDOWNLOAD rows into the offline-download store through the
 * DbMigrationHandlerTemplate hooks. readOldData counts the rows and prepares an offset-paged query
 * in stmt. deleteNew clears existing tasks through OfflineDownloadServiceHandler. saveOldData maps
 * each page to OfflineDownloadUrlDo beans and adds them as download tasks. A page here can report
 * failure, based on how many tasks were added.
 */
package com.huawei.support.icslite.business.resources.kmcmigration;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;
import com.huawei.support.icslite.offlinedownload.dto.OfflineDownloadUrlDo;
import com.huawei.support.icslite.offlinedownload.service.impl.OfflineDownloadServiceHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class MigrationOfflineDownloadHandler extends DbMigrationHandlerTemplate {
	private static final CommonLogger log = CommonLoggerFactory
			.getLogger(MigrationOfflineDownloadHandler.class);

	private static final String QUERY_DATA_SIZE_SQL =
			"SELECT COUNT(1) AS totalRow FROM TB_OFFLINEDOWNLOAD";

	/**
	 * The first parameter is the number of rows to skip and the second is the page size.
	 */
	private static final String QUERY_DATA_SQL = "select * from TB_OFFLINEDOWNLOAD "
			+ "ORDER BY ID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";


	@Override
	protected void readOldData() {
		try {
			oldDataSize =
					readOldDataSize("TB_OFFLINEDOWNLOAD", connection.prepareStatement(QUERY_DATA_SIZE_SQL));
			// If the count throws, stmt is not assigned, oldDataSize keeps its prior value, and
			// the log below still runs.
			stmt = connection.prepareStatement(QUERY_DATA_SQL);
		} catch (SQLException e) {
			CodeCCUtils.INSTANCE.errorLog(log, "MigrationOfflineDownloadHandler readOldData error.");
		}
		CodeCCUtils.INSTANCE.infoLog(log, "MigrationOfflineDownloadHandler readOldData. datasize = " + oldDataSize);
	}

	@Override
	protected void deleteNew() {
		OfflineDownloadServiceHandler.getInstance().deleteAll();
	}

	@Override
	protected boolean saveOldData(ResultSet rs) {
		DbMigrateResultSetHandler<OfflineDownloadUrlDo> res =
				new DbMigrateResultSetHandler<>(rs, OfflineDownloadUrlDo.class);
		List<OfflineDownloadUrlDo> resultList = res.getBeanList();
		// A count of zero or less is treated as failure, so a page that adds no task makes this
		// method return false.
		if (OfflineDownloadServiceHandler.getInstance()
				.addDownloadTasks(resultList) <= 0) {
			CodeCCUtils.INSTANCE.errorLog(log, "OfflineDownload manage migration data exist failed.");
			return false;
		}
		return true;
	}
}
