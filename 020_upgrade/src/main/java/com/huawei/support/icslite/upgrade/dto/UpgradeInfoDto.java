/*
 * Mutable holder for the outcome of an upgrade check: the version-changed and low-version flags,
 * error text, next version, release note, upgrade mode and the title and size of the upgrade tip.
 * Each private field is read and written only through its own getter and setter, with no
 * validation or derived values. A new instance reports false for every flag, zero for the tip
 * width and height, and null for every string until a caller sets them.
 */
package com.huawei.support.icslite.upgrade.dto;

/**
 * UpgradeInfoDto
 *
 */
public class UpgradeInfoDto {

    /**
     * 版本是否发生变化
     */
    private boolean isChanged;

    /**
     * 版本是否是最低版本
     */
    private boolean isLowVersion;

    /**
     * 提升信息
     */
    private boolean isUpgrade;

    /**
     * 检查异常
     */
    private String checkError;

    /**
     * 提升版本
     */
    private String nextVersion;

    /**
     * 版本说明
     */
    private String releaseNote;

    /**
     * 热修复
     */
    private boolean use;

    /**
     * 升级方式，是否强制升级
     */
    private boolean autoUpgrade;

    /**
     * 升级提示标题
     */
    private String upgradeTipTitle;

    /**
     * 升级提示宽度
     */
    private int upgradeTipWidth;

    /**
     * 升级提示高度
     */
    private int upgradeTipHeight;

    /**
     * isChanged
     * 
     * @return isChanged
     */
    public boolean isChanged() {
        // Returns only what setChanged stored; the DTO never compares versions itself.
        return isChanged;
    }

    /**
     * isLowVersion
     * 
     * @return isLowVersion
     */
    public boolean isLowVersion() {
        // False unless a caller sets it, so an unfilled DTO reads as "not a low version".
        return isLowVersion;
    }

    /**
     * isUpgrade
     * 
     * @return isUpgrade
     */
    public boolean isUpgrade() {
        return isUpgrade;
    }

    /**
     * getCheckError
     * 
     * @return checkError
     */
    public String getCheckError() {
        return checkError;
    }

    /**
     * getNextVersion
     * 
     * @return nextVersion
     */
    public String getNextVersion() {
        return nextVersion;
    }

    /**
     * getReleaseNote
     * 
     * @return releaseNote
     */
    public String getReleaseNote() {
        return releaseNote;
    }

    /**
     * isUse
     * 
     * @return use
     */
    public boolean isUse() {
        return use;
    }

    /**
     * isAutoUpgrade
     * 
     * @return autoUpgrade
     */
    public boolean isAutoUpgrade() {
        return autoUpgrade;
    }

    /**
     * setChanged
     *
     * @param changed changed
     */
    public void setChanged(final boolean changed) {
        // Under JavaBeans naming this isChanged/setChanged pair exposes a property named
        // "changed", not "isChanged", which matters to any serializer that maps by bean
        // properties.
        this.isChanged = changed;
    }

    /**
     * setLowVersion
     *
     * @param lowVersion lowVersion
     */
    public void setLowVersion(final boolean lowVersion) {
        // Likewise exposes the bean property "lowVersion"; the field name keeps its "is" prefix.
        this.isLowVersion = lowVersion;
    }

    /**
     * setUpgrade
     *
     * @param upgrade upgrade
     */
    public void setUpgrade(final boolean upgrade) {
        // The pair isUpgrade/setUpgrade maps to the bean property "upgrade".
        this.isUpgrade = upgrade;
    }

    /**
     * setCheckError
     *
     * @param checkError checkError
     */
    public void setCheckError(final String checkError) {
        this.checkError = checkError;
    }

    /**
     * setNextVersion
     *
     * @param nextVersion nextVersion
     */
    public void setNextVersion(final String nextVersion) {
        this.nextVersion = nextVersion;
    }

    /**
     * setReleaseNote
     *
     * @param releaseNote releaseNote
     */
    public void setReleaseNote(final String releaseNote) {
        this.releaseNote = releaseNote;
    }

    /**
     * setUse
     *
     * @param use use
     */
    public void setUse(final boolean use) {
        this.use = use;
    }

    /**
     * setAutoUpgrade
     *
     * @param autoUpgrade autoUpgrade
     */
    public void setAutoUpgrade(final boolean autoUpgrade) {
        // Stored as given; whether the upgrade is forced is decided by whoever fills this DTO.
        this.autoUpgrade = autoUpgrade;
    }

    /**
     * Null until setUpgradeTipTitle is called.
     */
    public String getUpgradeTipTitle() {
        return upgradeTipTitle;
    }

    public void setUpgradeTipTitle(final String upgradeTipTitle) {
        this.upgradeTipTitle = upgradeTipTitle;
    }

    /**
     * Plain int with no range check: zero until set, and a negative value is kept as given.
     */
    public int getUpgradeTipWidth() {
        return upgradeTipWidth;
    }

    public void setUpgradeTipWidth(final int upgradeTipWidth) {
        this.upgradeTipWidth = upgradeTipWidth;
    }

    /**
     * Same rules as the width: zero by default, any int accepted.
     */
    public int getUpgradeTipHeight() {
        return upgradeTipHeight;
    }

    public void setUpgradeTipHeight(final int upgradeTipHeight) {
        this.upgradeTipHeight = upgradeTipHeight;
    }
}
