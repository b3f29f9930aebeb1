package com.huawei.support.icslite.business.softwaresearch.vo;

import com.huawei.support.icslite.config.service.impl.CustomizeConfigServiceHandler;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 文件信息
 */
@Data
@NoArgsConstructor
@ToString
public class FileInfoVo {
    /**
     * 总数量
     */
    private int total = 0;

    /**
     *跳转地址
     */
    private String destUrl;

    /**
     *补丁是否有下载权限
     */
    private boolean hasVersionPermission = CustomizeConfigServiceHandler.getInstance().isIgnoreDownloadPermission();

    /**
     * 申请权限链接
     */
    private String applyVersionUrl;

    /**
     * 文件信息
     */
    private List<FileVo> data = new ArrayList<>();
}
