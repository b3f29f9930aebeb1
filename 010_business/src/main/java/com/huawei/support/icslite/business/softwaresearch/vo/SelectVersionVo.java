package com.huawei.support.icslite.business.softwaresearch.vo;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 软件补丁返回对象
 */
@ToString
@Data
@NoArgsConstructor
public class SelectVersionVo {
    /**
     * 术语ID
     */
    private String termId;

    /**
     * 软件名称
     */
    private String name;

    /**
     * 发布时间
     */
    private String issueTime;

    /**
     * 种类
     */
    private String category;

    /**
     * 子版本列表
     */
    private List<SelectVersionVo> subVersionList;
}
