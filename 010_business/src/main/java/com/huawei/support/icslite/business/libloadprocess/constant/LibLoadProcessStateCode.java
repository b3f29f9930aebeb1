package com.huawei.support.icslite.business.libloadprocess.constant;

/**
 * 库加载状态常量类
 *
 */
public interface LibLoadProcessStateCode {
    /** 内部错误 */
    String CONFIG_ERROR_CODE = "-1";

    /** 配置缺失 */
    String CONFIG_MISSING_CODE = "-2";

    /** 重复库 */
    String LIB_DUPLICATE_CODE = "-3";

    /** 补丁HDX库，但不存在基础库 */
    String NO_BASICS_LIB_FOR_PATCH_HDX_LIB_CODE = "-4";

    /** 路径超过最大路径 */
    String LIB_PATH_LONGER_CODE = "-5";

    /** 库加载管理模块的起点 */
    String LIB_MANAGE_LOAD_START_CODE = "0";

    /** 库加载列表正在加载库 */
    String LIB_MANAGE_LOADING_CODE = "1";

    /** 库加载管理模块的终点 */
    String LIB_MANAGE_LOAD_END_CODE = "2";

    /** 加载等待中 */
    String LIB_LOAD_WAITING_CODE = "0-0";

    /** 加载中 */
    String LIB_LOADING_CODE = "0-1";

    /** 加载结束 */
    String LIB_LOAD_END_CODE = "0-2";

    /** 正在取消中 */
    String LIB_CANCEL_LOADING_CODE = "0-3";

    /** 加载成功后取消 */
    String LIB_CANCEL_LOADED_CODE = "0-4";
}
