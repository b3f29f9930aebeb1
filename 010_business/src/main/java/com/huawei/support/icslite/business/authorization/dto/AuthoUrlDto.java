/*
 * Holds the two authorization endpoint addresses, set together through the all-arguments
 * constructor.
 */
package com.huawei.support.icslite.business.authorization.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/**
 * AuthoUrlDto
 */
@Getter
@Setter
@AllArgsConstructor
public class AuthoUrlDto {
    private String authMtokenUrl;
    private String authUserInfoUrl;
}
