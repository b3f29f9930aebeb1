package com.huawei.support.icslite.business.authorization.constant;

/**
 * 证书相关常量
 *
 */
public interface CertificateConstants {

    /**
     * 华为域名申请证书接口CSR_KEY
     */
    String CSR_KEY = "certReqFile";

    /**
     * 华为域名申请证书接口请求返回Key
     */
    String HOUP_RESULT_KEY = "result";

    /**
     * 华为域名申请证书接口结果返回Key
     */
    String HOUP_CERT_RESULT_KEY = "certContent";

    /**
     * 获取HOUP头部获取申请证书的url 的key
     */
    String HOUP_CERTIFICATE_ISSUE_URL_KEY = "icslite.houp.issue.certificate.url";

    /**
     * 获取HOUP头部获取续费证书的url 的key
     */
    String HOUP_CERTIFICATE_RENEW_URL_KEY = "icslite.houp.renew.certificate.url";
}
