/*
 * Lists the kinds of sample data, each bound to a lowercase string label that getDataType returns;
 * MULTI_MODALITY is the only label with a hyphen, "multi-modality".
 */
package com.huawei.his.xarmor.dm.sdk.enums;

/**
 * @description: 数据类型枚举
 */
public enum DataTypeEnum {



        /**
         * 样本为纯文本字符串。
         */
        TEXT("text"),
        
        /**
         * 通用格式的文件数据。
         */
        FILE("file"),

        /**
         * 图像类型的样本。
         */
        IMAGE("image"),
        
        /**
         * 音频类型的样本。
         */
        AUDIO("audio"),

        /**
         * 视频类型的样本。
         */
        VIDEO("video"),

        /**
         * 表格类型的样本
         */
        SHEET("sheet"),

        /**
         * 多模态的样本。
         */
        MULTI_MODALITY("multi-modality"),
        
        /**
         * 其他类型的样本。
         */
        OTHER("other");

        /**
         * The label is fixed at construction and differs from the constant name, for example SHEET
         * versus "sheet", so stored or compared values must use this string.
         */
        private final String dataType;

        DataTypeEnum(String dataType) {
                this.dataType = dataType;
        }

        public String getDataType() {
                return dataType;
        }
}
