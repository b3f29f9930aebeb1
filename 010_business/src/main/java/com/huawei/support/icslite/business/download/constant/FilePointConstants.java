/*
 * File suffix, string keys and array indices for breakpoint triples; indices 0, 1 and 2 order each
 * triple as start, current, end.
 */
package com.huawei.support.icslite.business.download.constant;

/**
 * 断点文件相关常量
 */
public interface FilePointConstants {
    /**
     * 断点文件后缀名
     */
    String POINTER_FILE_SUFFIX = ".info";

    /**
     * 断点三元组字符串key
     */
    String CURRENT_POINT = "currentPoint";
    String START_POINT = "startPoint";
    String END_POINT = "endPoint";

    /**
     * 断点三元素组下标定义
     */
    int START_POINT_INDEX = 0;
    int CURRENT_POINT_INDEX = 1;
    int END_POINT_INDEX = 2;
}
