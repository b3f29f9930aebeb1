package com.huawei.support.icscbb.adapter.encryption.constant;

/**
 * 基本常量
 *
 */
public interface EncryptionConstants {

    /**
     * 模块名称
     */
    String MODULE_NAME = "icscbb-adapter";
}
