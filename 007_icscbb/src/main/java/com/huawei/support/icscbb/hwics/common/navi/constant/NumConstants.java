/*
 * Named integer sizes used as starting capacities for maps, lists, text buffers and byte read
 * buffers.
 */
package com.huawei.support.icscbb.hwics.common.navi.constant;

/**
 * Each constant's value matches its name, for example MAP_SIXTEEN is 16. Changing a value without
 * renaming the constant breaks that link.
 */
public interface NumConstants {
    /**
     * map默认大小2
     */
    int MAP_TWO = 2;

    /**
     * map默认大小4
     */
    int MAP_FOUR = 4;

    /**
     * map默认大小8
     */
    int MAP_EIGHT = 8;

    /**
     * map默认大小16
     */
    int MAP_SIXTEEN = 16;

    /**
     * list默认大小0
     */
    int LIST_ZERO = 0;

    /**
     * list默认大小5
     */
    int LIST_FIVE = 5;

    /**
     * list默认大小10
     */
    int LIST_TEN = 10;

    /**
     * list默认大小20
     */
    int LIST_TWENTY = 20;

    /**
     * list默认大小100
     */
    int LIST_HUNDRED = 100;

    /**
     * 文本读取初始容量
     */
    int BUFFER_ZERO = 0;

    /**
     * 文本读取初始容量
     */
    int BUFFER_SIXTEEN = 16;

    /**
     * byte读取buffer默认大小
     */
    int BYTE_DEFAULT_SIZE = 1024;
}
