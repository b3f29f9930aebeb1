/*
 * Implements FavoritesService as a single shared object. It forwards each call to the DAO
 * singleton, fetched through getInstance on every call, and returns the result unchanged. Only
 * hasFavoriteLibs adds logic of its own, turning the DAO's list of matches into a yes-or-no
 * answer. Errors behave as in the DAO: createTb failures are logged there, and all others reach
 * the caller.
 */
package com.huawei.support.icslite.favorites.service.impl;

import com.huawei.support.icslite.favorites.dao.FavoritesDaoHandler;
import com.huawei.support.icslite.favorites.dto.FavoritesDo;
import com.huawei.support.icslite.favorites.service.FavoritesService;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class FavoritesServiceHandler implements FavoritesService {
    /**
     * The private constructor plus the holder mean callers must use getInstance, and the one
     * instance is created on its first call.
     */
    private FavoritesServiceHandler() {
    }

    public static FavoritesServiceHandler getInstance() {
        return FavoritesServiceHandlerHolder.INSTANCE;
    }

    private static class FavoritesServiceHandlerHolder {
        private static final FavoritesServiceHandler INSTANCE = new FavoritesServiceHandler();
    }

    @Override
    public void createTb() {
        // Returns normally even if table creation failed, because the DAO catches and logs that
        // error.
        FavoritesDaoHandler.getInstance().createTb();
    }

    @Override
    public boolean add(final FavoritesDo favoritesDo) {
        return FavoritesDaoHandler.getInstance().add(favoritesDo);
    }

    @Override
    public boolean delFavorites(final FavoritesDo favoritesDo) {
        return FavoritesDaoHandler.getInstance().delFavorites(favoritesDo);
    }

    @Override
    public int delFavoritesList(final List<String> idList) {
        return FavoritesDaoHandler.getInstance().delFavoritesList(idList);
    }

    @Override
    public List<String> getProdNameList() {
        return FavoritesDaoHandler.getInstance().getProdNameList();
    }

    @Override
    public boolean hasFavoriteLibs(final FavoritesDo params) {
        List<FavoritesDo> favoriteList = FavoritesDaoHandler.getInstance().findFavoritesByLibAttr(params);
        // CollectionUtils.isNotEmpty treats a null list as empty, so null or zero matches give
        // false, and one or more matches, say two, give true.
        return CollectionUtils.isNotEmpty(favoriteList);
    }

    @Override
    public int getFavoritesTotalCount() {
        return FavoritesDaoHandler.getInstance().getFavoritesTotalCount();
    }

    @Override
    public List<FavoritesDo> getAllFavorites() {
        return FavoritesDaoHandler.getInstance().getAllFavorites();
    }

    @Override
    public List<FavoritesDo> getFavoritesByProdName(String prodName) {
        return FavoritesDaoHandler.getInstance().getFavoritesByProdName(prodName);
    }

    @Override
    public int updateLatestFavorite(FavoritesDo favoritesDo) {
        return FavoritesDaoHandler.getInstance().updateLatestFavorite(favoritesDo);
    }

    @Override
    public void deleteAll() {
        FavoritesDaoHandler.getInstance().deleteAll();
    }

    @Override
    public int addBatch(List<FavoritesDo> list) {
        // Neither this layer nor the DAO checks the list for null or emptiness before handing it
        // to the mapper.
        return FavoritesDaoHandler.getInstance().addBatch(list);
    }
}
