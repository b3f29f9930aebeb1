/*
 * Contract for fetching an optional ad record for the running application.
 */
package com.huawei.support.icslite.business.ad.service;

import com.huawei.support.icslite.business.ad.dto.AdInfo;

import java.util.Optional;

public interface AdBusiness {

    /**
     * 获取广告信息
     * @return Optional<AdInfo>
     */
    Optional<AdInfo> getAdInfo();
}
