/*
 * Holds one software upgrade's state: the download source, file name, integrity code and target
 * version, progress and status as strings, the error code, step flags, the two worker threads, and
 * whether to restart at once.
 */
package com.huawei.support.icslite.business.upgrade.dto;

import com.huawei.support.icslite.business.upgrade.thread.SoftUpgradeThread;
import com.huawei.support.icslite.business.upgrade.thread.UpgraderDownloadThread;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SoftUpgradeDto {
    private String softwareDownloadUrl;

    private String softwareFileName;

    private String clientIntegrityCode;

    private String softwareUpgradeVersion;

    private String progressPercent;

    private String upgradeStatus;

    private String errorCode;

    private boolean startDownloadUpgrader;

    private boolean startDownloadSoftware;

    private boolean validateSoftware;

    private UpgraderDownloadThread upgraderDownloadThread;

    private SoftUpgradeThread softUpgradeThread;

    /**
     * 是否立即重启
     */
    private boolean restartNow;
}
