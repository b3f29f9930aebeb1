/*
 * Wraps one page of file query results, with a total count, a target URL and the ApplyFileVo list.
 */
package com.huawei.support.icslite.business.applysearch.vo;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * The list starts empty, not null; total is stored separately and is not derived from its size.
 */
@Data
public class QueryApplyFileVo {
    /**
     * total
     */
    private int total;

    /**
     * destUrl
     */
    private String destUrl;

    /**
     * data
     */
    private List<ApplyFileVo> data = new ArrayList<>();
}
