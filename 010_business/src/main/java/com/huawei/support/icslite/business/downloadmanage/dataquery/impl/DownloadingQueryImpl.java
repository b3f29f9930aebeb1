/*
 * Serves the downloading category through DownloadInfoServiceHandler. Paged and full lists filter
 * on the time window. The count uses a different handler overload when no time bounds are given.
 */
package com.huawei.support.icslite.business.downloadmanage.dataquery.impl;

import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.service.impl.DownloadInfoServiceHandler;
import com.huawei.support.icslite.business.downloadmanage.dataquery.DownloadQuery;
import com.huawei.support.icslite.business.downloadmanage.dto.DownloadQueryDto;

import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

/**
 * [类:下载中数据查询类]
 */
public class DownloadingQueryImpl implements DownloadQuery {
    @Override
    public int getListCount(DownloadQueryDto downloadQueryDto) {
        // allNull is true only when both times are null. A single null bound still goes to the
        // time-filtered overload below.
        if (ObjectUtils.allNull(downloadQueryDto.getStartTime(), downloadQueryDto.getEndTime())) {
            // With no window at all, the parameterless count is used.
            return DownloadInfoServiceHandler.getInstance().getDownloadingListCount();
        }
        return DownloadInfoServiceHandler.getInstance().getDownloadingListCount(downloadQueryDto.getStartTime(),
                downloadQueryDto.getEndTime());
    }

    @Override
    public List<DownloadSingleTaskDto> getPageList(DownloadQueryDto downloadQueryDto) {
        return DownloadInfoServiceHandler.getInstance().getDownloadingList(downloadQueryDto.getPageNo(),
                downloadQueryDto.getPageSize(), downloadQueryDto.getStartTime(), downloadQueryDto.getEndTime());
    }

    @Override
    public List<DownloadSingleTaskDto> getAllList(DownloadQueryDto downloadQueryDto) {
        // Page number and size of -1 request the whole filtered list. The facade then removes
        // deleted tasks from it in place.
        return DownloadInfoServiceHandler.getInstance().getDownloadingList(-1, -1,
                downloadQueryDto.getStartTime(), downloadQueryDto.getEndTime());
    }
}
