/*
 * Deprecated request shape for sandbox masking: a template uuid plus a nested Data holding column
 * headers, row arrays and per-column instance path names, with Lombok generating every accessor.
 */
package com.huawei.his.xarmor.dm.sdk.api;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 数据沙箱脱敏入参：脱敏模板uuid和按列组织的数据
 */
@Deprecated
@Getter
@Setter
public class DataMaskParam {
    /**
     * 脱敏模板uuid，为空时使用默认模板
     */
    private String uuid;

    private Data data;

    /**
     * 待脱敏数据：表头、行数据和各列的实例路径名
     */
    @Getter
    @Setter
    public static class Data {
        private List<String> dataHeader;

        private List<Object[]> dataList;

        private List<String> instancePathName;
    }
}
