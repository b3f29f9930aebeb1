/*
 * Manages the lifecycle of "ICS" libraries through one shared handler: it creates their pool
 * tables, loads a lib file, removes a lib, and answers queries against the content pool. Loading
 * starts at addIcs or addDoubleClickIcs and runs through addIcsWhenDifferWayLoad. That method
 * checks the file and resolves duplicates. It then stores metadata, version relations, pid and
 * tree data before the content record, and last runs navigation, indexing and note updates.
 * Removal runs from del or delReturnFail through delIcsLoadedData and delIcsObject, which clear
 * the pools, caches and index for a docId and then refresh related version relations. Double-click
 * loads also post their outcome to the shared async event bus and keep a map from lib path to
 * docId.
 */
package com.huawei.support.icslite.business.libmanage.serviceimpl;

import com.alibaba.fastjson2.JSON;
import com.google.common.eventbus.AsyncEventBus;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.service.impl.IcsContentPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.docnav.constant.IcsDocnavConstants;
import com.huawei.support.icscbb.hwics.common.docnav.dto.IcsDocnavDo;
import com.huawei.support.icscbb.hwics.common.docnav.service.impl.IcsDocnavPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.icspid.service.impl.IcsPidPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.service.impl.IcsVersionRelationPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.meta.dto.IcsMetaNameDo;
import com.huawei.support.icscbb.hwics.common.meta.dto.IcsMetaValueDo;
import com.huawei.support.icscbb.hwics.common.meta.service.impl.IcsMetaNamePoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.meta.service.impl.IcsMetaValuePoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.eventbus.EventBusUtils;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.pool.ZipFilePool;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.docnav.serviceimpl.IcsDocnavBusinessServiceHandler;
import com.huawei.support.icslite.business.docnote.constant.DocNoteConstants;
import com.huawei.support.icslite.business.doubleclicklib.constant.DoubleClickConstants;
import com.huawei.support.icslite.business.doubleclicklib.entity.message.DoubleClickSceneMessage;
import com.huawei.support.icslite.business.ics.content.dto.IcsContentDto;
import com.huawei.support.icslite.business.ics.content.dto.mapper.IcsContentDtoConverter;
import com.huawei.support.icslite.business.libcompare.service.impl.LibCompareBusinessHandler;
import com.huawei.support.icslite.business.libloadprocess.constant.LibLoadProcessConstants;
import com.huawei.support.icslite.business.libloadprocess.constant.LibLoadProcessStateCode;
import com.huawei.support.icslite.business.libloadprocess.dto.LibLoadProcessDto;
import com.huawei.support.icslite.business.libloadprocess.utils.LibLoadProcessUtils;
import com.huawei.support.icslite.business.libmanage.constant.LibManageContants;
import com.huawei.support.icslite.business.libmanage.dependency.LibManageDependency;
import com.huawei.support.icslite.business.libmanage.dto.LibResponseDto;
import com.huawei.support.icslite.business.libmanage.mapper.LibResponseConverter;
import com.huawei.support.icslite.business.libmanage.service.IcsManageService;
import com.huawei.support.icslite.business.libmanage.utils.LibManageProcessUtils;
import com.huawei.support.icslite.business.preferences.serviceimpl.DocumentSettingServiceHandler;
import com.huawei.support.icslite.business.search.serviceimpl.IcsSearchSuggestBusinessHandler;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.docnote.dto.DocNoteDo;
import com.huawei.support.icslite.docnote.service.impl.DocNoteServiceHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.BooleanUtils;

/**
 * ics管理类
 **/
