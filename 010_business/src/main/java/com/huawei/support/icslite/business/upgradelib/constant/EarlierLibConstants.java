package com.huawei.support.icslite.business.upgradelib.constant;

/**
 *  lite比对库，库提醒是否使用的对应值
 *
 */
public interface EarlierLibConstants {

    /**
     * 提醒字段名
     */
    String REMINDER_KEY = "reminderStatus";

    /**
     * 提醒已使用（无效状态）
     */
    String REMINDER_USED = "1";

    /**
     * 提醒未使用（有效状态）
     */
    String REMINDER_UNUSED = "0";

}
