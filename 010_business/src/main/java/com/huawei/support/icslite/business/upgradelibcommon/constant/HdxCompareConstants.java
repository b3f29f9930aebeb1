package com.huawei.support.icslite.business.upgradelibcommon.constant;

/**
 * 升级比较工具类的常量类
 */
public interface HdxCompareConstants {
    /**
     * SP升级包标识1
     */
    String LIB_TYPE_SP = "1";

    /**
     * 补丁 升级包标识2
     */
    String LIB_TYPE_EXT = "2";

    /**
     * 客制化版本号开始位置
     */
    int CUSTOM_VERSION_START = 8;

    /**
     * 客制化版本号结束位置
     */
    int CUSTOM_VERSION_END = 11;

    /**
     * RCL有效版本长度
     */
    int RCL_EFFECTIVE_VERSION_LENGTH = 13;

    /**
     * GPI标识
     */
    String GPI = "(GPI)";


    /**
     * HDX 包需要通过LIBID作为key,或者无LibID时需要通过特征值比对产生LIBID前缀
     */
    String HDX_LIB_ID_PREFIX = "HDXLIBID";
}
