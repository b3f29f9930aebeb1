/*
 * Models a response bound by Jackson that has a token part and a user-info part. Each part is a
 * nested static class with Lombok getters and setters.
 */
package com.huawei.support.icslite.business.authorization.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;

/**
 * CsTokenResponseDto
 */
@Getter
@Setter
public class CsTokenResponseDto {
    private TokenDto token;
    /**
     * The source key is lowercase "userinfo", so this annotation is what lets Jackson fill the
     * camel-case field.
     */
    @JsonProperty(value = "userinfo")
    private UserInfoDto userInfo;

    @Getter
    @Setter
    public static class TokenDto {
        private String uid;
        private String hwssotinter3;
        private String authmethod;
        /**
         * Binds the underscore key "hwsso_uniportal", which the camel-case field name alone would
         * not match.
         */
        @JsonProperty(value = "hwsso_uniportal")
        private String hwssoUniportal;
        private String suid;
    }

    @Getter
    @Setter
    public static class UserInfoDto {
        private String uid;
        private String uuid;
        private String tenantPublicId;
        private String displayNameCn;
        private String displayNameEn;
    }
}
