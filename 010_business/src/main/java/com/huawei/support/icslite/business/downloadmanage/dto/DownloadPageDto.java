/*
 * Holds one page of download-task results together with the user's supported task count and
 * permission info, built through the Lombok builder or the package-level all-args constructor. On
 * the builder, unset fields default to page 1, page count 1, total 0 and an empty list, whereas
 * the public no-argument constructor leaves them at 0 and the list null.
 */
package com.huawei.support.icslite.business.downloadmanage.dto;

import com.huawei.support.icslite.business.authorization.dto.UserPermissionInfoDto;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

/**
 * 下载记录结果展示类
 *
 */
@Data
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class DownloadPageDto {
    /**
     * 该用户支持的下载任务数量
     */
    private int supportDownloadTasksNum;

    /**
     * 当前页号
     */
    @Builder.Default
    private int realPageNo = 1;

    /**
     * 当前每页数量
     */
    @Builder.Default
    private int pageCount = 1;

    /**
     * 总条数
     */
    @Builder.Default
    private int totalCount = 0;

    /**
     * 搜索到的下载任务列表
     */
    @Builder.Default
    private List<DownloadResponseDto> list = new ArrayList<>();

    /**
     * Has no builder default, so it stays null unless it is set explicitly.
     */
    private UserPermissionInfoDto userPermissionInfo;

    /**
     * 空构造，不设置构建器的默认值
     */
    public DownloadPageDto() {}
}
