package com.huawei.support.icslite.business.upgradelib.service;

import com.huawei.support.icslite.business.upgradelib.entity.dto.UpgradeDocInfoDto;

import java.util.List;

/**
 * 升级基本业务接口
 *
 */
public interface UpgradeLibBusiness {


    /**
     * 查询缓存文档列表
     *
     * @param libPlatFormType 库平台类型
     * @return List<List<UpgradeDocInfoDto>>
     */
    List<List<UpgradeDocInfoDto>> getUpgradeDocs(String libPlatFormType);

    /**
     * 更新缓存库文档
     *
     * @param libPlatFormType 平台类型
     * @param docId           文档id
     * @param upgradeMark     升级标记
     * @return boolean
     */
    boolean updateUpgradeDocsCache(String libPlatFormType, String docId, boolean upgradeMark);

    /**
     * 获取本地库文档与之前缓存是否有变化
     *
     * @return boolean
     */
    boolean isDifferentWithPreCache();

    /**
     * 降级库处理
     */
    void lowerDocsCancelUpgradeMark();

    /**
     * 删除库已加载缓存
     *
     * @param libPlatFormType 平台类型
     * @return boolean
     */
    boolean delLibLoadedCache(String libPlatFormType);

    /**
     * 初始化加载库的docID
     */
    void initLoadedDocIds();
}
