/*
 * Holds permission response fields, including upgradeStatus and noRemind, all as plain strings.
 */
package com.huawei.support.icslite.business.authorization.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 用户的website权限信息
 */
@Getter
@Setter
public class UserPermissionInfoRespDo {
    private String email;
    private String upgradeStatus;
    private String name;
    private String endTime;
    private String noRemind;
}
