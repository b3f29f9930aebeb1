/*
 * Serves the completed-downloads category by passing each query to the DownloadInfoServiceHandler
 * singleton. Only the start and end times are used as filters, along with the page number and size
 * when a single page is wanted.
 */
package com.huawei.support.icslite.business.downloadmanage.dataquery.impl;

import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.service.impl.DownloadInfoServiceHandler;
import com.huawei.support.icslite.business.downloadmanage.dataquery.DownloadQuery;
import com.huawei.support.icslite.business.downloadmanage.dto.DownloadQueryDto;

import java.util.List;

/**
 * [类:下载完成数据查询类]
 */
public class CompletedQueryImpl implements DownloadQuery {
    @Override
    public int getListCount(DownloadQueryDto downloadQueryDto) {
        // Counts over the same start and end window that getPageList uses, without paging.
        return DownloadInfoServiceHandler.getInstance().getCompletedListCount(downloadQueryDto.getStartTime(),
                downloadQueryDto.getEndTime());
    }

    @Override
    public List<DownloadSingleTaskDto> getPageList(DownloadQueryDto downloadQueryDto) {
        return DownloadInfoServiceHandler.getInstance().getCompletedList(downloadQueryDto.getPageNo(),
                downloadQueryDto.getPageSize(), downloadQueryDto.getStartTime(), downloadQueryDto.getEndTime());
    }

    @Override
    public List<DownloadSingleTaskDto> getAllList(DownloadQueryDto downloadQueryDto) {
        // Passing -1 as both page number and page size is how this unpaged listing is requested
        // from the same handler call. The facade runs removeIf on the result, so the returned list
        // must be modifiable.
        return DownloadInfoServiceHandler.getInstance().getCompletedList(-1, -1,
                downloadQueryDto.getStartTime(), downloadQueryDto.getEndTime());
    }
}
