package com.huawei.his.xarmor.dm.sdk.common.mask;

import com.huawei.his.xarmor.dm.sdk.entity.LineAndIndex;
import com.huawei.his.xarmor.dm.sdk.entity.Token;

/**
 * 处理匹配完成的结果
 */
@FunctionalInterface
public interface IHandleIdentifyResult {

    /**
     * supply
     * 在匹配到token后，处理token
     *
     * @param text text
     * @param index index
     * @param tokenInfo tokenInfo
     * @return LineAndIndex
     */
    public LineAndIndex supply(byte[] text, int index, Token tokenInfo);

}
