package com.huawei.support.icslite.business.libcompare.constant;

/**
 * 定义比较所有状态码
 */
public interface LibCompareStatusConstants {
    /**
     * 比较成功
     */
    String LIB_COMPARE_SUCCESS = "10000";

    /**
     * 当前文档正在进行比较状态码
     */
    String LIB_NOW_COMPARING = "10001";

    /**
     * 其它文档正在进行比较状态码
     */
    String OTHER_LIB_COMPARING = "10002";

    /**
     * 未进行比较文档状态码
     */
    String LIB_COMPARE_INIT = "10003";

    /**
     * 未进行导航比较状态码
     */
    String LIB_COMPARE_NAVI_INIT = "10004";

    /**
     * 比较异常状态码
     */
    String LIB_COMPARE_ERROR = "20001";

    /**
     * 文档不存在状态码
     */
    String DOC_NOT_EXIST_ERROR = "20002";

    /**
     * 文档Id为空
     */
    String DOC_ID_IS_EMPTY_ERROR = "20003";

    /**
     * 文档Id与文档类型不匹配
     */
    String DOC_ID_TYPE_IS_NOT_SAME_ERROR = "20004";

    /***PID节点比较完成 不需要更新*/
    String PID_COMPARE_STATUS_FINISH = "1";

    /***PID节点比较完成 需要更新*/
    String PID_COMPARE_STATUS_UPDATE_ING = "2";

    /***PID节点比较完成 需要更新 前端更新完*/
    String PID_COMPARE_STATUS_UPDATE_FINISH = "2-1";
}
