package com.huawei.support.icslite.business.softwaresearch.vo;

import lombok.Data;

/**
 * 签名文件（asc、p7s）
 */
@Data
public class SignFileVo {
    /**
     * 文件名称
     */
    private String fileName;

    /**
     * 下载链接
     */
    private String downloadUrl;
}
