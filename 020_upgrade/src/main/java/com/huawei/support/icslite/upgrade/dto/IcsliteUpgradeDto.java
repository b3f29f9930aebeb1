package com.huawei.support.icslite.upgrade.dto;

/**
 * IcsliteUpgradeDto
 *
 */
public class IcsliteUpgradeDto {
    /**
     * 名称
     */
    private String softName;
    /**
     * 版本号
     */
    private String softVersion;
    /**
     * 发布日期
     */
    private String publishTime;
    /**
     * 版本说明
     */
    private String softDesc;

    /**
     * getSoftName
     * 
     * @return softName
     */
    public String getSoftName() {
        // All fields are plain strings stored as given; nothing here parses publishTime or checks
        // softVersion's format.
        return softName;
    }

    /**
     * getSoftVersion
     * 
     * @return softVersion
     */
    public String getSoftVersion() {
        return softVersion;
    }

    /**
     * getSoftDesc
     * 
     * @return softDesc
     */
    public String getSoftDesc() {
        return softDesc;
    }

    /**
     * getPublishTime
     * 
     * @return publishTime
     */
    public String getPublishTime() {
        return publishTime;
    }

    /**
     * setSoftName
     *
     * @param softName softName
     */
    public void setSoftName(final String softName) {
        this.softName = softName;
    }

    /**
     * setSoftVersion
     *
     * @param softVersion softVersion
     */
    public void setSoftVersion(final String softVersion) {
        this.softVersion = softVersion;
    }

    /**
     * setSoftDesc
     *
     * @param softDesc softDesc
     */
    public void setSoftDesc(final String softDesc) {
        this.softDesc = softDesc;
    }

    /**
     * setPublishTime
     *
     * @param publishTime publishTime
     */
    public void setPublishTime(final String publishTime) {
        this.publishTime = publishTime;
    }
}
