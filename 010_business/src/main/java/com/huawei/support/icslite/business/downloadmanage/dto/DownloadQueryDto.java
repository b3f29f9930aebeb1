package com.huawei.support.icslite.business.downloadmanage.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * 下载记录的查询条件DTO类 category为核心查询条件
 *
 */
@Setter
@Getter
@Accessors(chain = true)
public class DownloadQueryDto {
    /**
     * 模块类型
     */
    private String category;

    /**
     * 页号
     */
    private int pageNo;

    /**
     * 每页条数
     */
    private int pageSize;

    /**
     * 开始时间
     */
    private String startTime;

    /**
     * 结束时间
     */
    private String endTime;
}
