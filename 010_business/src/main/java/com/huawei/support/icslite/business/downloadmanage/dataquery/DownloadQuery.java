package com.huawei.support.icslite.business.downloadmanage.dataquery;

import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.downloadmanage.dto.DownloadQueryDto;

import java.util.List;

/**
 * [类:数据库查询接口]
 */
public interface DownloadQuery {
    /**
     * 获取对应category的列表总数
     * @param downloadQueryReq 查询参数
     * @return 列表总数
     */
    int getListCount(DownloadQueryDto downloadQueryReq);

    /**
     * 获取对应category的分页数据
     * @param downloadQueryReq 查询参数
     * @return 分页数据
     */
    List<DownloadSingleTaskDto> getPageList(DownloadQueryDto downloadQueryReq);

    /**
     * 获取当前类目下的所有task信息
     * @param downloadQueryReq 查询参数
     * @return list
     */
    List<DownloadSingleTaskDto> getAllList(DownloadQueryDto downloadQueryReq);
}
