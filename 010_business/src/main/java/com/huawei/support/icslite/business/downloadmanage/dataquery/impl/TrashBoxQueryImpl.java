/*
 * Serves the trash-box category through DownloadInfoServiceHandler. All three methods ignore the
 * start and end times.
 */
package com.huawei.support.icslite.business.downloadmanage.dataquery.impl;

import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.service.impl.DownloadInfoServiceHandler;
import com.huawei.support.icslite.business.downloadmanage.dataquery.DownloadQuery;
import com.huawei.support.icslite.business.downloadmanage.dto.DownloadQueryDto;

import java.util.List;

/**
 * [类:回收站数据查询类]
 */
public class TrashBoxQueryImpl implements DownloadQuery {
    @Override
    public int getListCount(DownloadQueryDto downloadQueryDto) {
        return DownloadInfoServiceHandler.getInstance().getTrashBoxListCount();
    }

    @Override
    public List<DownloadSingleTaskDto> getPageList(DownloadQueryDto downloadQueryDto) {
        // Only paging applies here; any time window in the query is dropped.
        return DownloadInfoServiceHandler.getInstance().getTrashBoxList(downloadQueryDto.getPageNo(),
                downloadQueryDto.getPageSize());
    }

    @Override
    public List<DownloadSingleTaskDto> getAllList(DownloadQueryDto downloadQueryDto) {
        // The no-argument overload returns the unpaged trash list. The facade's getExportList
        // returns early for this category and never reaches this method.
        return DownloadInfoServiceHandler.getInstance().getTrashBoxList();
    }
}
