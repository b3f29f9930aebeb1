/*
 * Migrates favorites rows from TB_FAVORITES into the store behind FavoritesServiceHandler.
 * readOldData sets oldDataSize from a count query and leaves a select paged by FAVORITESID in
 * stmt. deleteNew clears the target store. saveOldData maps one result set to FavoritesDo beans
 * and adds them in one batch.
 */
package com.huawei.support.icslite.business.resources.migration;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;
import com.huawei.support.icslite.favorites.dto.FavoritesDo;
import com.huawei.support.icslite.favorites.service.impl.FavoritesServiceHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * 收藏夹數據遷移
 *
 */
public class MigrationFavoritesHandler extends DbMigrationHandlerTemplate {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(MigrationFavoritesHandler.class);

    /**
     * 查询收藏夹数量sql
     */
    private static final String QUERY_DATA_SIZE_SQL = "SELECT COUNT(1) AS totalRow FROM TB_FAVORITES";

    /**
     * 查询收藏夹信息sql
     */
    private static final String QUERY_DATA_SQL = "select * from TB_FAVORITES ORDER BY FAVORITESID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

    @Override
    /**
     * 获取rs对象
     */
    protected void readOldData() {
        int dataCount;
        // The try resource is just the count statement. The paged one stays open in stmt after the
        // method ends.
        try (PreparedStatement statement = connection.prepareStatement(QUERY_DATA_SIZE_SQL)) {
            dataCount = readOldDataSize("TB_FAVORITES", statement);
            // With offset 300 and fetch 100 bound, the page holds rows 301 to 400 in FAVORITESID
            // order.
            stmt = connection.prepareStatement(QUERY_DATA_SQL);
            oldDataSize = dataCount;
            CodeCCUtils.INSTANCE.infoLog(log, "MigrationFavoritesHandler TB_FAVORITES readOldData. datasize {0}",
                    oldDataSize);
        } catch (SQLException e) {
            // The SQLException is swallowed after logging, so callers see no exception and
            // oldDataSize is not set by this call.
            CodeCCUtils.INSTANCE.errorLog(log, "MigrationFavoritesHandler readOldData error.");
        }
    }

    @Override
    protected void deleteNew() {
        FavoritesServiceHandler.getInstance().deleteAll();
    }

    @Override
    protected boolean saveOldData(ResultSet rs) {
        DbMigrateResultSetHandler<FavoritesDo> res = new DbMigrateResultSetHandler<>(rs, FavoritesDo.class);
        List<FavoritesDo> resultList = res.getBeanList();
        // addBatch returns a count here. Zero or less is treated as failure, so a page that
        // inserts no rows also returns false.
        if (FavoritesServiceHandler.getInstance().addBatch(resultList) <= 0) {
            CodeCCUtils.INSTANCE.errorLog(log, "Favorite manage migration data exist failed.");
            return false;
        }
        return true;
    }
}
