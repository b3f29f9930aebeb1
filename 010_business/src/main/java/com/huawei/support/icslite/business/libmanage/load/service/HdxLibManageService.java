package com.huawei.support.icslite.business.libmanage.load.service;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 加载库实现lite业务抽象service
 */
public interface HdxLibManageService {

    /**
     * 检查已经加载完成的 HDX，并更新加载队列，避免重复加载
     *
     * @param hdx hdx实体类
     */
    void checkOldHdx(HdxContentDo hdx);

    /**
     * 设置HDX进度
     *
     * @param hdxContentDo 实体类
     * @param hdxIndexProgressMap 进度Map
     */
    void setHdxIndexProgress(HdxContentDo hdxContentDo, Map<String, String> hdxIndexProgressMap);

    /**
     * 创建Hdx并检查
     *
     * @param file 路径文件名
     * @return 如果任务队列存在，则直接返回空
     */
    Optional<HdxContentDo> createAndCheckHdx(File file);

    /**
     * 创建Hdx并检查
     *
     * @param file 路径文件名
     * @param hdxContentList hdx内容列表
     */
    void createAndCheckHdx(File file, List<HdxContentDo> hdxContentList);

    /**
     * 获取hdx池
     *
     * @return Map<String, HdxContentDo>
     */
    Map<String, HdxContentDo> getHdxPool();
}
