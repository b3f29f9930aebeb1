package com.huawei.support.icslite.business.libloadprocess.constant;

/**
 * 库加载常量类
 *
 */
public interface LibLoadProcessConstants {
    /** 库加载来源，双击加载 */
    String DOUBLE_CLICK_LIB_LOAD_TYPE = "1";

    /** 库加载来源, 多路径加载 */
    String MULTI_PATH_LIB_LOAD_TYPE = "0";

    /** 库加载来源,配置路径加载 */
    String FILE_PATH_LIB_LOAD_TYPE = "2";

    /** 库加载来源,虚拟文件夹加载 */
    String VIRTUAL_FOLDER_LIB_LOAD_TYPE = "3";

    /** 加载列表进度 */
    long LIB_MANAGE_LOAD_PROGRESS = 10L;

    /**
     * 库加载进度计算的除数
     */
    long LIB_LOAD_PERCENT_DIV_NUM = 10L;

    /**
     * 库导航的进度
     */
    long LIB_NAVI_LOAD_PROGRESS = 30L;

    /**
     * 库加载栅格进度权重
     */
    long LIB_LOAD_INDEX_PROGRESS_WEIGHT_NUM = 6L;

    /**
     * 库加载完成进度
     */
    String LIB_LOAD_FINISH_PROGRESS = "100";
}
