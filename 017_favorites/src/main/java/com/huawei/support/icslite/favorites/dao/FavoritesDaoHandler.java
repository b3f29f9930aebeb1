/*
 * Gives the module one shared entry point to the favorites table. Each public method passes its
 * argument straight to a single mapper, obtained once from DbMapperUtils, and returns the mapper's
 * result unchanged. Only createTb handles errors: it catches three persistence exception types and
 * logs them as a warning, while every other method lets mapper exceptions reach the caller. The
 * service handler reaches these methods through getInstance, so all callers share one instance and
 * its static mapper.
 */
package com.huawei.support.icslite.favorites.dao;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icslite.favorites.dto.FavoritesDo;
import com.huawei.support.icslite.favorites.mapper.FavoritesMapper;

import java.util.List;

import org.apache.ibatis.exceptions.PersistenceException;
import org.mybatis.spring.MyBatisSystemException;
import org.springframework.dao.DataIntegrityViolationException;

// DB Operation
public class FavoritesDaoHandler {
    /**
     * Used only by createTb, to report a table-creation error that is swallowed.
     */
    private static final CommonLogger log = CommonLoggerFactory.getLogger(FavoritesDaoHandler.class);

    /**
     * Resolved once, when this class is first initialized; if the lookup throws, class
     * initialization fails and later uses of this class fail too.
     */
    private static final FavoritesMapper FAVORITES_MAPPER = DbMapperUtils.getMapper(FavoritesMapper.class);

    private FavoritesDaoHandler() {
    }

    public static FavoritesDaoHandler getInstance() {
        return FavoritesDaoHandlerHolder.INSTANCE;
    }

    /**
     * The holder class is initialized only on the first getInstance call, so INSTANCE is built
     * once and lazily without explicit locking.
     */
    private static class FavoritesDaoHandlerHolder {
        private static final FavoritesDaoHandler INSTANCE = new FavoritesDaoHandler();
    }

    /**
     * sql : create table
     *
     * @see FavoritesMapper#createTb()
     */
    public void createTb() {
        try {
            FAVORITES_MAPPER.createTb();
        } catch (DataIntegrityViolationException | MyBatisSystemException | PersistenceException e) {
            // The exception is logged and not rethrown, so callers such as
            // FavoritesServiceHandler.createTb return normally whether the table was created,
            // already existed or could not be created; any other exception type still propagates.
            CodeCCUtils.INSTANCE.warnLog(log, "Table 'FAVORITE' already exists or create error.", e);
        }
    }

    /**
     * @see FavoritesMapper#add(FavoritesDo)
     */
    public boolean add(final FavoritesDo favoritesDo) {
        return FAVORITES_MAPPER.add(favoritesDo);
    }

    /**
     * @see FavoritesMapper#delFavorites
     */
    public boolean delFavorites(final FavoritesDo favoritesDo) {
        return FAVORITES_MAPPER.delFavorites(favoritesDo);
    }

    /**
     * @see FavoritesMapper#delFavoritesList
     */
    public int delFavoritesList(final List<String> idList) {
        return FAVORITES_MAPPER.delFavoritesList(idList);
    }

    /**
     * @see FavoritesMapper#getProdNameList
     */
    public List<String> getProdNameList() {
        return FAVORITES_MAPPER.getProdNameList();
    }

    /**
     * @see FavoritesMapper#getFavoritesByLibAttr
     */
    public List<FavoritesDo> findFavoritesByLibAttr(FavoritesDo favoritesDo) {
        // Calls the mapper method getFavoritesByLibAttr under a different name; here the argument
        // holds match values rather than a row to store.
        return FAVORITES_MAPPER.getFavoritesByLibAttr(favoritesDo);
    }

    /**
     * @see FavoritesMapper#updateLatestFavorite
     */
    public int updateLatestFavorite(FavoritesDo favoritesDo) {
        return FAVORITES_MAPPER.updateLatestFavorite(favoritesDo);
    }

    /**
     * Passes the mapper's int count through unchanged, with no check or caching, like the other
     * delegating methods.
     */
    public int getFavoritesTotalCount() {
        return FAVORITES_MAPPER.getFavoritesTotalCount();
    }

    /**
     * @see FavoritesMapper#getAllFavorites
     */
    public List<FavoritesDo> getAllFavorites() {
        return FAVORITES_MAPPER.getAllFavorites();
    }

    /**
     * @see FavoritesMapper#getFavoritesByProdName
     */
    public List<FavoritesDo> getFavoritesByProdName(String prodName) {
        return FAVORITES_MAPPER.getFavoritesByProdName(prodName);
    }

    /**
     * Deletes every row; mapper exceptions reach the caller.
     */
    public void deleteAll() {
        FAVORITES_MAPPER.deleteAll();
    }

    /**
     * The whole list goes to the mapper in one call.
     */
    public int addBatch(List<FavoritesDo> list) {
        return FAVORITES_MAPPER.addBatch(list);
    }
}
