package com.huawei.support.icslite.business.search.service;

import com.huawei.support.icslite.business.search.dto.AdvSearchRangeDto;

/**
 * Supplies the document list and the sort lists offered as the advanced search range.
 */
public interface AdvSearchBusiness {
    /**
     * 获取检索范围
     *
     * @param resType 资源类型
     * @return AdvSearchRangeDto
     */
    AdvSearchRangeDto getSearchRange(String resType);

    /**
     * 获取检索范围
     *
     * @param samDocId 资料ID
     * @param resType  资源类型
     * @return AdvSearchRangeDto
     */
    AdvSearchRangeDto getSingleSearchRange(String samDocId, String resType);
}
