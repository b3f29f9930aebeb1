/*
 * Finds older library documents that newer local copies make redundant, and reports them grouped
 * by a filter key. It loads the local HWICS and HDX documents, groups each platform's documents
 * with its local filter, and keeps only groups that hold more than one document. A shared static
 * flag records whether any such group exists: each list computation clears it, and the scheduled
 * check sets it again when groups are found and the reminder is not switched off. The reminder
 * switch itself lives in the config service, and deletion goes to the Spring libManageService
 * bean.
 */
package com.huawei.support.icslite.business.upgradelib.service.impl;

import com.huawei.support.icscbb.hwics.common.navi.util.SpringContextUtil;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.libmanage.service.LibManageService;
import com.huawei.support.icslite.business.upgradelib.constant.EarlierLibConstants;
import com.huawei.support.icslite.business.upgradelib.entity.convertors.EarlierDocInfoConvert;
import com.huawei.support.icslite.business.upgradelib.entity.convertors.UpgradeCompareConverter;
import com.huawei.support.icslite.business.upgradelib.entity.dto.UpgradeDocInfoDto;
import com.huawei.support.icslite.business.upgradelib.entity.vo.EarlierDocInfoVo;
import com.huawei.support.icslite.business.upgradelib.service.EarlierLibBusiness;
import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;
import com.huawei.support.icslite.business.upgradelibcommon.enums.HdxAutoUpdate;
import com.huawei.support.icslite.business.upgradelibcommon.libfilter.localfilter.LocalHdxLibFilter;
import com.huawei.support.icslite.business.upgradelibcommon.libfilter.localfilter.LocalIcsLibFilter;
import com.huawei.support.icslite.business.upgradelibcommon.util.VersionUtils;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MapUtils;

/**
 * 老版本库文档业务
 *
 */
public class EarlierLibBusinessHandler implements EarlierLibBusiness {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(EarlierLibBusinessHandler.class);

    /**
     * Both filters are shared by every caller through static fields, so they are used from the
     * scheduled path and from request paths alike.
     */
    private static final LocalHdxLibFilter LOCAL_HDX_LIB_FILTER = new LocalHdxLibFilter();

    private static final LocalIcsLibFilter LOCAL_ICS_LIB_FILTER = new LocalIcsLibFilter();

    /**
     * Shared by all callers; earlierLibList clears it and only scheduleUpdateEarlierExist sets it
     * back to true.
     */
    private static final AtomicBoolean EXIST_EARLIER_VERSION_LIB = new AtomicBoolean(Boolean.FALSE);

    /**
     * Holder idiom: the instance is built when the holder class is first loaded, and JVM class
     * initialisation makes that happen once across threads.
     */
    public static EarlierLibBusinessHandler getInstance() {
        return EarlierLibBusinessHandlerHolder.INSTANCE;
    }

    @Override
    public boolean existEarlierVersionLib() {
        return EXIST_EARLIER_VERSION_LIB.get();
    }

