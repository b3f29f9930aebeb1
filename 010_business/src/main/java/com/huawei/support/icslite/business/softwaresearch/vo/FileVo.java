package com.huawei.support.icslite.business.softwaresearch.vo;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * 文件实体
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
public class FileVo extends FileBaseVo {
    /**
     * NID
     */
    private String nid;

    /**
     * 下载数量
     */
    private int downloadCount = 0;

    /**
     * 申请权限链接
     */
    private String applyUrl;

    /**
     * asc 签名文件
     */
    private SignFileVo asc;

    /**
     * p7s 签名文件
     */
    private SignFileVo p7s;
}
