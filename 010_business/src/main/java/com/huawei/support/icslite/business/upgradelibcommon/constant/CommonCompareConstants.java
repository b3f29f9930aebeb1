package com.huawei.support.icslite.business.upgradelibcommon.constant;

/**
 * 升级比较公共工具类的常量类
 */
public interface CommonCompareConstants {
    /**
     * 升级包版本Draft a 升级包
     */
    String LIB_VERSION_DRAFT_A = "Draft A";

    /**
     * LIB_VER_DRAFT Draft 长度
     */
    int LIB_VER_DRAFT_OFFSET = 6;

    /**
     * VRC 版本号C00处于VRC版本号中的开始位置
     */
    int VRC_C_VERSION_START = 8;

    /**
     * VRC版本号C00处于VRC版本号中的结束位置
     */
    int VRC_C_VERSION_END = 11;

    /**
     * VRC有效版本有效长度
     */
    int VRC_EFFECTIVE_VERSION_LENGTH = 11;

    /**
     * C00 版本
     */
    String C00_VERSION_CHAR = "C00";

    /**
     * C版本 长度
     */
    int C_VERSION_LENGTH = 3;

    /**
     * 跳级C版本 长度
     */
    int JUMP_C_VERSION_LENGTH = 4;

    /**
     * VRC
     */
    String VRC_VERSION = "VRC";

    /**
     * RCL
     */
    String RCL_VERSION = "RCL";

    /**
     * DOT
     */
    String DOT_VERSION = "DOT";

    /**
     * ICS OTHER
     */
    String ICS_OTHER_VERSION = "OTHER";
}
