package com.huawei.support.icslite.business.libmanage.constant;

/**
 * 库管理常量
 *
 */
public interface LibManageContants {
}
