package com.huawei.support.icslite.business.upgrade.service;

import com.huawei.support.icslite.business.upgrade.dto.SoftUpgradeDto;
import com.huawei.support.icslite.upgrade.dto.UpgradeInfoDto;

/**
 * UpgradeBusiness
 *
 */
public interface UpgradeBusiness {
    /**
     * check upgrade info.
     *
     * @return UpgradeInfoDto upgrade result
     */
    UpgradeInfoDto checkUpgradeInfo();

    /**
     * get lite current version.
     *
     * @return String
     */
    String getLiteCurrentVersion();

    /**
     * upgrade Process.
     *
     * @param emble emble
     */
    void upgradeProcess(boolean emble);

    /**
     * openUpgrader.
     */
    void openUpgrader();

    /**
     * upgradeInfoSchedule.
     */
    void upgradeInfoSchedule();

    /**
     * upgradeRestart Schedule.
     */
    void upgradeRestartSchedule();

    /**
     * getSoftUpgradeCount.
     *
     * @return int
     */
    int getSoftUpgradeCount();

    /**
     * getSoftErrorCount.
     *
     * @return int
     */
    int getSoftErrorCount();

    /**
     * getCompletedCount.
     *
     * @return int
     */
    int getCompletedCount();

    /**
     * init.
     */
    void init();

    /**
     * getProcess.
     *
     * @return SoftUpgradeDto
     */
    SoftUpgradeDto getProcess();

    /**
     * isUse.
     *
     * @return boolean
     */
    boolean isUse();

    /**
     * countPercent.
     *
     * @param softUpgradeDto softUpgradeDto
     */
    void countPercent(SoftUpgradeDto softUpgradeDto);

    /**
     * errorHandler.
     *
     * @param softUpgradeDto softUpgradeDto
     */
    void errorHandler(SoftUpgradeDto softUpgradeDto);

    /**
     * downloadUpgrader.
     *
     * @param softUpgradeDto softUpgradeDto
     */
    void downloadUpgrader(SoftUpgradeDto softUpgradeDto);

    /**
     * downloadSoftWare.
     *
     * @param softUpgradeDto softUpgradeDto
     */
    void downloadSoftWare(SoftUpgradeDto softUpgradeDto);

    /**
     * upgradeOthersProcess.
     *
     * @param softUpgradeDto softUpgradeDto
     */
    void upgradeOthersProcess(SoftUpgradeDto softUpgradeDto);

    /**
     * getUpgradeMsg.
     *
     * @return String
     */
    String getUpgradeMsg();

    /**
     * resetUpgradeMsg.
     */
    void resetUpgradeMsg();

    /**
     * getLowVersionMsg.
     *
     * @return String
     */
    String getLowVersionMsg();

    /**
     * get upgrade tip title.
     *
     * @return String
     */
    String getUpgradeTipTitle();

    /**
     * reset upgrade tip title.
     */
    void resetUpgradeTipTitle();

    /**
     * resetLowVersionMsg.
     */
    void resetLowVersionMsg();

    /**
     * get upgrade tip width config value.
     *
     * @return int
     */
    int getUpgradeTipWidth();

    /**
     * get upgrade tip height config value.
     *
     * @return int
     */
    int getUpgradeTipHeight();

    /**
     * reset upgrade tip width config value.
     */
    void resetUpgradeTipWidth();

    /**
     * reset upgrade tip height config value.
     */
    void resetUpgradeTipHeight();

    /**
     * is push.
     *
     * @return boolean
     */
    boolean isPush();

    /**
     * updateLowVersionConfig.
     *
     * @param lowVersionMsg lowVersionMsg
     * @return boolean
     */
    boolean updateLowVersionConfig(String lowVersionMsg);

    /**
     * getLongOfflineDays.
     *
     * @return int
     */
    int getLongOfflineDays();

    /**
     * openNetworkCheckUpgrade.
     */
    void openNetworkCheckUpgrade();

    /**
     * collectUserClientInfo.
     */
    void collectUserClientInfo();

    /**
     * isMatchConfigRole.
     *
     * @return boolean
     */
    boolean isMatchConfigRole();

    /**
     * initUpgradeTips.
     *
     * @param tips   tips content.
     * @param isLogo is logo.
     * @param height height.
     * @param weight weight.
     */
    void initUpgradeTips(String tips, String isLogo, int height, int weight);
}
