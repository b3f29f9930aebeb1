package com.huawei.support.icslite.business.softwaresearch.vo;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * 手册资料
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
public class DocumentVo extends FileBaseVo {
    /**
     * 文件ASC名称
     */
    private String ascFileName;

    /**
     * 文件ASC下载路径
     */
    private String ascDownloadUrl;

    /**
     * 手册是否有下载权限
     */
    private boolean hasDownloadPermission = StringUtils.isNotBlank(ConfigServiceHandler.getInstance().get("granulation.name"));

    /**
     * 申请权限链接
     */
    private String applyUrl;

    /**
     * 提示信息
     */
    private String tips;
}
