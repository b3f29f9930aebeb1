package com.huawei.support.icslite.business.oldapppathmanage.service;

import com.huawei.support.icslite.business.oldapppathmanage.dto.OldAppPathDto;

import java.util.List;

/**
 * 旧版本icslite、hexDexLite文档路径管理服务层接口
 *
 */
public interface OldAppPathManageService {
    /**
     * 获取旧文档路径
     */
    List<OldAppPathDto> getOldAppPathList();
}
