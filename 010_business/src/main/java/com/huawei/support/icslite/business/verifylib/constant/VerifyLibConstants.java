package com.huawei.support.icslite.business.verifylib.constant;

/**
 * CMS验证
 */
public interface VerifyLibConstants {
    /** 硬盘保存的cms二进制数据长度信息是十六进制 */
    int LIB_RADIX = 16;
    /** 文件末尾长度信息与后缀的总长度 */
    int LIB_SUFFIX_LENGTH = 21;
    /** 文件末尾后缀“hedex”或“hwics”的长度 */
    int FILE_SUFFIX_LENGTH = 5;
    /** 计算文件结束位置时额外减去的长度 */
    int FILE_FIRST_CHAR = 1;
    /** 计算文件结束位置时额外减去的长度 */
    int FILE_MID_CHAR = 2;
}
