package com.huawei.support.icslite.favorites.mapper;

import com.huawei.support.icslite.favorites.dto.FavoritesDo;

import java.util.List;

/**
 * providing db mapper
 */
public interface FavoritesMapper {
    /**
     * create Table in init phase
     */
    void createTb();

    /**
     * Add favorites
     *
     * @param favoritesDo the FavoritesDo to be record
     * @return add success
     */
    boolean add(FavoritesDo favoritesDo);

    /**
     * Remove favorite
     *
     * @param favoritesDo the FavoritesDo to be record
     * @return delete success
     */
    boolean delFavorites(FavoritesDo favoritesDo);

    /**
     * Delete collection
     *
     * @param idList favorites list
     * @return delete lib counts
     */
    int delFavoritesList(List<String> idList);

    /**
     * Get the product list corresponding to the collected data
     *
     * @return production list
     */
    List<String> getProdNameList();

    /**
     * Obtain favorites according to lib ID/name/product/version
     *
     * @return the list of FavoritesDo
     */
    List<FavoritesDo> getFavoritesByLibAttr(FavoritesDo params);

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
