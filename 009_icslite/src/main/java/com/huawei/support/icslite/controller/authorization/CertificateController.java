/*
 * Serves certificate status and manual issuance under /certificate. /status answers with an
 * initial code for anonymous users, otherwise with the business handler's current issuance status.
 * /issue writes an operation log, starts a forced issuance on an async task and returns true at
 * once. Progress is then read back through /status.
 */
package com.huawei.support.icslite.controller.authorization;

import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.authorization.serviceimpl.UniportalAuthorizationBusinessHandler;
import com.huawei.support.icslite.business.common.dto.CertificateStatus;
import com.huawei.support.icslite.business.common.serviceimpl.CertificateBusinessHandler;
import com.huawei.support.icslite.util.ControllerUtils;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 证书控制器.
 *
 */
@RestController
@RequestMapping("/certificate")
@GranulationTag({"ICS Lite", "XLite"})
public class CertificateController {
    // Module name passed to the operation log so the manual issuance entry is attributed to this
    // service.
    private static final String MODULE_SERVICE = "icslite-service-certificate";

    /**
     * 查询证书申请状态.
     *
     * @return 证书申请状态
     */
    @GetMapping(value = "/status", consumes = "application/json", produces = "application/json;charset=UTF-8")
    public ServiceResponse<String> getCertificateStatus() {

        // 判定登录
        if (!UniportalAuthorizationBusinessHandler.getInstance().isLogin()) {
            // With no login, CertificateBusinessHandler is never consulted. The reply is still a
            // success response carrying the INIT_CERTIFICATE code.
            return ServiceResponse.getSuccResponse(CertificateStatus.INIT_CERTIFICATE.getCode());
        }

        // 校验当前是否还在申请证书中
        return ServiceResponse.getSuccResponse(CertificateBusinessHandler.getInstance().getIssueCertificateStatus());
    }

    /**
     * 用户手动申请证书.
     *
     * @return 是否已经触发申请证书
     */
    @GetMapping(value = "/issue", consumes = "application/json", produces = "application/json;charset=UTF-8")
    public ServiceResponse<Boolean> issueCertificate() {
        // 操作日志
        OperationLogUtils.INSTANCE.successOperationLog(MODULE_SERVICE, "AUTHORIZATION", "User manual issue certificate!");

        // 异步申请证书
        ControllerUtils.runAsyncTask(() -> CertificateBusinessHandler.getInstance().forceIssueCertificate());

        // 证书申请状态更新中
        return ServiceResponse.getSuccResponse(true);
    }
}
