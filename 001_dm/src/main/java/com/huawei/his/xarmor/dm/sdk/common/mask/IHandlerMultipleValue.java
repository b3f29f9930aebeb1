package com.huawei.his.xarmor.dm.sdk.common.mask;

import com.huawei.his.xarmor.dm.sdk.entity.Token;

import java.util.List;

/**
 * 处理存在多个值的情况
 */
@FunctionalInterface
public interface IHandlerMultipleValue<R> {

    /**
     * supply
     * 当发现符合要求的内存块之后，调用内部类进行具体的数据处理
     *
     * @param text text
     * @param tokenInfo tokenInfo
     * @param firstColonNewLineIndex firstColonNewLineIndex
     * @param variableIdentifyList variableIdentifyList
     * @return R
     */
    public R supply(byte[] text, Token tokenInfo , int firstColonNewLineIndex, List<Token>  variableIdentifyList);

}
