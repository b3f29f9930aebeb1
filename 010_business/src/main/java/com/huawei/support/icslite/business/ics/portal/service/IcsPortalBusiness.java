package com.huawei.support.icslite.business.ics.portal.service;

import com.huawei.support.icslite.business.ics.portal.dto.CatalogPageInfo;
import com.huawei.support.icslite.business.ics.portal.dto.IcsPortalDto;

/**
 * 资料平台业务接口
 */
public interface IcsPortalBusiness {
    /**
     * 获取资料平台各个目录下条目的分页信息
     *
     * @param icsPortalDto 参数对象
     * @return 目录分页内容
     */
    CatalogPageInfo getCatalogPageInfo(IcsPortalDto icsPortalDto);

}
