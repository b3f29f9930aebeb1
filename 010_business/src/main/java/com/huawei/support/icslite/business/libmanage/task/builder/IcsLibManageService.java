package com.huawei.support.icslite.business.libmanage.task.builder;

import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;

import java.io.File;
import java.util.Map;

/**
 * Operations on ICS libraries. The handler collects version-relation doc ids in
 * checkUpdateVersionrelation and applies them all at once in updateVersionrelation.
 */
public interface IcsLibManageService {
    /**
     * 库地址初步验证
     *
     * @param ics IcsContentDo
     */
    void checkOldIcs(IcsContentDo ics);

    /**
     * setIcsIndexProgress
     * @param icsContentDo icsContentDo
     * @param icsIndexProgressMap icsIndexProgressMap
     */
    void setIcsIndexProgress(IcsContentDo icsContentDo, Map<String,String> icsIndexProgressMap);

    /**
     * 检查更新版本关系
     * @param ics IcsContentDo
     */
    void checkUpdateVersionrelation(IcsContentDo ics);

    /**
     * 更新versionrelation
     */
    void updateVersionrelation();

    /**
     * add Ics
     * @param file File
     */
    void addAndCheckIcs(File file);

    /**
     * 双击添加ICS
     * @param file File
     */
    void doubleClickAddIcs(File file);

    /**
     * getIcsPool
     * @return Map<String, IcsContentDo>
     */
    Map<String, IcsContentDo> getIcsPool();
}
