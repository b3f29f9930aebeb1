package com.huawei.support.icslite.business.onlinelib.constant;

/**
 * 个人收藏使用的常量
 * 
 */
@SuppressWarnings("cbb-import")
public interface FavoritesConstants {
    /**
     * 个人收藏文件夹的名字的开头
     */
    String FAVORITES_PREFIX = "FAVORITES";
    /**
     * 文件收藏标志：1为收藏
     */
    String FAVORITE_COLLECT_FLAG = "1";
    /**
     * 文件收藏标志：0为不收藏
     */
    String FAVORITE_NOT_COLLECT_FLAG = "0";
    /**
     * 在线ICS库标识
     */
    String ONLINE_ICS_LIB_TYPE = "hwics";
    /**
     * ICS库标识
     */
    String ICS_LIB_TYPE = "ICS";
    /**
     * HDX库标识
     */
    String HDX_LIB_TYPE = "HDX";
    /**
     * 文件夹常量
     */
    String FOLDER = "1";
    /**
     * 文档常量
     */
    String DOC = "0";
    /**
     * 下划线常量
     */
    String UNDER_LINE = "_";
    /**
     * 根节点
     */
    String ROOT_FOLDER = "root";
    /**
     * 自动更新
     */
    String AUTO_UPGRADE = "1";
}
