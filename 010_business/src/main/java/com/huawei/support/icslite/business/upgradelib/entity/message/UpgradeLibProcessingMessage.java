/*
 * Carries an upgrade's in-progress status (a processing value, two codes and a last-update time),
 * set through the all-args constructor and exposed only through Lombok getters.
 */
package com.huawei.support.icslite.business.upgradelib.entity.message;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 升级 中间状态文件实体
 *
 */
@AllArgsConstructor
@NoArgsConstructor
@Getter
public class UpgradeLibProcessingMessage {
    private int processing;

    private String localDocsUpgradingCode;

    private String code;

    private String lastUpdateTime;
}
