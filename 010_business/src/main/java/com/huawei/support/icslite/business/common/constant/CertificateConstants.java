package com.huawei.support.icslite.business.common.constant;

/**
 * 证书服务常量
 *
 */
public interface CertificateConstants {

    /**
     * 上传证书请求文件的文件名称
     */
    String CSR_KEY = "certReqFile";

    /**
     * HOUP证书服务返回信息key
     */
    String HOUP_RESULT_KEY = "result";

    /**
     * HOUP证书服务返回的证书内容key
     */
    String HOUP_CERT_RESULT_KEY = "certContent";

    /**
     * HOUP颁发证书url属性值
     */
    String HOUP_CERTIFICATE_ISSUE_URL_KEY = "icslite.houp.issue.certificate.url";

    /**
     * HOUP证书续期url
     */
    String HOUP_CERTIFICATE_RENEW_URL_KEY = "icslite.houp.renew.certificate.url";

    /**
     * HOUP证书开关属性
     */
    String HOUP_CERTIFICATE_SWITCH = "icslite.houp.certificate.switch";
}
