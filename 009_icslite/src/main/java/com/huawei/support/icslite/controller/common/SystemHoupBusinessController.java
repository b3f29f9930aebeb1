/*
 * Serves the two HOUP business types and the default choice between them, stored under the config
 * key system.houp.business.default through ConfigServiceHandler. The type list is a fixed map
 * built once when the class loads, mapping codes "1" and "2" to localized labels. Setting the
 * default accepts only those two codes. Reading it seeds a fallback from the system.ics.scene
 * setting. It reports ERROR whenever the certificate is not issued, while still returning the
 * domain.
 */
package com.huawei.support.icslite.controller.common;

import com.huawei.support.icscbb.util.response.ResultCode;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.common.dto.CertificateStatus;
import com.huawei.support.icslite.business.common.serviceimpl.CertificateBusinessHandler;
import com.huawei.support.icslite.config.common.constant.ConfigValueConstants;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.i18n.init.I18nResources;

import jakarta.validation.constraints.Pattern;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 系统HOUP业务控制器
 */
@RestController
@Validated
@RequestMapping(value = "/sys/houp")
@GranulationTag("ICS Lite")
public class SystemHoupBusinessController {
    /**
     * Filled once in the static block below and wrapped read-only, so callers of getBusiness
     * cannot change the shared map.
     */
    private static final Map<String, String> SYSTEM_HOUP_BUSINESS;

    static {
        SYSTEM_HOUP_BUSINESS = Collections.unmodifiableMap(new HashMap<String, String>() {
            {
                // Labels are looked up once at class load, not on each getBusiness call.
                put("1", I18nResources.INSTANCE.getValueByKey("common.houp.enterprise.business"));
                put("2", I18nResources.INSTANCE.getValueByKey("common.houp.carrier.business"));
            }
        });
    }

    /**
     * 获取可用业务
     *
     * @return 业务列表
     */
    @GetMapping(value = "/getbusiness", produces = "application/json")
    public ServiceResponse<Map<String, String>> getBusiness() {
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(),
            ResultCode.SUCCESS.getReusltCode(), SYSTEM_HOUP_BUSINESS);
    }

    /**
     * 指定默认业务类型
     *
     * @param domain 业务类型
     * @return 设置结果
     */
    @PostMapping(value = "/setdefaultbusiness", consumes = "application/json", produces = "application/json")
    public ServiceResponse<Boolean> setDefaultBusiness(@RequestBody @Pattern(regexp = "^[12]$") String domain) {
        // Reached only with "1" or "2", because @Pattern on the body and the class-level
        // @Validated reject any other value before anything is written.
        ConfigServiceHandler.getInstance().set("system.houp.business.default", domain);
        return ServiceResponse.getSuccess();
    }

    /**
     * 获取默认业务类型
     *
     * @return 默认业务类型
     */
    @GetMapping(value = "/getdefaultbusiness", produces = "application/json")
    public ServiceResponse<String> getDefaultBusiness() {
        // Fallback code: "1" when system.ics.scene equals SYSTEM_ICS_SCENE_SUPPORTE, otherwise
        // "2". It is handed to getOrSetDefault as the default value.
        String defaultValue = StringUtils.equals(
            ConfigServiceHandler.getInstance().get("system.ics.scene"), ConfigValueConstants.SYSTEM_ICS_SCENE_SUPPORTE)
            ? "1" : "2";
        String curDomain = ConfigServiceHandler.getInstance()
            .getOrSetDefault("system.houp.business.default", defaultValue);
        // When the certificate status differs from ISSUED_CERTIFICATE, the response carries the
        // ERROR code but still includes curDomain. The client then gets both the failure signal
        // and the current choice.
        if (!StringUtils.equals(CertificateBusinessHandler.getInstance().getIssueCertificateStatus(),
            CertificateStatus.ISSUED_CERTIFICATE.getCode())) {
            return ServiceResponse.getServiceResponse(ResultCode.ERROR.getRsultMsg(),
                ResultCode.ERROR.getReusltCode(), curDomain);
        }
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(),
            ResultCode.SUCCESS.getReusltCode(), curDomain);
    }
}
