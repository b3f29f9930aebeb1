/*
 * Holds five proxy settings as strings: type, address, port, user name and password. It can be
 * built empty or through the all-arguments constructor in field order.
 */
package com.huawei.support.icslite.business.common.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 联网设置与页面类Data数据映射模型-（以下项目分为代理类型 代理地址 代理端口 代理用户名 密码） 五项
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class ProxyDto {
    private String type;

    private String address;

    private String port;

    private String username;

    private String password;
}
