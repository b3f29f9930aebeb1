package com.huawei.support.icslite.business.softwaresearch.dto.heds;

import lombok.Data;

/**
 * 产品的策略文件
 */
@Data
public class PolicyFileVo {
    /**
     * 文件名称
     */
    private String fileName;

    /**
     * 下载链接
     */
    private String downloadUrl;
}
