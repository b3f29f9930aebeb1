/*
 * Carries login request parameters that are assembled through a fluent Builder. Callers chain
 * setters on Builder, then build() checks version, lang, deviceId and clientIp and returns either
 * a new instance or null. Fields are read through Lombok getters, and only deviceId can be changed
 * after construction.
 */
package com.huawei.support.icslite.business.authorization.dto;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;

import lombok.Getter;

/**
 * 登录接口的请求参数
 */
@Getter
public class LoginParamsDto {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(LoginParamsDto.class);

    private String version;
    private String redirect;
    private String lang;
    private String deviceId;
    private String clientIp;

    /**
     * Copies every Builder field as is; being private, instances come only from Builder.build(),
     * after its blank check.
     */
    private LoginParamsDto(LoginParamsDto.Builder builder) {
        this.version = builder.version;
        this.redirect = builder.redirect;
        this.lang = builder.lang;
        this.deviceId = builder.deviceId;
        this.clientIp = builder.clientIp;
    }

    /**
     * The only mutator, so deviceId can be replaced after build, even with a blank value that
     * build() would have rejected, since no check is made here.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * LoginParamsDto 构建器类
     */
    public static class Builder {
        private String version;
        private String redirect;
        private String lang;
        private String deviceId;
        private String clientIp;

        /**
         * 设置客户端版本信息
         * @param version 客户端版本信息
         * @return this 当前builder
         */
        public LoginParamsDto.Builder version(String version) {
            this.version = version;
            return this;
        }

        /**
         * 设置重定向地址
         * @param redirect 重定向地址
         * @return this 当前builder
         */
        public LoginParamsDto.Builder redirect(String redirect) {
            this.redirect = redirect;
            return this;
        }

        /**
         * 设置客户端当前语言
         * @param lang 客户端当前语言
         * @return this 当前 builder
         */
        public LoginParamsDto.Builder lang(String lang) {
            this.lang = lang;
            return this;
        }

        /**
         * 设置客户端当前设备id
         * @param deviceId 客户端当前设备id
         * @return this 当前builder
         */
        public LoginParamsDto.Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /**
         * 设置客户端ip地址
         * @param clientIp 客户端ip地址
         * @return this 当前builder
         */
        public LoginParamsDto.Builder clientIp(String clientIp) {
            this.clientIp = clientIp;
            return this;
        }

        /**
         * 构建 LoginParamsDto，并根据是否为空进行拦截
         *
         * @return LoginParamsDto
         */
        public LoginParamsDto build() {
            // redirect is not in this check, so a missing redirect still yields an instance; for
            // example version "1", lang "en", deviceId "d" and clientIp "ip" with no redirect
            // passes.
            if(StringUtils.isAnyBlank(version, lang, deviceId, clientIp)){
                // Only deviceId and clientIp get their own log lines; a blank version or lang is
                // reported only by the general message below.
                if (StringUtils.isBlank(deviceId)) {
                    CodeCCUtils.INSTANCE.errorLog(log, "LoginParamsDto deviceId is blank.");
                }
                if (StringUtils.isBlank(clientIp)) {
                    CodeCCUtils.INSTANCE.errorLog(log, "LoginParamsDto clientIp is blank.");
                }
                CodeCCUtils.INSTANCE.errorLog(log, "LoginParamsDto version and redirect and lang and deviceId and clientIp are mandatory.");
                // Callers get null instead of an exception, so they must check the result before
                // using it.
                return null;
            }
            return new LoginParamsDto(this);
        }
    }
}
