/*
 * Enumerates dataset categories, each holding a string label returned by getDatasetType; labels
 * are lowercase and use hyphens where the constant uses underscores, so PRE_TRAINING yields
 * "pre-training" and ANTI_FORGOTTEN yields "anti-forgotten".
 */
package com.huawei.his.xarmor.dm.sdk.enums;

/**
 * @description: 数据集类型枚举
 */
public enum DatasetTypeEnum {
    /**
     * 原始数据。
     */
    RAW("raw"),

    /**
     * SFT数据。
     */
    SFT("sft"),

    /**
     * 预训练数据。
     */
    PRE_TRAINING("pre-training"),

    /**
     * 防遗忘数据。
     */
    ANTI_FORGOTTEN("anti-forgotten"),

    /**
     * 反馈数据。
     */
    FEEDBACK("feedback"),

    /**
     * 校验数据。
     */
    VALIDATION("validation"),

    /**
     * 其他数据类型。
     */
    OTHER("other");

    private final String datasetType;

    DatasetTypeEnum(String datasetType) {
        this.datasetType = datasetType;
    }

    public String getDatasetType() {
        return datasetType;
    }
}
