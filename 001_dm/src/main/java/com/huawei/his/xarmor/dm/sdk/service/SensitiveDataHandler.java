package com.huawei.his.xarmor.dm.sdk.service;

import com.huawei.his.xarmor.dm.sdk.entity.DataIdentifyEntity;
import com.huawei.his.xarmor.dm.sdk.entity.IdentifyMaskEntity;
import com.huawei.his.xarmor.dm.sdk.entity.SensitiveDataStrategy;

/**
 * 敏感数据识别处理链：每个处理者处理完后交给下一个
 */
public abstract class SensitiveDataHandler {
    private SensitiveDataHandler next;

    /**
     * 按顺序把处理者连成链
     *
     * @param first 第一个处理者
     * @param chain 其后的处理者
     * @return 第一个处理者
     */
    public static SensitiveDataHandler link(SensitiveDataHandler first, SensitiveDataHandler... chain) {
        SensitiveDataHandler head = first;
        for (SensitiveDataHandler nextInChain : chain) {
            head.next = nextInChain;
            head = nextInChain;
        }
        return first;
    }

    /**
     * 处理数据
     *
     * @param data 待识别的参数
     * @param list 已识别的列表
     * @return 处理结果
     */
    public abstract IdentifyMaskEntity<DataIdentifyEntity, String> processData(SensitiveDataStrategy data,
            IdentifyMaskEntity<DataIdentifyEntity, String> list);

    /**
     * 交给下一个处理者，没有下一个时返回当前结果
     *
     * @param data 待识别的参数
     * @param list 已识别的列表
     * @return 处理结果
     */
    protected IdentifyMaskEntity<DataIdentifyEntity, String> processNext(SensitiveDataStrategy data,
            IdentifyMaskEntity<DataIdentifyEntity, String> list) {
        if (next == null) {
            return list;
        }
        return next.processData(data, list);
    }
}
