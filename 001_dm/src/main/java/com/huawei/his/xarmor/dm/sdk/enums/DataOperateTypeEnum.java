/*
 * Maps each identification operation type of the sensitive-data feature to the fixed string that
 * getDataOpType returns, for example DATA_OP_TYPE_CODE to "CodeIdentifyType".
 */
package com.huawei.his.xarmor.dm.sdk.enums;

/**
 * 【敏感数据识别】op类型：
 *    1. DataCleanIdentifyType
 *    2. WeakPasswordIdentifyType
 *    3. CodeIdentifyType
 */
public enum DataOperateTypeEnum {
    DATA_OP_TYPE_CLEAN("DataCleanIdentifyType"),
    DATA_OP_TYPE_WEAK_PASSWORD("WeakPasswordIdentifyType"),
    DATA_OP_TYPE_CODE("CodeIdentifyType"),
    ;
    private final String dataOpType;

    DataOperateTypeEnum(String dataOpType) {
        this.dataOpType = dataOpType;
    }


    public String getDataOpType() {
        return dataOpType;
    }
}
