/*
 * Maps a permission response onto a permission DTO in two stages. The mapping method copies the
 * fields, renaming name to userName. The after-mapping hook then decides whether the user should
 * be reminded about expired or soon-to-expire permission. It reads the response's no-remind flag
 * and upgrade status, and for soon-to-expire codes also a config signal. It then sets the remind
 * flag, user type and expired flag on the DTO.
 */
package com.huawei.support.icslite.business.authorization.convertors;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.authorization.constant.LoginConstants;
import com.huawei.support.icslite.business.authorization.dto.UserPermissionInfoDto;
import com.huawei.support.icslite.business.authorization.dto.UserPermissionInfoRespDo;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.mapstruct.AfterMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;
import org.mapstruct.factory.Mappers;

/**
 * 用户权限信息控制层与服务层转换器
 *
 */
@Mapper
public interface UserPermissionInfoConverter {
    /**
     * 转换器实例
     */
    UserPermissionInfoConverter INSTANCE = Mappers.getMapper(UserPermissionInfoConverter.class);

    /**
     * 用户权限失效状态码
     */
    Set<String> USER_PERMISSION_EXPIRED_CODES = Collections.unmodifiableSet(new HashSet<>(Arrays
            .asList("502", "602", "702")));

    /**
     * 用户权限即将失效状态码
     */
    Set<String> USER_PERMISSION_WILL_EXPIRE_CODES = Collections.unmodifiableSet(new HashSet<>(Arrays
            .asList("501", "601", "701")));

    /**
     * 合作伙伴用户即将失效状态码
     */
    String PARTNER_USER_PERMISSION_WILL_EXPIRE_CODE = "701";

    /**
     * 合作伙伴用户失效状态码
     */
    String PARTNER_USER_PERMISSION_EXPIRED_CODE = "702";

    /**
     * 转换成从表现层传来的用户权限封装实体
     *
     * @param userPermissionInfoRespDo 用户权限封装实例
     * @return 用户权限封装实体
     */
    @Mapping(source = "name", target = "userName")
    @Mapping(target = "userType", ignore = true)
    @Mapping(target = "shouldRemind", ignore = true)
    UserPermissionInfoDto respDoToUserPermissionInfoDto(UserPermissionInfoRespDo userPermissionInfoRespDo);


    /**
     * 转换用户权限信息是否需要提醒
     * 502/602/702(已失效)
     * 501/601/701(即将失效，受信令配置控制)
     *
     * @param userPermissionInfoRespDo 用户权限封装实例
     * @param userPermissionInfoDto    用户权限封装实体
     */
    @AfterMapping
    default void doToDtoAfter(UserPermissionInfoRespDo userPermissionInfoRespDo,
                              @MappingTarget UserPermissionInfoDto userPermissionInfoDto) {
        // A no-remind value of "1" overrides every status: the DTO gets no reminder, and user type
        // and expired flag are left untouched.
        String isRemind = userPermissionInfoRespDo.getNoRemind();
        if (StringUtils.equals(isRemind, "1")) {
            userPermissionInfoDto.setShouldRemind(false);
            return;
        }

        String upgradeStatus = userPermissionInfoRespDo.getUpgradeStatus();
        // Expired codes always remind. Only "702" gives partner type "1"; "502" or "602" gives
        // equipment type "0".
        if (USER_PERMISSION_EXPIRED_CODES.contains(upgradeStatus)) {
            userPermissionInfoDto.setShouldRemind(true);
            userPermissionInfoDto.setUserType(StringUtils.equals(upgradeStatus,
                    PARTNER_USER_PERMISSION_EXPIRED_CODE) ? LoginConstants.PARTNER_USER_TYPE
                    : LoginConstants.EQUIPMENT_USER_TYPE);
            userPermissionInfoDto.setHaveExpired(true);
        } else if (USER_PERMISSION_WILL_EXPIRE_CODES.contains(upgradeStatus)) {
            // For "501", "601" and "701" the reminder is set only when the config signal is
            // exactly "0". Any other value, including a missing one, turns it off.
            String remindSignal = ConfigServiceHandler.getInstance().get("permission.dialog.remind.signal");
            if (StringUtils.equals(remindSignal, "0")) {
                userPermissionInfoDto.setShouldRemind(true);
                userPermissionInfoDto.setUserType(StringUtils.equals(upgradeStatus,
                        PARTNER_USER_PERMISSION_WILL_EXPIRE_CODE) ? LoginConstants.PARTNER_USER_TYPE
                        : LoginConstants.EQUIPMENT_USER_TYPE);
                userPermissionInfoDto.setHaveExpired(false);
            } else {
                userPermissionInfoDto.setShouldRemind(false);
            }
        } else {
            // Any other status, such as "103" or null, gets no reminder.
            userPermissionInfoDto.setShouldRemind(false);
        }
    }
}
