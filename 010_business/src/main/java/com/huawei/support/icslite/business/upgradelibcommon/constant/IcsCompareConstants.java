package com.huawei.support.icslite.business.upgradelibcommon.constant;

/**
 * 升级比较Ics工具类的常量类
 */
public interface IcsCompareConstants {
    /**
     * 历史包与当前包公共比较需要的LIB_ID的前缀,ICS包+ (BrowseUrl)
     */
    String LIB_ID_PREFIX = "LIBID";

    /**
     * ICS独有升级包标识
     */
    String UPGRADE_TYPE_UNIQUE = "0";

    /**
     * ICS公共升级包标识
     */
    String UPGRADE_TYPE_COMMON = "1";

    /**
     * ICS最终版本升级包标识
     */
    String UPGRADE_TYPE_FINAL = "2";

    /**
     * ICS初始版本升级包标识
     */
    String UPGRADE_TYPE_INIT = "3";

    /**
     * DOT有效版本的整体长度
     */
    int DOT_VERSION_XYZ_ADD = 3;

    /**
     * 整体长度减去2个"."符号剩余长度
     */
    int DOT_VERSION_XYZ = 2;

    /**
     * 版本Z间隔符
     */
    char Z_GAP_SYMBOL = '-';

    /**
     * 分隔符"."
     */
    char DOT_SYMBOL = '.';

    /**
     * HWICS升级包
     */
    String HWICS_LIB_TYPE = "HWICS";

    /**
     * M.X的长度为1
     */
    int DOT_VERSION_XY = 1;

    /**
     * M.X级版本为M.0后续进行级联长期维护包
     */
    String COMPONENT_Y_STR = ".0";

    /**
     * ICS补丁包分隔符
     */
    String DOT_VERSION_SPLIT = "\\.";
}
