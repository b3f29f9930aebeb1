package com.huawei.support.icslite.business.docexport.service;

/**
 * aspose服务
 *
 **/
public interface AsposeService {
    /**
     * 初始化aspose license文件
     */
    void initLicenseFile();

    /**
     * 验证并获取License信息
     *
     * @return License信息
     */
    String validateAndGetLicense();

    /**
     * 拉取license文件
     *
     * @return 是否成功
     */
    boolean pullLicenseFile();

    /**
     * license文件是否存在
     *
     * @return 是否存在
     */
    boolean isLicenseExists();

    /**
     * license可用性验证
     *
     * @return 是否可用
     */
    boolean isLicenseEnabled();
}
