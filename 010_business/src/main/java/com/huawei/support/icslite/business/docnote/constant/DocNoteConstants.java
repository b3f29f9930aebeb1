package com.huawei.support.icslite.business.docnote.constant;

/**
 * 文档笔记相关常量
 */
public interface DocNoteConstants {
    /**
     * 笔记key的前缀
     */
    String REMARK_PREFIX = "NOTE";

    /**
     * 添加笔记失败
     */
    int ADD_NOTE_FAILED = 0;

    /**
     * key前缀的分割符
     */
    String KEY_POINT = "_";

    /**
     * 笔记未删除状态
     */
    String NOT_DELETED = "0";

    /**
     * 笔记删除状态
     */
    String DELETED = "1";

    /**
     * 一天
     */
    int ONE_DAY = 1;

    /**
     * 模糊查询的%符号
     */
    String FUZZY_QUERY_PERCENT = "%";

    /**
     * Excel列宽： 20
     */
    int EXCEL_COLUMN_SIZE = 20;

    /**
     * 导入的最大文件大小，5M
     */
    int MAX_EXCEL_SIZE = 1024 * 1024 * 5;

    /**
     * 最大行数
     */
    int MAX_EXCEL_ROW_NUMS = 10001;
}
