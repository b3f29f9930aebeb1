/*
 * Keys for certificate issuing: a progress tip, a failure title, first-time and general failure
 * messages, and three button labels.
 */
package com.huawei.support.icslite.constant;

/**
 * i18n 证书工具
 */
public interface I18nCertificateConstants {
    String CERTIFICATE_ISSUE_TIPS = "certificate.Issuing.tips";
    String CERTIFICATE_ISSUE_FAILED_TITLE = "certificate.issue.failed.title";
    String CERTIFICATE_FIRST_ISSUE_FAILED = "certificate.first.issue.failed";
    String CERTIFICATE_ISSUE_FAILED = "certificate.issue.failed";
    String CERTIFICATE_ISSUE_BUTTON = "certificate.issue.button";
    String CERTIFICATE_ISSUE_BUTTON_CANCEL = "certificate.issue.button.cancel";
    String CERTIFICATE_ISSUE_BUTTON_KNOW = "certificate.issue.button.know";

}
