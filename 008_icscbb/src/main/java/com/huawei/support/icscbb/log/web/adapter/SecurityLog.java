/*
 * Static facade that turns a SecurityLogDto into one security entry through a shared web
 * SecurityLogUtilsImpl.
 */
package com.huawei.support.icscbb.log.web.adapter;

import com.huawei.support.icscbb.log.web.dto.SecurityLogDto;
import com.huawei.support.icscbb.log.web.impl.SecurityLogUtilsImpl;

/**
 * SecurityLog
 **/
public class SecurityLog {
    private static final SecurityLogUtilsImpl SECURITY_LOG_UTILS = new SecurityLogUtilsImpl();

    private SecurityLog() {
    }

    public static void success(SecurityLogDto securityLogDto) {
        // The description joins the operation name and result with a colon, so "login" and "OK"
        // give "login:OK". The whole DTO is passed along as well.
        SECURITY_LOG_UTILS.securityLog(securityLogDto.getModuleName(),
                securityLogDto.getOperationName() + ":" + securityLogDto.getResult(), securityLogDto);
    }

    public static void success(SecurityLogDto securityLogDto, final Throwable throwable) {
        SECURITY_LOG_UTILS.securityLog(securityLogDto.getModuleName(),
                securityLogDto.getOperationName() + ":" + securityLogDto.getResult(), securityLogDto, throwable);
    }
}
