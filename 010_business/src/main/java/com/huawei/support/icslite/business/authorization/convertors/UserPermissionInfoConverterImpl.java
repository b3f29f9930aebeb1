/*
 * Implements the converter by hand. It copies name into userName, plus email and end time, then
 * runs the interface's default hook to fill the remind-related fields.
 */
package com.huawei.support.icslite.business.authorization.convertors;

import com.huawei.support.icslite.business.authorization.dto.UserPermissionInfoDto;
import com.huawei.support.icslite.business.authorization.dto.UserPermissionInfoRespDo;

/**
 * 用户权限信息转换器impl
 *
 */
public class UserPermissionInfoConverterImpl implements UserPermissionInfoConverter {
    /**
     * 转换成从控制层传来的用户权限封装实体
     *
     * @param userPermissionInfoRespDo 与服务交互的请求参数
     * @return UserPermissionInfoDto    从控制层传来的用户权限封装实体
     */
    @Override
    public UserPermissionInfoDto respDoToUserPermissionInfoDto(UserPermissionInfoRespDo userPermissionInfoRespDo) {
        // A null response returns null before the hook runs, because the hook would otherwise
        // dereference it.
        if (userPermissionInfoRespDo == null) {
            return null;
        }

        UserPermissionInfoDto userPermissionInfoDto = new UserPermissionInfoDto();
        userPermissionInfoDto.setUserName(userPermissionInfoRespDo.getName());
        userPermissionInfoDto.setEmail(userPermissionInfoRespDo.getEmail());
        userPermissionInfoDto.setEndTime(userPermissionInfoRespDo.getEndTime());
        // The hook runs last and fills only shouldRemind, userType and haveExpired on the DTO
        // built above.
        doToDtoAfter(userPermissionInfoRespDo, userPermissionInfoDto);

        return userPermissionInfoDto;
    }
}
