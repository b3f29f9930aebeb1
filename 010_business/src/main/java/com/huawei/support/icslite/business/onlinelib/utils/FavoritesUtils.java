/*
 * Makes favorite ids from FavoritesConstants.FAVORITES_PREFIX followed by a random UUID with its
 * hyphens removed (32 hex characters).
 */
package com.huawei.support.icslite.business.onlinelib.utils;

import com.huawei.support.icslite.business.onlinelib.constant.FavoritesConstants;

import java.util.UUID;

/**
 * 收藏产品工具类
 */
public class FavoritesUtils {
    private FavoritesUtils() {
    }

    /**
     * 生成一个新的收藏id
     *
     * @return 新的收藏id
     */
    public static String createFavoritesId() {
        return FavoritesConstants.FAVORITES_PREFIX + UUID.randomUUID().toString().replaceAll("-", "");
    }
}