    /**
     * 更新老版本集合是否存在标记
     */
    public void scheduleUpdateEarlierExist() {
        CodeCCUtils.INSTANCE.infoLog(LOG, "schedule start updateEarlierExist");

        // When the stored reminder equals REMINDER_USED, the check is skipped and the flag is left
        // untouched; a missing key falls back to REMINDER_UNUSED.
        if (StringUtils.equals(EarlierLibConstants.REMINDER_USED, ConfigServiceHandler.getInstance()
            .getOrSetDefault(EarlierLibConstants.REMINDER_KEY, EarlierLibConstants.REMINDER_UNUSED))) {
            return;
        }

        // This call clears the flag first, so an empty result leaves the flag false.
        Map<String, List<EarlierDocInfoVo>> earlierDocMap = earlierLibList();
        if (MapUtils.isEmpty(earlierDocMap)) {
            return;
        }

        // Because earlierLibList has just cleared the flag, the swap normally succeeds; it fails
        // only if another thread set the flag in between, which is logged as a warning.
        if (!EXIST_EARLIER_VERSION_LIB.compareAndSet(Boolean.FALSE, Boolean.TRUE)) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "Schedule can not update earlier status,status is true");
        }

    }

    /**
     * 返回老版本文档集合
     *
     * @return 使用earlierDocInfoConvert entity
     */
    @Override
    public Map<String, List<EarlierDocInfoVo>> earlierLibList() {
        // 老库文档计算前清除标记
        EXIST_EARLIER_VERSION_LIB.set(Boolean.FALSE);

        // HWICS groups go in first and HDX groups are added after, so when both platforms yield
        // the same key, the HDX list replaces the HWICS one.
        Map<String, List<CompareLibDto>> resultMap = new HashMap<>();
        // HWICS老版本文档加载
        addHwicsEarlierDocs(resultMap);
        // HDX老版本文档加载
        addHedexEarlierDocs(resultMap);

        return convertorEarlierDocVo(resultMap);
    }

    /**
     * 转换返回视图实体
     *
     * @param resultMap 本地库文档
     * @return Map
     */
    private Map<String, List<EarlierDocInfoVo>> convertorEarlierDocVo(Map<String, List<CompareLibDto>> resultMap) {
        Map<String, List<EarlierDocInfoVo>> earlierDocMap = new HashMap<>();
        resultMap.forEach((key, value) -> {
            List<EarlierDocInfoVo> earlierDocInfoVoList = value.stream().map(EarlierDocInfoConvert.INSTANCE::compareDtoToEarlierVo).collect(Collectors.toList());
            // Groups with one document have no older copy and are dropped. For example, a key
            // mapped to two documents is kept and a key mapped to one is not, so an empty map
            // means nothing redundant was found.
            if (earlierDocInfoVoList.size() > 1) {
                earlierDocMap.put(key, earlierDocInfoVoList);
            }
        });
        return earlierDocMap;
    }

    /**
     * HDX本地库文档加入老版本集合
     *
     * @param resultMap 本地库文档
     */
    private void addHedexEarlierDocs(Map<String, List<CompareLibDto>> resultMap) {
        List<UpgradeDocInfoDto> hdxLocalDocs = UpgradeLibBusinessHandler.getInstance().getContentDoByLibPlatFormType("HDX");
        List<CompareLibDto> compareLibDtos = UpgradeCompareConverter.INSTANCE.convertCompareLibList(hdxLocalDocs);
        // Documents are screened by version rules before grouping, so rejected HDX documents never
        // reach the groups.
        Map<String, List<CompareLibDto>> hdxSequenceMap = LOCAL_HDX_LIB_FILTER.filterLocalHdxDocList(filterHdxMatchVersion(compareLibDtos));
        resultMap.putAll(hdxSequenceMap);
    }

    /**
     * 筛选产品版本及库版本符合规则的HDX文档
     *
     * @param hdxLocalDocs HDX本地库文档
     * @return List<CompareLibDto>
     */
    private List<CompareLibDto> filterHdxMatchVersion(List<CompareLibDto> hdxLocalDocs) {
        // A document passes the first filter if its product version is an RCL or VRC version, or
        // if its auto-update level equals AUTO_UPDATE_ALL. It must then also pass isLibVersion on
        // its library version to be kept.
        return hdxLocalDocs.stream().filter(upgradeDocInfoDto ->
                VersionUtils.isRclVersion(upgradeDocInfoDto.getProductVersion())
                        || VersionUtils.isVrcVersion(upgradeDocInfoDto.getProductVersion())
                        || StringUtils.equals(upgradeDocInfoDto.getAutoUpdateFromMe(), HdxAutoUpdate.AUTO_UPDATE_ALL.getLevel()))
                .filter(upgradeDocInfoDto -> VersionUtils.isLibVersion(upgradeDocInfoDto.getLibVersion()))
                .collect(Collectors.toList());
    }

    /**
     * HWICS本地库文档加入老版本集合
     *
     * @param resultMap 本地库文档
     */
    private void addHwicsEarlierDocs(Map<String, List<CompareLibDto>> resultMap) {
        List<UpgradeDocInfoDto> hwicsLocalDocs = UpgradeLibBusinessHandler.getInstance().getContentDoByLibPlatFormType("HWICS");
        List<CompareLibDto> compareLibDtos = UpgradeCompareConverter.INSTANCE.convertCompareLibList(hwicsLocalDocs);
        // Unlike the HDX path, HWICS documents are grouped without any version pre-filter.
        Map<String, List<CompareLibDto>> icsSequenceMap = LOCAL_ICS_LIB_FILTER.filterLocalIcsDocList(compareLibDtos);
        resultMap.putAll(icsSequenceMap);
    }

    /**
     * 批量删除历史老版本文档
     *
     * @param docIds 旧版本文档
     * @return List<String> ids
     */
    @Override
    public List<String> removeDocList(List<String> docIds) {
        // The bean is looked up by name from the Spring context on each call, and the method
        // returns whatever list delByDocIdList returns.
        LibManageService libManageService = (LibManageService) SpringContextUtil.getBean("libManageService");
        // remove 删除
        return libManageService.delByDocIdList(docIds);
    }

    /**
     * 获取老版本文档提示状态
     *
     * @return String
     */
    @Override
    public String reminderStatus() {
        // Shares its key and default with the scheduled check, so the value returned here decides
        // whether that check runs.
        return ConfigServiceHandler.getInstance().getOrSetDefault(EarlierLibConstants.REMINDER_KEY,
            EarlierLibConstants.REMINDER_UNUSED);
    }

    /**
     * 老版本配置状态保存
     *
     * @param reminderStatus 提示状态
     * @return boolean
     */
    @Override
    public boolean reminderChange(String reminderStatus) {
        // Returns the config service's result, and a stored value equal to REMINDER_USED stops
        // later scheduled checks from setting the flag.
        return ConfigServiceHandler.getInstance().set(EarlierLibConstants.REMINDER_KEY, reminderStatus);
    }

    private static class EarlierLibBusinessHandlerHolder {
        private static final EarlierLibBusinessHandler INSTANCE = new EarlierLibBusinessHandler();
    }
}
