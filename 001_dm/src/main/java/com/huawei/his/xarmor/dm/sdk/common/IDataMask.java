package com.huawei.his.xarmor.dm.sdk.common;

import com.huawei.his.xarmor.dm.sdk.entity.DataIdentifyEntity;
import com.huawei.his.xarmor.dm.sdk.entity.IdentifyMaskEntity;

import java.util.List;

/**
 * 脱敏接口
 */
public interface IDataMask<R, T> {

    /**
     * 包含敏感信息的集合
     *
     * @param text 待脱敏的内容
     * @return 敏感信息的集合
     */
    List<R> identify(T text);

    /**
     * 获取脱敏后的内容
     *
     * @param text 待脱敏的内容
     * @return 脱敏后的内容
     */
    T doMask(T text);

    /**
     * 取脱敏后的内容，与此同时取到包含敏感信息的集合
     *
     * @param text 待脱敏的内容
     * @return T 脱敏后的内容 List<R> 敏感信息的集合
     */
    default IdentifyMaskEntity<R, T> identifyMask(T text) {
        // Returns null unless an implementation overrides it, so callers must check the result
        // before reading either the masked text or the list.
        return null;
    }

    /**
     * 识别普通文本信息
     *
     * @param text 待识别的内容
     * @param ruleName 规则名
     * @param startIndex 起始位置
     * @param entity 识别结果
     */
    void identifyText(String text, String ruleName, int startIndex, DataIdentifyEntity entity);
}
