package com.huawei.support.icslite.business.softwaresearch.vo;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 版本信息
 */
@Data
@NoArgsConstructor
public class VersionInfoVo {
    /**
     * 总数量
     */
    private int total = 0;

    /**
     * 版本
     */
    private List<VersionVo> data = new ArrayList<>();
}
