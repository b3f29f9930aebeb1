package com.huawei.support.icslite.favorites.service;

import com.huawei.support.icslite.favorites.dto.FavoritesDo;

import java.util.List;

/**
 * Mirrors FavoritesMapper method for method, except hasFavoriteLibs, which reports only whether
 * the lib attribute lookup matched anything instead of returning the matches. Callers that need
 * the matching records have no method for them here.
 */
public interface FavoritesService {
    /**
     * create Table in init phase
     */
    void createTb();

    /**
     * add favorites
     *
     * @param favoritesDo fav record
     * @return true if add succeeded.
     */
    boolean add(FavoritesDo favoritesDo);

    /**
     * remove favorite
     *
     * @param favoritesDo fav record
     * @return true if delete succeed.
     */
    boolean delFavorites(FavoritesDo favoritesDo);

    /**
     * batch delete favorites
     *
     * @param idList favorites list
     * @return delete lib counts
     */
    int delFavoritesList(List<String> idList);

    /**
     * get a product list corresponding to the collected version.
     *
     * @return production list
     */
    List<String> getProdNameList();

    /**
     * Check whether favorites exist according to lib ID/name/product/version
     *
     * @return true if any matching favorite exists
     */
    boolean hasFavoriteLibs(final FavoritesDo params);

    /**
     * The number of favorites
     *
     * @return counts of lib favorites
     */
    int getFavoritesTotalCount();

    /**
     * Get all favorites
     *
     * @return the FavoritesDo list
     */
    List<FavoritesDo> getAllFavorites();

    /**
     * Get favorites according to product information
     *
     * @param productName favorites belong to product
     * @return the FavoritesDo list
     */
    List<FavoritesDo> getFavoritesByProdName(String productName);

    /**
     * update latest favorite
     *
     * @param favoritesDo latest favorite
     * @return latest favorite count
     */
    int updateLatestFavorite(FavoritesDo favoritesDo);

    /**
     * 删除全部favorites
     */
    void deleteAll();

    /**
     * 批量插入
     *
     * @param list favorites
     * @return 插入的行数
     */
    int addBatch(List<FavoritesDo> list);
}
