/*
 * String constants for HOUP downloads: signature-file suffixes, the success value for a
 * verify-file download, a part number for each file kind, and two partNo= query fragments for
 * fetching the PGP or CMS verify file.
 */
package com.huawei.support.icslite.business.download.constant;

/**
 * 下载HOUP相关返回值常量
 */
public interface DownloadHoupConstants {
    /**
     * 验签后缀
     */
    String ASC_SUFFIX = ".asc";
    String P7S_SUFFIX = ".p7s";

    /**
     * 校验文件下载成功
     */
    String VERIFY_FILE_DOWNLOAD_SUCCESS = "success";

    /**
     * 3001 SW
     */
    String SW_PART_NO = "3001";

    /**
     * 4001 HWICS
     */
    String HWICS_PART_NO = "4001";

    /**
     * 6001 HDX文档
     */
    String HDX_DOC_PART_NO = "6001";

    /**
     * 8001  html
     */
    String MAIN_DOC_HTML_PART_NO = "8001";

    /**
     * h001 未知文档
     */
    String UNKNOWN_DOC_PART_NO = "h001";

    /**
     * x001获取PGP校验文件partNo，x002获取CMS校验文件partNo
     */
    String PGP_VERIFY_PART_NO = "partNo=x001";
    String CMS_VERIFY_PART_NO = "partNo=x002";
}
