/*
 * Interface for the CRL file service: switching automatic updates, reading its configuration,
 * seeding files, resolving the active path and running scheduled updates.
 */
package com.huawei.support.icslite.business.preferences.service;

import com.huawei.support.icslite.business.preferences.dto.CrlInfoDto;

/**
 * crl文件更新服务层
 *
 */
public interface CrlUpdateService {
    boolean updateCrlAuto(String isAuto);

    CrlInfoDto getCrlConfigInfo();

    void initCrlConfig();

    String getCrlAbsolutePath();

    void scheduleCrlUpdate();
}
