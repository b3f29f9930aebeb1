package com.huawei.support.icslite.business.softwaresearch.vo;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 手册资料信息
 */
@Data
@NoArgsConstructor
@ToString
public class DocumentInfoVo {
    /**
     * 总数量
     */
    private int total = 0;

    /**
     * 手册资料
     */
    private List<DocumentVo> data = new ArrayList<>();
}
