/*
 * String flags and keys for software management; "1" and "0" report signature-check or
 * file-existence results.
 */
package com.huawei.support.icslite.business.softwaremanage.constant;

public interface SoftManageConstants {

    /**
     * Shares the value "0" with NOT_EXIST_OR_FAILED.
     */
    String FAKE_DELETE = "0";

    /**
     * 签名校验成功/文件已存在
     */
    String EXIST_OR_SUCCESS = "1";

    /**
     * 签名校验失败/文件不存在
     */
    String NOT_EXIST_OR_FAILED = "0";

    /**
     * pgp
     */
    String PGP_TYPE = "pgp";

    /**
     * cms
     */
    String CMS_TYPE = "cms";

    /**
     * soft
     */
    String SOFT_TYPE_KEY = "soft";

    /**
     * DOC
     */
    String DOC_DIR_NAME = "DOC";
}
