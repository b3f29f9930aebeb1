package com.huawei.support.icslite.business.ics.navi.constant;

/**
 * ics icslog常量
 */
public interface IcsNaviLogConstants {
    /**
     * 初始化失败日志
     */
    String INITFAIL = "init navi failed, CODE:{0}";

    /**
     * 初始化start日志
     */
    String INITSTART = "init navi start, docid:{0}";

    /**
     * 导航解析pid失败日志
     */
    String INITPIDFAIL = "init navi--parsePid failed. CODE:%d";

    /**
     * 导航解析meta失败日志
     */
    String INITTOPICFAIL = "init navi--parseMeta failed. CODE:%d";

    /**
     * 初始化end日志
     */
    String INITEND = "init navi end, docid:{0}";

    /**
     * 删除日志
     */
    String DELETE = "deleteNavis error. docId:{0}";

    /**
     * 重新入库start日志
     */
    String REENTER = "reenter navi start, docid:{0}";

    /**
     * 状态码，1-创建中
     */
    String STATUS_CREATING = "1";

    /**
     * 状态码，2-创建失败
     */
    String STATUS_FAILED = "2";

    /**
     * 状态码，3-异常失败需要重新入库
     */
    String STATUS_ERROR = "3";

    /**
     * 状态码，104-异常重新入库失败
     */
    int REENTER_FAILED = 104;

    /**
     * 状态码，0-创建成功
     */
    String STATUS_SUCCESS = "0";
}
