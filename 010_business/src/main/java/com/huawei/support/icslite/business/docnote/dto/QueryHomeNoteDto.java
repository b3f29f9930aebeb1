package com.huawei.support.icslite.business.docnote.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 首页查询补充笔记条件封装类
 */
@Getter
@Setter
public class QueryHomeNoteDto {
    /**
     * 首页补充笔记查询小类名称
     */
    private String productName;

    /**
     * 首页补充笔记查询小类版本号
     */
    private String productV;

    /**
     * 开始时间
     */
    private String startTime;

    /**
     * 结束时间
     */
    private String endTime;

    /**
     * 搜索值
     */
    private String searchNoteKey;

    /**
     * 起始页
     */
    private int start;

    /**
     * 每页多少行
     */
    private int pageSize;
}
