package com.huawei.support.icslite.business.authorization.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * AutoLoginMessageDto
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class AutoLoginMessageDto {
    /**
     * 是否登录成功
     */
    private boolean isAuthSuccess;
    /**
     * 是否提示自动登录失败信息
     */
    private boolean isRemindAutoLoginDialog;
}