public class IcsManageServiceHandler implements IcsManageService, IcsDocnavConstants, LibManageContants {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsManageServiceHandler.class);

    /**
     * Resource type tag passed with the docId when delIcsObject removes the lib's resource
     * directory.
     */
    private static final String RESOURCE_TYPE_ICS = "ics";

    /**
     * Taken once when the singleton is built. Messages posted here go through an AsyncEventBus, so
     * they are dispatched on its executor and the posting thread does not run the subscribers.
     */
    private final AsyncEventBus eventBus = EventBusUtils.INSTANCE.getEventBus();

    /**
     * Private, so the only instance is the one held by IcsManageServiceHandlerHolder.
     */
    private IcsManageServiceHandler() {
    }

    /**
     * 获取IcsManageService实例
     *
     * @return IcsManageService实例
     */
    public static IcsManageServiceHandler getInstance() {
        // The holder class is initialized on the first call, and JVM class initialization builds
        // INSTANCE exactly once, even when several threads make that first call at the same time.
        return IcsManageServiceHandlerHolder.INSTANCE;
    }

    /**
     * 创建Ics数据与相关数据的Pool
     */
    @Override
    public void createTb() {
        // Creates the content table first, then the meta-name, meta-value, pid, tree and
        // version-relation tables. addOtherData fills these per lib and delIcsObject clears them
        // per docId.
        IcsContentPoolServiceHandler.getInstance().createTb();      /* 创建ics库数据表 */
        IcsMetaNamePoolServiceHandler.getInstance().createTb();     /* 创建meta名称表 */
        IcsMetaValuePoolServiceHandler.getInstance().createTb();    /* 创建meta值表 */
        IcsPidPoolServiceHandler.getInstance().createTb();        /* 创建pid表 */
        IcsDocnavPoolServiceHandler.getInstance().createTb();       /* 创建tree表 */
        IcsVersionRelationPoolServiceHandler.getInstance().createTb(); /* 创建版本关系表 */
    }

    /**
     * 单击Icslib中加载
     *
     * @param file Icslib文件对象
     * @return 正确返回Ics对象, 有错误返回空Optional
     */
    @Override
    public synchronized Optional<IcsContentDo> addIcs(File file) {
        // Single-click load: failures are recorded only in the process cache and the log, and
        // nothing is posted to the event bus.
        return addIcsWhenDifferWayLoad(file, false);
    }

    /**
     * 双击加载脚本时处理逻辑
     *
     * @param file 当前加载的ics文件
     * @return IcsContentDo对象或空对象
     */
    @Override
    public synchronized Optional<IcsContentDo> addDoubleClickIcs(File file) {
        // Double-click load: outcomes are also posted to the event bus. An earlier lib with the
        // same issue date and libV is cancelled so that this file can take its place.
        return addIcsWhenDifferWayLoad(file, true);
    }

    /**
     * Returns the parsed lib only when it was newly stored; invalid, duplicate and failed loads
     * all give an empty Optional after an error state is recorded for the path. Double-click
     * example: if the pool holds a lib with the same projectid and lang and an equal issue date
     * and libV, its path goes to preprocess, isLoaded becomes false and loading continues. If
     * findIcs matched but no such lib exists, the file is a duplicate.
     */
    private synchronized Optional<IcsContentDo> addIcsWhenDifferWayLoad(File f, boolean isDoubleClick) {
        // 添加内容
        IcsContentDo icsContent = IcsContentPoolServiceHandler.getInstance().create(f);
        // The canonical file path is used only to report an invalid file, because no parsed path
        // exists yet at this point.
        String icsFilePath = IcsFileUtils.getCanonicalPath(f);
        String icsFileName = f.getName();

        // 创建内容不合法
        if (!icsContent.isFlag()) {
            // An invalid file is recorded under CONFIG_ERROR_CODE and, for a double-click,
            // reported as non-compliant. Nothing has been written to any pool yet, so no rollback
            // is needed.
            CodeCCUtils.INSTANCE.errorLog(LOG, "addIcsWhenDifferWayLoad : add(f) is null. file: {0}", icsFileName);
            LibManageProcessUtils.addErrorProcessDtoToCache(icsFilePath,
                    LibLoadProcessStateCode.CONFIG_ERROR_CODE, "ICS");
            icsLibNonComplianceHandler(isDoubleClick, icsFilePath);
            return Optional.empty();
        }

        // 内容合法时，为icsPath重新赋值
        icsFilePath = icsContent.getPath();

        // 判断当前添加的库是否已经加载过
        boolean isLoaded = findIcs(icsContent);

        // This stays "" unless an earlier lib with the same issue date and libV is found.
        String libPath = "";
        // 双击加载且当前库已加载过时，取消之前加载的相同发布日期与版本的库
        if (isLoaded && isDoubleClick) {
            // Searches only among libs with the same projectid and lang, and takes the first one
            // whose issue date and libV both equal the new lib's.
            Optional<String> theSameLibPath = IcsContentPoolServiceHandler.getInstance()
                    .getByProjectid(icsContent.getProjectid(), icsContent.getLang())
                    .stream()
                    .filter(icsContentDo -> StringUtils.equals(icsContent.getIssueDate(), icsContentDo.getIssueDate())
                            && StringUtils.equals(icsContent.getLibV(), icsContentDo.getLibV()))
                    .findFirst()
                    .map(IcsContentDo::getPath);
            if (theSameLibPath.isPresent()) {
                libPath = theSameLibPath.get();
                if (isDoubleClick) {
                    // preprocess cancels the earlier lib's load through the strategy found for its
                    // docId; because of that, the new lib is no longer treated as loaded.
                    preprocess(libPath, "ICS");
                    // 同名库被取消加载，当前库加载无需校验。
                    isLoaded = false;
                }
            }
        }

        // 载入库已经存在不需要merge
        if (icsContent.isFlag() && isLoaded) {
            // Reached only when findIcs matched and no lib with the same date and libV was
            // cancelled. A double-click repeat is posted as a compliant lib and its path is mapped
            // to the loaded docId. Both kinds of load record LIB_DUPLICATE_CODE.
            CodeCCUtils.INSTANCE.errorLog(LOG, "The same file is : {0} .", icsFileName);
            icsLibRepeatsHandler(isDoubleClick, icsContent, icsFilePath);
            LibManageProcessUtils.addErrorProcessDtoToCache(icsFilePath,
                    LibLoadProcessStateCode.LIB_DUPLICATE_CODE, "ICS");
            return Optional.empty();
        }

        // Ics库类merge到缓存中
        if (!addIcsLib(f, isDoubleClick, icsContent, isLoaded)) {
            // 双击加载失败的消息已在addIcsLib中发送至事件总线
            return Optional.empty();
        }
        // Reached only after addIcsLib stored the metadata and the content record and ran the
        // follow-up steps.
        return Optional.of(icsContent);
    }

    /**
     * The path parameter receives the path of the file being loaded.
     */
    private void icsLibRepeatsHandler(boolean isDoubleClick, IcsContentDo icsContent, String icsFilePath) {
        // A single-click repeat needs nothing here; the caller records the duplicate state for
        // both kinds of load.
        if (isDoubleClick) {
            addRealIcsDocIdInDoubleClickPool(icsContent);
            eventBus.post(new DoubleClickSceneMessage(DoubleClickConstants.COMPLIANT_LIB_CODE, icsFilePath));
        }
    }

    /**
     * Ics库类merge到缓存中
     *
     * @param icsFile      ics文件
     * @param isDoubleClick 是否是双击加载
     * @param icsContentDo 当前加载的库ics
     * @param isLoaded     是否已加载过
     * @return true: 添加成功或无需添加 false: 添加失败
     */
    private boolean addIcsLib(File icsFile, boolean isDoubleClick, IcsContentDo icsContentDo, boolean isLoaded) {
        // When called from addIcsWhenDifferWayLoad this guard always holds, because invalid and
        // duplicate files return before the call.
        if (!isLoaded && icsContentDo.isFlag()) {
            String icsFilePath = icsContentDo.getPath();
            String docId = icsContentDo.getDocId();
            // 核心数据单独存储
            if (!addOtherData(icsContentDo)) {
                // Metadata, version relation, pid and tree data are written before the content
                // record, so a failure here leaves no content entry. rollBackData still clears the
                // per-docId tables that may have been partly filled.
                LibManageProcessUtils.addErrorProcessDtoToCache(icsFilePath,
                        LibLoadProcessStateCode.CONFIG_MISSING_CODE, "ICS");
                // 核心数据添加失败后，回滚相关数据
                rollBackData(docId, icsFile.getName());
                icsLibNonComplianceHandler(isDoubleClick, icsFilePath);
                return false;
            }
            // If the content record cannot be added, the metadata already stored is removed by the
            // same rollback, so no pool keeps data for a lib that is not listed.
            if (!IcsContentPoolServiceHandler.getInstance().add(icsContentDo)) {
                LibManageProcessUtils.addErrorProcessDtoToCache(icsFilePath,
                        LibLoadProcessStateCode.CONFIG_MISSING_CODE, "ICS");
                // 核心数据添加失败后，回滚相关数据
                rollBackData(docId, icsFile.getName());
                icsLibNonComplianceHandler(isDoubleClick, icsFilePath);
                return false;
            }

            // The path-to-docId mapping for a double-click is set only after both writes succeed,
            // so a failed load leaves no mapping. Single-click loads never add one here.
            if (isDoubleClick) {
                // 单击加载与双击加载时的docid的设置方式不同
                IcsCommonServiceHandler.getInstance().setDoubleClickLibPathPool(icsFilePath, docId);
                CodeCCUtils.INSTANCE.infoLog(LOG, "setDoubleClickLibPathPool  success. name: {0}",
                        docId + "_" + icsContentDo.getLibName());
            }
            // The follow-up steps run only once the lib is fully stored, and each of them is keyed
            // by its docId.
            libLoadedThirdModuleHandler(icsContentDo);

            if (isDoubleClick) {
                CodeCCUtils.INSTANCE.infoLog(LOG,
                        "[content] add ics lib success, double click load, the libPath is {0}, the docId is {1}.",
                        icsFilePath, docId);
            } else {
                CodeCCUtils.INSTANCE.infoLog(LOG, "[content] add ics lib success, the libPath is {0}, the docId is {1}.",
                        icsFilePath, docId);
            }
        }
        // True also covers the no-op case in which the guard above is false.
        return true;
    }

    /**
     * Runs the steps after a successful store in this order: process record, navigation, index,
     * suggest-cache reset, filter HTML pieces, and finally marking the lib's notes as not deleted.
     * Notes are matched by projectid, libV, issue date and lang, not by docId.
     */
    private void libLoadedThirdModuleHandler(IcsContentDo icsContentDo) {
        String docId = icsContentDo.getDocId();
        String icsPath = icsContentDo.getPath();
        // 记录加载过程
        recordIcsProcess(icsContentDo, docId, icsPath);

        // 初始化导航
        LibManageDependency.getInstance().initIcsNavi(icsContentDo);

        // 创建索引
        LibManageDependency.getInstance().createIcsIndex(docId);

        // 清空特性的搜索建议缓存
        IcsSearchSuggestBusinessHandler.getInstance().deleteCachedSuggestWords(docId);

        // 生成过滤界面所需的片段HTML
        LibManageDependency.getInstance().generateIcsFilterHtmlPieces(docId);

        // 更新标记
        DocNoteServiceHandler.getInstance().updateIcsFlag(
                createDocNoteDo(IcsContentDtoConverter.INSTANCE.domainDto(icsContentDo), DocNoteConstants.NOT_DELETED));
    }

    /**
     * Both path arguments are the lib's own path here, read from the same object. The state is set
     * to LIB_MANAGE_LOAD_END_CODE before the success row is written to the database.
     */
    private void recordIcsProcess(IcsContentDo icsContentDo, String docId, String icsPath) {
        LibManageProcessUtils.updateNaviTaskAddTime(icsContentDo.getPath(), docId);
        LibManageProcessUtils.updateProcessState(icsPath, LibLoadProcessStateCode.LIB_MANAGE_LOAD_END_CODE);
        LibManageProcessUtils.addSuccessProcessDtoToDb(icsPath, "ICS");
    }

    /**
     * 若为双击加载且为不合规场景，则处理前端消息，清空双击加载的库路径。
     * @param isDoubleClick - 是否为双击加载
     * @param icsFilePath - 被处理的库路径
     */
    private void icsLibNonComplianceHandler(boolean isDoubleClick, String icsFilePath) {
        // Single-click loads report failures only through the process cache, so nothing is posted
        // for them.
        if (!isDoubleClick) {
            return;
        }

        // 双击加载发送不合规至事件总线中
        eventBus.post(new DoubleClickSceneMessage(DoubleClickConstants.NON_COMPLIANT_ICS_LIB_CODE, icsFilePath));
        // 清空双击加载的库路径
        IcsCommonServiceHandler.getInstance().setDoubleClickLibPath("");
    }

    /**
     * Rolls back a partial load by running the full delete for docId. delIcsObject checks for a
     * missing content record before using it, so this works when only the metadata was stored.
     */
    private void rollBackData(String docId, String fileName) {
        delIcsObject(docId);
        CodeCCUtils.INSTANCE.errorLog(LOG, "addIcsWhenDifferWayLoad: add(f) is null. file: {0}", fileName);
    }

    /**
     * For a double-click on a file that is already loaded, maps the clicked path to the docId of
     * the loaded copy. It skips when the path is already mapped or the pool returns no match. It
     * maps only when the first match has the same projectid, libV and issue date.
     */
    private void addRealIcsDocIdInDoubleClickPool(IcsContentDo ics) {
        if (IcsCommonServiceHandler.getInstance().getDoubleClickLibPathPool().containsKey(ics.getPath())) {
            return;
        }
        List<IcsContentDo> icsList = IcsContentPoolServiceHandler.getInstance()
                .getIcsList(Collections.singletonList(ics));
        if (CollectionUtils.isEmpty(icsList)) {
            return;
        }
        IcsContentDo icsContentDo = icsList.get(0);
        if (isSameIcs(ics, icsContentDo)) {
            IcsCommonServiceHandler.getInstance()
                    .setDoubleClickLibPathPool(ics.getPath(), icsContentDo.getDocId());
            CodeCCUtils.INSTANCE.infoLog(LOG, "setDoubleClickLibPathPool  success. name: {0}",
                    ics.getDocId() + "_" + ics.getLibName());
        }
    }

    /**
     * All three comparisons are evaluated before BooleanUtils.and combines them; the result is
     * true only when all of them match.
     */
    private boolean isSameIcs(IcsContentDo icsContentDoOne, IcsContentDo icsContentDoTwo) {
        return BooleanUtils.and(new boolean[] {
                StringUtils.equals(icsContentDoOne.getProjectid(), icsContentDoTwo.getProjectid()),
                StringUtils.equals(icsContentDoOne.getLibV(), icsContentDoTwo.getLibV()),
                StringUtils.equals(icsContentDoOne.getIssueDate(), icsContentDoTwo.getIssueDate())
        });
    }

    /**
     * 添加其他的Ics数据
     *
     * @param icsContentDo Ics数据对象
     * @return true:数据添加成功, false:添加数据失败
     */
    private boolean addOtherData(IcsContentDo icsContentDo) {
        // The four add calls are arguments in an array initializer, so every one of them runs even
        // if an earlier one fails, and isSuccess is false when any returns false. The tree is
        // built and stored only when all four succeed, and its add result becomes the method's
        // result.
        boolean isSuccess = BooleanUtils.and(new boolean[] {
                IcsMetaNamePoolServiceHandler.getInstance().add(icsContentDo),
                IcsMetaValuePoolServiceHandler.getInstance().add(icsContentDo),
                IcsVersionRelationPoolServiceHandler.getInstance().add(icsContentDo),
                IcsPidPoolServiceHandler.getInstance().add(IcsPidPoolServiceHandler.getInstance().create(icsContentDo))
        });
        if (BooleanUtils.isFalse(isSuccess)) {
            return false;
        }
        List<IcsDocnavDo> icsDocnavList = IcsDocnavPoolServiceHandler.getInstance().create(icsContentDo);
        // Must run before the tree is added, because it rewrites each node's filter list into
        // filterJson.
        docnavDataFromMeta(icsDocnavList);
        return IcsDocnavPoolServiceHandler.getInstance().add(icsDocnavList);
    }

    /**
     * For each tree node, completes every filter map with a name and a value map, stores the list
     * as JSON in filterJson, then empties the list, so the node keeps only the JSON form.
     */
    private void docnavDataFromMeta(List<IcsDocnavDo> icsDocnavList) {
        for (IcsDocnavDo docnav : icsDocnavList) {
            docnavDataFromMeta(docnav);

            // 可扩展部分数据的填写
            docnav.setFilterJson(JSON.toJSONString(docnav.getFilterList()));
            // Cleared after serializing; clearing first would leave filterJson holding an empty
            // JSON array.
            docnav.getFilterList().clear();
        }
    }

    /**
     * 根据当前docId获得目录树过滤条件，并设置到传入的docnav对象中.
     *
     * @param docnav - 目录树对象数据
     */
    private void docnavDataFromMeta(IcsDocnavDo docnav) {
        // Changes the node's filter maps in place and uses the node's own docId for every lookup.
        List<Map<String, String>> filterList = docnav.getFilterList();
        for (Map<String, String> filterMap : filterList) {
            docnavDataFromMeta(filterMap, docnav.getDocId());
        }
    }

    /**
     * 根据docId填充元数据过滤条件。
     *
     * @param filterMap 存储过滤条件的map
     * @param docId 当前库的docId
     */
    private void docnavDataFromMeta(Map<String, String> filterMap, String docId) {
        // Reads three keys of the tree data: metanameid, name and metalist. It writes name when
        // that is absent, and writes metavalueidlist as a JSON object from value id to value text,
        // unless the name lookup fails.
        String metanameId = filterMap.get("metanameid");
        String filterName = filterMap.get("name");
        String metaValueIdlist = filterMap.get("metalist");

        // LinkedHashMap keeps the ids in the order they were listed or returned, so the JSON keeps
        // that order.
        Map<String, String> metaValueMap = new LinkedHashMap<>();

        // A missing name is looked up in the meta-name pool. If that lookup fails too, the map is
        // left without name and without metavalueidlist.
        if (filterName == null) {
            String metaName = getMetaName(docId, metanameId);
            if (metaName == null) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "setTag error. name : null.");
                return;
            }
            filterMap.put("name", metaName);
        }

        // With no explicit id list, every value under the meta name is used; with a list, only the
        // listed ids are looked up.
        if (metaValueIdlist == null) {
            filterFromMetaName(metaValueMap, docId, metanameId);
        } else {
            filterFromMetaValue(metaValueMap, docId, metaValueIdlist);
        }
        filterMap.put("metavalueidlist", JSON.toJSONString(metaValueMap));
    }

    /**
     * Collects all values of the meta name. A null docId or meta name id yields an empty list, so
     * the map stays empty and serializes as {}.
     */
    private void filterFromMetaName(Map<String, String> metaValueMap, String docId, String metanameId) {
        List<IcsMetaValueDo> metaValueList = getMetaValueByMetaNameId(docId, metanameId);
        for (IcsMetaValueDo icsMetaValueDto : metaValueList) {
            metaValueMap.put(icsMetaValueDto.getMetaValueId(), icsMetaValueDto.getMetaValue());
        }
    }

    private void filterFromMetaValue(Map<String, String> metaValueMap, String docId, String metaValueIdlist) {
        // The list is trimmed, then split on semicolons. Example: " 11;12 " gives the ids 11 and
        // 12; if only 11 exists in the pool, the map holds just that entry and 12 is skipped
        // without a log line.
        String[] metaValueIds = metaValueIdlist.trim().split(";");
        for (String metaValueId : metaValueIds) {
            Optional<IcsMetaValueDo> icsMetaValueDtoOpt = getMetaValue(docId, metaValueId);
            if (icsMetaValueDtoOpt.isPresent()) {
                IcsMetaValueDo icsMetaValueDo = icsMetaValueDtoOpt.get();
                metaValueMap.put(
                        icsMetaValueDo.getMetaValueId(),
                        icsMetaValueDo.getMetaValue());
            }
        }
    }

    /**
     * Turns a missing pool value into an empty Optional; null arguments are logged and also give
     * an empty Optional.
     */
    private Optional<IcsMetaValueDo> getMetaValue(String docId, String metaValueId) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "getMetaValue, docId: " + docId + ",metaValueId:" + metaValueId);
        if (docId == null || metaValueId == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "docId or metaValueId is null.");
            return Optional.empty();
        }
        return Optional.ofNullable(IcsMetaValuePoolServiceHandler.getInstance().get(docId, metaValueId));
    }

    /**
     * Returns a new list built by this method, so callers change that list and not the pool's
     * collection.
     */
    private List<IcsMetaValueDo> getMetaValueByMetaNameId(String docId, String metaNameId) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "GetMetaValueByMetaNameId, docId:{0}, metaNameId:{1}", docId, metaNameId);
        List<IcsMetaValueDo> icsMetaValueList = new ArrayList<>();
        if (docId == null || metaNameId == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId or metaNameId is null.");
            return icsMetaValueList;
        }
        icsMetaValueList.addAll(IcsMetaValuePoolServiceHandler.getInstance().getByMetaNameId(docId, metaNameId));
        return icsMetaValueList;
    }

    /**
     * Null when the pool has no meta name for the pair; docnavDataFromMeta uses that null to stop
     * filling the map.
     */
    private String getMetaName(String docId, String metanameId) {
        IcsMetaNameDo icsMetaNameDo = IcsMetaNamePoolServiceHandler.getInstance().get(docId, metanameId);
        return icsMetaNameDo == null ? null : icsMetaNameDo.getMetaName();
    }

    /**
     * 判断加入的库是否已加载过
     *
     * @param ics Ics数据对象
     * @return true:库已经存在, false:不存在
     */
    @Override
    public boolean findIcs(IcsContentDo ics) {
        // The pool decides what counts as a duplicate; the load path adds its own issue-date and
        // libV match only for double-click replacement.
        return IcsContentPoolServiceHandler.getInstance().findIcs(ics);
    }

    /**
     * 通过docId获得文件名
     *
     * @param docId docId
     * @return 文件名
     */
    @Override
    public String getFileName(String docId) {
        // Returns null when the docId is unknown, the lib has no path, or the path is not an
        // existing regular file, so a directory or a file already removed from disk gives null.
        IcsContentDo ics = IcsContentPoolServiceHandler.getInstance().get(docId);
        if (ics == null) {
            CodeCCUtils.INSTANCE.debugLog(LOG, "Ics is null.");
            return null;
        }
        String path = ics.getPath();
        if (path == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "IcsLibPath is null.");
            return null;
        }
        File file = FileUtils.getFile(path);

        if (!file.isFile()) {
            return null;
        }

        return file.getName();
    }

    /**
     * 通过docId删除ics
     *
     * @param docId docId
     * @return true:删除成功, false:删除失败
     */
    @Override
    public synchronized boolean del(String docId) {
        // Success means delReturnFail returned null. That covers an unknown docId and the case
        // where the local file is kept on purpose; only a failed file deletion gives false.
        return delReturnFail(docId) == null;
    }

    /**
     * 删除并返回删除失败的ics
     *
     * @param docId 待删除lib的docId
     * @return 本地文件删除失败时返回对应的IcsContentDto, 否则返回null
     */
    @Override
    public synchronized IcsContentDto delReturnFail(String docId) {
        // Read before the pool entry is removed, because its path is needed later to delete the
        // local file.
        IcsContentDto delIcsLib =
                IcsContentDtoConverter.INSTANCE.domainDto(IcsContentPoolServiceHandler.getInstance().get(docId));
        if (Objects.isNull(delIcsLib)) {
            return null;
        }
        String icsContentPath = delIcsLib.getPath();
        // Read before delIcsLoadedData runs, since that call also removes the lib's load process
        // data through delLibLoadProcessData.
        boolean isLocalLibFileDeleted = LibManageProcessUtils.isLocalLibFileDeleted("ICS", icsContentPath);
        // A library loaded by picking its file (load type "2") leaves the picked files, so the
        // next scan does not load it again.
        if (StringUtils.equals(LibLoadProcessUtils.getLibLoadType("ICS", icsContentPath),
                LibLoadProcessConstants.FILE_PATH_LIB_LOAD_TYPE)) {
            DocumentSettingServiceHandler.getInstance().deleteLibFilesSetting(icsContentPath);
        }
        // When no strategy exists for the docId the flag defaults to true, and the local file is
        // then deleted.
        boolean isContainMultiLibPath = LibManageStrategyEnum.getStrategy(docId).map(
                stragy -> stragy.isContainMultiLibPath(docId)).orElse(true);
        // Pool data, index and caches are removed in every case from here on; only the file on
        // disk depends on the flags below.
        delIcsLoadedData(docId);

        // 不满足删除本地文件的条件时，不删除本地文件，返回null
        if (!isLocalLibFileDeleted && !isContainMultiLibPath) {
            // The file is kept only when both flags are false. Example: isLocalLibFileDeleted
            // false and a strategy reporting false keeps the file; if either flag is true,
            // deletion is attempted.
            return null;
        }

        /* 删除本地文件 */
        boolean isSuccess = IcsFileUtils.delFile(icsContentPath);
        if (isSuccess) {
            OperationLogUtils.INSTANCE.successOperationLog("icslite-business-service", "DELETE",
                    "delIcs success. docId:{0}", docId);
            return null;
        }
        // Only a failed file deletion returns the DTO, so the caller learns which lib still has a
        // file on disk.
        return delIcsLib;
    }

    /**
     * 通过docId删除ics
     *
     * @param docId docId
     * @return 被删除的ics
     */
    @Override
    public IcsContentDto delIcsLoadedData(String docId) {
        // Unlike delIcsObject, this also refreshes the version relations of libs linked to the
        // deleted one. rollBackData calls delIcsObject directly and skips that refresh.
        CodeCCUtils.INSTANCE.debugLog(LOG, "DelIcs, docId: {0}", docId);
        if (docId == null) {
            return null;
        }

        IcsContentDto icsContentDto = delIcsObject(docId);
        if (icsContentDto == null) {
            return null;
        }

        // 依赖指定库的库被删除后，该库之前所依赖的库的版本关系会更新
        updateVersionrelation(icsContentDto);
        return icsContentDto;
    }

    /**
     * 最底层删除数据，将进行对象数据删除相关的动作
     *
     * @param docId 库的docId
     * @return ics
     */
    @Override
    public IcsContentDto delIcsObject(String docId) {
        // Deletes in a fixed order: the index, the data linked to the docId, meta pools, tree,
        // pid, suggest cache, version relations and resource directory, and only then the content
        // record. The per-docId deletes run even when no content exists for docId, so a rollback
        // after a partial load still clears them.
        CodeCCUtils.INSTANCE.debugLog(LOG, "DelIcsObject, docId: {0}", docId);
        /* 参数校验 */
        if (docId == null) {
            return null;
        }
        // 先标记是否删除
        IcsContentDo icsContentDo = IcsContentPoolServiceHandler.getInstance().get(docId);
        if (Objects.nonNull(icsContentDo)) {
            icsContentDo.setLibDeleted(true);
        }
        LibManageDependency.getInstance().deleteIcsIndex(docId);    /* 删除索引 */

        // 删除与Doc关联的所有数据
        LibManageDependency.getInstance().deleteByDocId(docId);
        IcsMetaNamePoolServiceHandler.getInstance().del(docId);     /* 删除metaname */
        IcsMetaValuePoolServiceHandler.getInstance().del(docId);    /* 删除metavalue */
        IcsDocnavPoolServiceHandler.getInstance().del(docId);     /* 删除docnav */
        IcsPidPoolServiceHandler.getInstance().del(docId);        /* 删除pid */
        IcsSearchSuggestBusinessHandler.getInstance().deleteCachedSuggestWords(docId); /* 删除搜索建议缓存 */
        IcsVersionRelationPoolServiceHandler.getInstance().del(docId); /* 删除版本关系 */
        /* 删除资源 */
        LibManageDependency.getInstance().deleteDocResourceDir(docId, RESOURCE_TYPE_ICS);
        // 删除ics
        IcsContentDto icsContentDto = getIcs(docId);
        // Content-level cleanup runs only when a record exists: the pool entry, custom sort data,
        // the cached zip for its path, notes flagged DELETED, load process data and compare tasks.
        if (icsContentDto != null) {
            icsContentDto.setbUse(false);
            /* 删除ics数据本身 */
            IcsContentPoolServiceHandler.getInstance().del(docId);

            /* 删除自定义排序数据 */
            LibManageDependency.getInstance().delCustomSortData(docId);

            // ZipFilePool is addressed by the lib path, so the cached zip is closed by that path
            // rather than by docId.
            String path = icsContentDto.getPath();
            // 关闭并移除zip文件缓存
            ZipFilePool.removeAndClose(path);

            DocNoteServiceHandler.getInstance().updateIcsFlag(createDocNoteDo(icsContentDto, DocNoteConstants.DELETED));

            // 删除库加载过程数据
            LibManageDependency.getInstance().delLibLoadProcessData(docId, "ICS");

            // 删除对比缓存中所有与docId相关的缓存。
            LibCompareBusinessHandler.getInstance().removeTask(docId);
        }

        // Null when docId is null or no content record was found; delIcsLoadedData uses that null
        // to skip the version-relation refresh.
        return icsContentDto;
    }

    /**
     * Notes are matched by projectid, libV, issue date and lang. A blank libV is stored as an
     * empty string so that the key field is never blank.
     */
    private DocNoteDo createDocNoteDo(IcsContentDto icsContentDto, String deleteFlag) {
        return new DocNoteDo()
                .setProjectId(icsContentDto.getProjectid())
                .setLibV(StringUtils.defaultIfBlank(icsContentDto.getLibV(), ""))
                .setIssueDate(icsContentDto.getIssueDate())
                .setLang(icsContentDto.getLang())
                .setDeleteFlag(deleteFlag);
    }

    /**
     * 实体类转换为对外暴露的Ics返回值对象
     *
     * @param docId docId
     * @return icsDto
     */
    @Override
    public IcsContentDto getIcs(String docId) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "GetIcs, docId: {0}", docId);
        // A null docId returns null without asking the pool.
        if (docId != null) {
            return IcsContentDtoConverter.INSTANCE
                    .domainDto(IcsContentPoolServiceHandler.getInstance().get(docId));
        }
        return null;
    }

    /**
     * 获取所有符合条件（根据productName, productVer） 的ics
     *
     * @param productName 产品名称
     * @param productVer  产品版本
     * @return 所有ics
     */
    @Override
    public Collection<LibResponseDto> getAll(String productName, String productVer) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "GetAllIcs, productName:{0}, productVer:{1}", productName, productVer);
        // The pool filters by product name and version; this method only converts the result into
        // response DTOs.
        return LibResponseConverter.INSTANCE.domainIcs(IcsContentPoolServiceHandler.getInstance()
                .getAll(productName, productVer));
    }

    /**
     * 获取所有符合条件（根据productName, productVer）的ics数量
     *
     * @param productName 产品名称
     * @param productVer  产品版本
     * @return ics数量
     */
    @Override
    public int icsSize(String productName, String productVer) {
        // A null argument gives 0 and never reaches the pool.
        if (productName == null || productVer == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "ProductName or productVer is null.");
            return 0;
        }
        return IcsContentPoolServiceHandler.getInstance().icsSize(productName, productVer);
    }

    /**
     * 获取ics老库数量
     *
     * @return ics老库数量
     */
    @Override
    public int icsOldSize() {
        return IcsContentPoolServiceHandler.getInstance().icsOldSize();
    }

    /**
     * 获取所有产品名称和对应的版本
     *
     * @param map Name列表,可在其他模块对此添加关联
     */
    @Override
    public void getAllProduct(Map<String, Set<String>> map) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "GetAllProduct");
        // Fills the caller's map in place. Each lib that is in use and whose load process counts
        // as loaded adds its product version under its product name. LinkedHashSet keeps versions
        // in first-seen order and drops repeats, so two libs of product P version 1 add a single
        // entry.
        List<IcsContentDo> libManageLoadedLibs = IcsContentPoolServiceHandler.getInstance().getAll("", "");
        libManageLoadedLibs.forEach(icsContentDo -> {
            if (!icsContentDo.isbUse()) {
                return;
            }
            if (!LibManageProcessUtils.isLoaded("ICS", icsContentDo.getPath())) {
                return;
            }
            Set<String> productVerSet =
                    map.computeIfAbsent(icsContentDo.getProductName(), productVer -> new LinkedHashSet<>());
            if (productVerSet == null) {
                return;
            }
            productVerSet.add(icsContentDo.getProductV());
        });
    }

    /**
     * 获取所有ICS的DocId
     *
     * @return 所有ICS的DocId
     */
    @Override
    public Set<String> getAllDocId() {
        CodeCCUtils.INSTANCE.debugLog(LOG, "GetAllDocId");
        // Copied into a new HashSet, so changes a caller makes to the result do not reach the
        // pool's collection.
        return new HashSet<>(IcsContentPoolServiceHandler.getInstance().getAllDocId());
    }

    /**
     * 依赖指定库的指定版本新库被加载后，要更新docId对应库的版本关系.
     *
     * @param updateLibSet  需要更新版本关系的docId
     */
    @Override
    public void updateVersionrelation(Set<String> updateLibSet) {
        // For each docId, drops its cached tree, pid and version-relation data, recomputes its
        // main doc pids and removes its compare tasks, then re-indexes the whole set in one batch
        // call.
        CodeCCUtils.INSTANCE.debugLog(LOG, "UpdateVersionRelation");
        if (updateLibSet == null) {
            return;
        }
        // The copy keeps the caller's order and shields the loop from changes to the caller's set;
        // an empty set still reaches batchAddIndex.
        Set<String> libSet = new LinkedHashSet<>(updateLibSet);
        for (String docId : libSet) {
            /* 删除目录树的缓存 */
            IcsDocnavBusinessServiceHandler.getInstance().delTreeAndPidPool(docId);

            /* 删除版本关系的缓存 */
            IcsVersionRelationPoolServiceHandler.getInstance().delVersionRelationPool(docId);

            /* 更新特性所属的文档id */
            LibManageDependency.getInstance().updateMainDocPids(docId);

            // 删除对比缓存中所有与docId相关的缓存。
            LibCompareBusinessHandler.getInstance().removeTask(docId);
        }
        LibManageDependency.getInstance().batchAddIndex(libSet);
    }

    /**
     * 通过docId更新指定ICS库
     *
     * @param ics Ics数据对象
     */
    @Override
    public void updateVersionrelation(IcsContentDto ics) {
        // Collects the main docId of the given lib and every docId with the same projectid,
        // product version and lang, then refreshes them all. A null ics returns before anything is
        // collected.
        CodeCCUtils.INSTANCE.debugLog(LOG, "UpdateVersionRelation");

        // 需要更新版本关系的docId集合
        Set<String> updateLibSet = new LinkedHashSet<>();

        if (ics == null) {
            return;
        }

        // Both lookups add into the same LinkedHashSet, so a docId found by both is refreshed only
        // once.
        getDocIdFromVersionrelation(ics.getDocId(), updateLibSet);

        // 如果有相同产品、版本和语言的库，也需要更新这个库的版本关系
        updateLibSet.addAll(getDocIdFromVersionrelation(ics.getProjectid(), ics.getProductV(), ics.getLang()));

        updateVersionrelation(updateLibSet);
    }

    /**
     * 通过docId从版本关系池中获取main_docid
     * 根据此mainDocId作为目标docId，来更新此docId的版本关系表
     *
     * @param docId        当前库的docId
     * @param updateLibSet 存放当前docId的版本关系的main_docid
     */
    @Override
    public void getDocIdFromVersionrelation(String docId, Set<String> updateLibSet) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "GetDocIdFromVersionRelation");

        if (docId == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "docId is null.");
            return;
        }

        // Only a non-null main docId is added; otherwise the set is left unchanged.
        String mainDocId = IcsVersionRelationPoolServiceHandler.getInstance().getMainDocId(docId);
        if (mainDocId != null) {
            updateLibSet.add(mainDocId);
        }
    }

    /**
     * 通过projectid、产品版本和语言从版本关系池中获取相关库的docId
     *
     * @param projectid      当前库的所属产品
     * @param productversion 当前库的所属版本
     * @param lang           语言
     * @return docId列表
     */
    @Override
    public List<String> getDocIdFromVersionrelation(String projectid, String productversion, String lang) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "GetDocIdFromVersionRelation");
        List<String> docIds = new ArrayList<>();
        // A null argument gives an empty list; in every case the result is a new list that the
        // caller may change.
        if (projectid == null || productversion == null || lang == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Either projectId, productVersion, or lang is empty.");
            return docIds;
        }

        docIds.addAll(IcsVersionRelationPoolServiceHandler.getInstance()
                .getDocIdByProjectidAndVer(projectid, productversion, lang));

        return docIds;
    }

    /**
     * 获取所有ics老库
     *
     * @param start 分页起始位置
     * @param len   分页需要个数
     * @return list
     */
    @Override
    public List<IcsContentDo> getIcsOldAll(int start, int len) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "GetIcsOldAll");
        // Paging values are passed straight to the pool; start and len are not checked here.
        return IcsContentPoolServiceHandler.getInstance().getOldAll(start, len);
    }

    /**
     * 修改老库更新状态
     *
     * @param docId    库的docId
     * @param isUpdate 是否已经更新
     * @return true:更新标志成功
     */
    @Override
    public boolean setUpdate(String docId, boolean isUpdate) {
        // An empty docId is rejected here, before the pool is asked.
        if (StringUtils.isEmpty(docId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId is Empty ");
            return false;
        }
        return IcsContentPoolServiceHandler.getInstance().setUpdate(docId, isUpdate);
    }


    /**
     * 通过路径取得对应的ICS，若ICS未加载，返回null。
     *
     * @param filePath - ICS的文件路径
     * @return 路径对应的ICS
     */
    @Override
    public IcsContentDo getByPath(String filePath) {
        // A null or empty path returns null, the same result as a path that is not loaded.
        if (StringUtils.isEmpty(filePath)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "FilePath isEmpty ");
            return null;
        }
        return IcsContentPoolServiceHandler.getInstance().getByPath(filePath);
    }

    /**
     * 获取未验证的ics
     *
     * @return 未验证的ics
     */
    @Override
    public IcsContentDo getIcsByVerify() {
        // Calls the pool with the fixed verify value "Undefined"; updateVerify and updateAllVerify
        // change the values this lookup is matched against.
        return IcsContentPoolServiceHandler.getInstance().getByVerify("Undefined");
    }

    /**
     * 更新ics的验证结果
     *
     * @param docId        库的docId
     * @param verifyResult 是否验证通过
     */
    @Override
    public void updateVerify(String docId, String verifyResult) {
        IcsContentPoolServiceHandler.getInstance().updateVerify(docId, verifyResult);
    }

    /**
     * 更改所有ics状态
     *
     * @param oldVerify 原验证结果
     * @param newVerify 更新Verify之后的结果
     */
    @Override
    public void updateAllVerify(String oldVerify, String newVerify) {
        IcsContentPoolServiceHandler.getInstance().updateAllVerify(oldVerify, newVerify);
    }

    @Override
    public void initPool() {
        // Initializes only the content pool; the other pools are not touched here.
        IcsContentPoolServiceHandler.getInstance().initPool();
    }

    /**
     * 从Ics相关本地池中获取Ics数据
     *
     * @param docId Ics的DocId
     * @return Ics对象实体
     */
    @Override
    public IcsContentDo getIcsDo(String docId) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "GetHdx, docId: {0}", docId);
        if (docId == null) {
            return null;
        }
        return IcsContentPoolServiceHandler.getInstance().get(docId);
    }

    @Override
    public boolean setIndexProgress(String docId, String indexProgress) {
        // Stores the progress with a percent sign appended, so "45" becomes "45%"; returns false
        // when no lib has the docId.
        IcsContentDo icsContentDo = IcsContentPoolServiceHandler.getInstance().get(docId);
        if (icsContentDo != null) {
            icsContentDo.setIndexProgress(indexProgress + "%");
            return true;
        }
        return false;
    }

    /**
     * 更新当前库hdx字段
     *
     * @param docId docId
     * @param hdx   hdx
     * @return true:取得相应的库, false:无法取得相应的库
     */
    @Override
    public boolean setIcsLibHdx(String docId, String hdx) {
        // The pool reports whether it found the lib; the hdx value is not checked here.
        return IcsContentPoolServiceHandler.getInstance().setProfileHdxProp(docId, hdx);
    }

    @Override
    public synchronized void preprocess(String path, String libType) {
        // For each load process that doubleClickDeleteSameLib passes in, the strategy found by its
        // docId cancels that lib's load; a docId with no strategy is skipped.
        Consumer<LibLoadProcessDto> libLoadProcessConsumer = libLoadProcessDto -> LibManageStrategyEnum
                .getStrategy(libLoadProcessDto.getDocId()).ifPresent(
                    libManageStrategyEnum -> libManageStrategyEnum.cancelLibLoad(libLoadProcessDto.getDocId())
                );
        LibManageProcessUtils.doubleClickDeleteSameLib(path, libType, libLoadProcessConsumer);
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class.
     */
    private static class IcsManageServiceHandlerHolder {
        private static final IcsManageServiceHandler INSTANCE = new IcsManageServiceHandler();
    }
}
