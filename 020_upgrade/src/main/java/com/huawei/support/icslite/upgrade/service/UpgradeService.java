package com.huawei.support.icslite.upgrade.service;

import com.huawei.support.icscbb.util.http.dto.HttpClientDto;
import com.huawei.support.icslite.upgrade.dto.UpgradeInfoDto;

/**
 * UpgradeService
 *
 */
public interface UpgradeService {
    /**
     * 检查升级版本号
     *
     * @param httpClientDto httpClientDto
     * @param lowVersion lowVersion
     * @param systemRole systemRole
     * @return UpgradeInfoDto
     */
    UpgradeInfoDto checkUpgradeInfo(HttpClientDto httpClientDto, String lowVersion, String systemRole);

    /**
     * 打开升级器
     */
    void openUpgrader();

}
