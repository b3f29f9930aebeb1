package com.huawei.support.icslite.business.applysearch.vo;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 申请单列表
 */
@Data
public class QueryApplyVo {
    /**
     * 总数量
     */
    private int total;

    /**
     * 申请单
     */
    private List<ApplyVo> data = new ArrayList<>();
}
