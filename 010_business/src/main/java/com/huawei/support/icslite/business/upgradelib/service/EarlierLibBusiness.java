package com.huawei.support.icslite.business.upgradelib.service;

import com.huawei.support.icslite.business.upgradelib.entity.vo.EarlierDocInfoVo;

import java.util.List;
import java.util.Map;

/**
 * EarlierLibBusinessHandler treats reminder status "1" as switching off the scheduled
 * earlier-version check; the default is "0".
 */
public interface EarlierLibBusiness {
    /**
     * 是否存在老版本集合
     *
     * @return boolean
     */
    boolean existEarlierVersionLib();

    /**
     * 老版本集合
     *
     * @return 使用earlierDocInfoConvert entity
     */
    Map<String, List<EarlierDocInfoVo>> earlierLibList();

    /**
     * 删除勾选文档
     *
     * @param docIds 旧版本文档
     * @return List<String>
     */
    List<String> removeDocList(List<String> docIds);

    /**
     * 老版文档计算及提示开关
     *
     * @return String
     */
    String reminderStatus();

    /**
     * 老版本提示状态保存
     *
     * @param reminderStatus 提示状态
     * @return boolean
     */
    boolean reminderChange(String reminderStatus);
}
