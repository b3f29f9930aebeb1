/*
 * Declares the local favorites operations: creating their table, adding and deleting entries,
 * listing product names, checking for and querying favorites, refreshing their latest versions,
 * and reading or setting the auto-upgrade option.
 */
package com.huawei.support.icslite.business.onlinelib.service;

import com.huawei.support.icslite.business.onlinelib.dto.FavoritesDto;

import java.util.List;

/**
 * Local favorites related operation service interface
 */
public interface FavoritesBusiness {
    /**
     * Create db table.
     */
    void createTb();

    boolean addFavorites(FavoritesDto favoritesDto);

    boolean delFavorites(FavoritesDto favoritesDto);

    int delFavoritesList(List<String> favoritesIds);

    List<String> getProdNameList();

    boolean hasFavoriteLibs(FavoritesDto favoritesDto);

    List<FavoritesDto> getAllFavorites();

    List<FavoritesDto> getFavoritesByProdName(String productName);

    void updateLatestFavorites();

    boolean refreshAutoUpgrade(String autoUpgrade);

    String getAutoUpgrade();
}
