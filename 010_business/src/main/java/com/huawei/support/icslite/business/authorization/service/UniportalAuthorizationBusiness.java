package com.huawei.support.icslite.business.authorization.service;

import com.huawei.support.icslite.business.authorization.dto.CsTokenResponseDto;
import com.huawei.support.icslite.business.authorization.dto.UserPermissionInfoDto;

import java.util.Map;
import java.util.Optional;

public interface UniportalAuthorizationBusiness {

    /**
     * Login
     *
     * @param loginType login type
     */
    void login(String loginType);

    /**
     * CS logOut
     *
     */
    void csLogOut();

    /**
     * Mtoken authentication saving user information
     *
     * @param isAutoLogin auto login
     * @return Authentication status
     */
    boolean mtokenAuthSaveUserInfo(boolean isAutoLogin);

    /**
     * Get authorizedInfo
     *
     * @return Map<String, Object> authorizedInfo
     */
    Map<String, Object> getAuthorizedInfo();

    /**
     * Get ssoCookieInfo
     *
     * @return Map<String, Object> ssoCookieInfo
     */
    Map<String, Object> getSsoCookieInfo();

    /**
     * Verify token Valid Server
     *
     * @return boolean
     */
    boolean isTokenValid();

    /**
     * Get uuid name-value map
     *
     * @return sso uuid info
     */
    Map<String, String> getSsoUuidInfo();

    /**
     * Get sso token
     *
     * @return Optional<TokenDto>
     */
    Optional<CsTokenResponseDto.TokenDto> getSsoToken();

    /**
     * Get sso uuid
     *
     * @return Optional<String>
     */
    Optional<String> getSsoUuid();

    /**
     * Has auto login
     *
     * @return boolean
     */
    boolean hasAutoLogin();

    /**
     * Check whether the user is logged in.
     *
     * @return boolean
     */
    boolean isLogin();

    /**
     * Get user permission prompt information.
     */
   Optional<UserPermissionInfoDto>  getUserPermissionRemindInfo();

    /**
     * Get user permission extension information.
     */
    String getUserPermissionExtensionInfo();

    /**
     * Get all user upgrade info.
     */
    Optional<UserPermissionInfoDto> getCommonUserUpgradeInfo();

    /**
     * Check whether the login status is valid.
     */
    boolean isValidLogin();
}
