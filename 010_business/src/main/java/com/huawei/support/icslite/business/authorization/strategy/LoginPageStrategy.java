package com.huawei.support.icslite.business.authorization.strategy;

import com.huawei.support.icslite.business.authorization.dto.AuthoUrlDto;

/**
 * Login window
 *
 */
public interface LoginPageStrategy {

    /**
     * UserAuthentication
     *
     * @param authorizationDto authorization URL
     */
    void userAuthentication(AuthoUrlDto authorizationDto);
}
