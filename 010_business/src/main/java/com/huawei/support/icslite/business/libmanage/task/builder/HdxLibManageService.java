package com.huawei.support.icslite.business.libmanage.task.builder;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Operations on HDX libraries: checking entries saved from an earlier run, showing index progress,
 * and adding library files to a pool keyed by path.
 */
public interface HdxLibManageService {
    /**
     * 库地址初步验证
     *
     * @param hdx HdxContentDo
     */
    void checkOldHdx(HdxContentDo hdx);

    /**
     * 增加索引状态与进度
     * @param hdxContentDo HdxContentDo
     * @param hdxIndexProgressMap Map
     */
    void setHdxIndexProgress(HdxContentDo hdxContentDo, Map<String,String> hdxIndexProgressMap);

    /**
     * 新增验证HDX库
     * @param f File
     * @param hdx List<HdxContentDo>
     */
    void createAndCheckHdx(File f,List<HdxContentDo> hdx);

    /**
     * getHdxPool
     * @return Map<String, HdxContentDo>
     */
    Map<String, HdxContentDo> getHdxPool();

    /**
     * create And Check Hdx
     * @param f File
     * @return Optional<HdxContentDo>
     */
    Optional<HdxContentDo> createAndCheckHdx(File f);

}
