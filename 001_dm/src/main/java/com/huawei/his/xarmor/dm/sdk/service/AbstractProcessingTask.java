/*
 * Base class for processing tasks. Each task holds an id, the strategy data that carries the text,
 * and a shared list of identified entries. Subclasses implement process() to read the data and add
 * to or remove from that list in place.
 */
package com.huawei.his.xarmor.dm.sdk.service;

import com.huawei.his.xarmor.dm.sdk.entity.DataIdentifyEntity;
import com.huawei.his.xarmor.dm.sdk.entity.IdentifyMaskEntity;
import com.huawei.his.xarmor.dm.sdk.entity.SensitiveDataStrategy;
import com.huawei.his.xarmor.dm.sdk.exception.DmSdkException;

/**
 * 抽象类
 *
 */

public abstract class AbstractProcessingTask {
    protected final String id;
    protected final SensitiveDataStrategy data;
    /**
     * Shared with the caller and changed in place, so additions and removals made in process() are
     * visible once it returns.
     */
    protected final IdentifyMaskEntity<DataIdentifyEntity, String> list;

    /**
     * 构造函数
     *
     * @param id   id
     * @param data 策略数据
     * @param list 列表
     */
    public AbstractProcessingTask(
            final String id, final SensitiveDataStrategy data, final IdentifyMaskEntity<DataIdentifyEntity,
            String> list) {
        this.id = id;
        this.data = data;
        this.list = list;
    }

    /**
     * 处理
     *
     * @throws DmSdkException dm sdk exception
     */
    abstract void process() throws DmSdkException;

    public String getId() {
        return id;
    }
}
