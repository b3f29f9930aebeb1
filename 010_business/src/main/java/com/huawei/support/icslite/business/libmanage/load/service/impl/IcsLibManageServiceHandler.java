/*
 * Keeps a singleton pool of ICS library records keyed by file path, restored by checkOldIcs or
 * filled by addIcsByPathSetting and doubleClickAddIcs through the injected IcsManageService. An
 * ICS flagged with HDX content ("1") also has that content loaded through the HDX handler's
 * singleton, both on a new load and when an already loaded ICS is requested again.
 * checkUpdateVersionrelation gathers docIds into a shared set that updateVersionrelation later
 * sends in one batch. Both setters must be called before loading, since the services are used
 * without null checks.
 */
package com.huawei.support.icslite.business.libmanage.load.service.impl;

import com.google.common.eventbus.AsyncEventBus;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.eventbus.EventBusUtils;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.pool.BasePool;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.customsort.service.impl.CustomSortBusinessHandler;
import com.huawei.support.icslite.business.doubleclicklib.constant.DoubleClickConstants;
import com.huawei.support.icslite.business.doubleclicklib.entity.message.DoubleClickSceneMessage;
import com.huawei.support.icslite.business.libloadprocess.constant.LibLoadProcessStateCode;
import com.huawei.support.icslite.business.libloadprocess.service.impl.LibLoadProcessServiceHandler;
import com.huawei.support.icslite.business.libmanage.dependency.LibManageDependency;
import com.huawei.support.icslite.business.libmanage.load.service.IcsLibManageService;
import com.huawei.support.icslite.business.libmanage.service.HdxManageService;
import com.huawei.support.icslite.business.libmanage.service.IcsManageService;
import com.huawei.support.icslite.business.libmanage.utils.LibManageProcessUtils;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * 加载库实现lite业务service
 */
public class IcsLibManageServiceHandler extends BasePool<IcsContentDo> implements IcsLibManageService {
    /**
     * 获取日志实例
     */
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsLibManageServiceHandler.class);

    /**
     * versionrelationship表中的docId
     */
    private final Set<String> updateLibSet = Collections.synchronizedSet(new LinkedHashSet<>());

    /**
     * 初始化 EventBus
     */
    private final AsyncEventBus eventBus = EventBusUtils.INSTANCE.getEventBus();

    /**
     * icsManageService
     */
    private IcsManageService icsManageService;

    /**
     * hdxManageService
     */
    private HdxManageService hdxManageService;

    private IcsLibManageServiceHandler() {
    }

    private static class IcsLibManageServiceHandlerHolder {
        private static final IcsLibManageServiceHandler INSTANCE = new IcsLibManageServiceHandler();
    }

    /**
     * 通过单例模式生成doc管理service
     *
     * @return doc管理service
     */
    public static IcsLibManageServiceHandler getInstance() {
        // Holder idiom: the instance is created once, on the first call, with no explicit locking.
        return IcsLibManageServiceHandlerHolder.INSTANCE;
    }

    /**
     * 设置icsManageService
     *
     * @param icsManageService ics管理service
     */
    public void setIcsManageService(IcsManageService icsManageService) {
        this.icsManageService = icsManageService;
    }

    /**
     * 设置hdxManageService
     *
     * @param hdxManageService hdx管理service
     */
    public void setHdxManageService(HdxManageService hdxManageService) {
        this.hdxManageService = hdxManageService;
    }

    protected void createPool(String key) {
    }

    @Override
    public void checkOldIcs(IcsContentDo ics) {
        // Set first so a record kept for a missing file counts as already loaded in isLoaded.
        ics.setState("Task queue");
        File file = FileUtils.getFile(ics.getPath());
        // 找不到文件时仍将Ics库数据放入池中
        if (!file.isFile()) {
            super.addPool(ics.getPath(), ics);
            return;
        }
        // Branches run in order: an already pooled path or a record not in use deletes the stored
        // object, a matching modification time keeps the record, and any other time deletes it.
        // E.g. saved 1000 and 1000 on disk keeps it and checks the HDX flag.
        if (super.objectMap.containsKey(ics.getPath())) {
            icsManageService.delIcsObject(ics.getDocId());
        } else if (!ics.isbUse()) {
            icsManageService.delIcsObject(ics.getDocId());
        } else if (file.lastModified() == ics.getLastModified()) {
            super.addPool(ics.getPath(), ics);
            ics.setbUse(true);
            // A failed HDX flag update is only logged; the record stays pooled.
            if (!setHdx(ics)) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "{0} : setHdx fail", ics.getPath());
            }
        } else {
            icsManageService.delIcsObject(ics.getDocId());
        }
    }

    @Override
    public void setIcsIndexProgress(IcsContentDo icsContentDo, Map<String, String> icsIndexProgressMap) {
        // Only in-use records get a progress; a blank or missing value becomes "0", so "80" gives
        // "80%" and null gives "0%".
        if (icsContentDo.isbUse()) {
            String indexProgress = icsIndexProgressMap.get(icsContentDo.getDocId());
            indexProgress = StringUtils.defaultIfBlank(indexProgress, "0");
            // 将构建索引进度放入实体对象中
            icsContentDo.setIndexProgress(indexProgress + "%");
        }
    }

    /**
     * 找出versionrelationship表中新增的数据，并将其中docId数据放入updateLibSet集合中
     *
     * @param ics ics实体类
     */
    @Override
    public void checkUpdateVersionrelation(IcsContentDo ics) {
        // 获取新增的数据 ---》updateLibSet
        updateLibSet.addAll(
            icsManageService.getDocIdFromVersionrelation(ics.getProjectid(), ics.getProductV(), ics.getLang()));
        // Runs after addAll, so the set passed here already holds the docIds from the first
        // lookup.
        icsManageService.getDocIdFromVersionrelation(ics.getDocId(), updateLibSet);
    }

    @Override
    public void updateVersionrelation() {
        // Sends all doc IDs gathered since the last call, in insertion order and without
        // duplicates, then removes them so each batch is sent once; ids queued meanwhile stay for
        // the next call.
        Set<String> snapshot;
        // A synchronized set must be locked by hand while it is copied, since copying iterates it.
        synchronized (updateLibSet) {
            snapshot = new LinkedHashSet<>(updateLibSet);
        }
        icsManageService.updateVersionrelation(snapshot);
        // Removal comes after the send, so if updateVersionrelation throws, the batch stays queued
        // for the next call.
        updateLibSet.removeAll(snapshot);
    }

    @Override
    public void addIcsByPathSetting(File file) {
        addIcs(file, false);
    }

    @Override
    public void doubleClickAddIcs(File file) {
        // Double-click load: a repeat request for a loaded library also posts the
        // compliant-library message.
        addIcs(file, true);
    }

    @Override
    public Map<String, IcsContentDo> getIcsPool() {
        // Returns the pool's own map, so callers see later changes.
        return super.objectMap;
    }

    @Override
    public IcsContentDo delPool(String path) {
        return super.delPool(path);
    }

    /**
     * 创建ics对象并校验
     *
     * @param file Ics文件对象
     * @param isDoubleClick 是否为双击加载
     */
    private void addIcs(File file, boolean isDoubleClick) {
        // The canonical path is the pool key, so two spellings of the same file share one record.
        String filePathStr = IcsFileUtils.getCanonicalPath(file);
        // 判断库是否已经加载过
        if (isLoaded(isDoubleClick, super.getPool(filePathStr))) {
            // A repeat request only records LIB_DUPLICATE_CODE as the process state for this path;
            // no new object is created.
            LibManageProcessUtils.updateProcessState(filePathStr, LibLoadProcessStateCode.LIB_DUPLICATE_CODE);
            return;
        }

        // 将库加载的状态设置为加载中（1）
        LibLoadProcessServiceHandler.getInstance().getLibManageProcessCache(filePathStr).setLibManageStatus(
                LibLoadProcessStateCode.LIB_MANAGE_LOADING_CODE);

        // 根据加载方式绑定ICS
        Optional<IcsContentDo> icsContentDoOpt = isDoubleClick
                ? icsManageService.addDoubleClickIcs(file)
                : icsManageService.addIcs(file);
        if (icsContentDoOpt.isPresent()) {
            // 库加载成功的处理逻辑
            loadLibSuccessHandler(isDoubleClick, filePathStr, icsContentDoOpt.get());
        } else {
            // 库加载失败的处理逻辑
            loadLibErrorHandler(file, filePathStr, isDoubleClick);
        }
    }

    /**
     * Takes the pooled record, which may be null; only the states "Task queue", "NewLoaded" and
     * "Loaded" count as loaded, so a "Load error" placeholder lets the load run again.
     */
    private boolean isLoaded(boolean isDoubleClick, IcsContentDo ics) {
        if (ics != null && StringUtils.equalsAny(ics.getState(), "Task queue", "NewLoaded", "Loaded")) {
            // 库已经加载过，且在缓存中，故直接更新库的加载状态
            ics.setState("Loaded");
            // Only a double-click request posts the compliant-library message and records the path
            // and docId in the shared double-click pool.
            if (isDoubleClick) {
                eventBus.post(new DoubleClickSceneMessage(DoubleClickConstants.COMPLIANT_LIB_CODE, ics.getPath()));
                IcsCommonServiceHandler.getInstance().setDoubleClickLibPathPool(ics.getPath(), ics.getDocId());
            }

            // 加载带 HDX 的 Ics，多次打开时无法对其中HDX子文件进行检查，需单独处理
            if (StringUtils.equals("1", ics.getHdx())) {
                // Runs the HDX check again for an ICS with HDX content; the HDX handler itself
                // stops early when the HDX record for this path is already queued or loaded.
                checkHdxLoadedWhenInIcs(ics);
            }
            return true;
        }
        return false;
    }

    // 库加载成功的情况处理逻辑
    private void loadLibSuccessHandler(boolean isDoubleClick, String filePathStr, IcsContentDo icsContentDo) {
        icsContentDo.setState("NewLoaded");
        // Keeps a progress the service already set and falls back to "0%" only when it is blank.
        icsContentDo.setIndexProgress(StringUtils.defaultIfBlank(icsContentDo.getIndexProgress(), "0%"));
        // Queues this library's related docIds for the next updateVersionrelation batch.
        checkUpdateVersionrelation(icsContentDo);
        super.addPool(filePathStr, icsContentDo);
        CustomSortBusinessHandler.getInstance()
                .addLibData(icsContentDo, icsContentDo.getType(),
                        LibManageDependency.getInstance().getOldDocId(icsContentDo.getPath()));

        // Ics在线索文件包含 Hdx 时加载 Hdx 库
        if (StringUtils.equals("1", icsContentDo.getHdx())) {
            // HDX content is loaded only for the exact flag value "1".
            loadHdxWhenInIcs(icsContentDo, isDoubleClick);
        }
    }

    private void loadLibErrorHandler(File file, String filePathStr, boolean isDoubleClick) {
        // 库加载失败场景，添加错误日志，并在ICS池中增加对应的库信息
        CodeCCUtils.INSTANCE.errorLog(LOG, "addIcs: add(f) is null, file: {0} ", file.getName());
        // The placeholder's "Load error" state is not one that isLoaded accepts, so a later
        // request for this path tries the load again.
        IcsContentDo icsContentDo = new IcsContentDo();
        icsContentDo.setPath(filePathStr);
        icsContentDo.setState("Load error");
        icsContentDo.setErrMessage("Create object error");
        super.addPool(filePathStr, icsContentDo);
    }

    /**
     * 存在对应HDX时为ICS库设置HDX标记
     *
     * @param ics Ics信息
     * @return 设置成功或无需设置时为true
     */
    private boolean setHdx(IcsContentDo ics) {
        String docId = ics.getDocId();
        // Without an HDX record for this docId nothing needs flagging, so the result is true;
        // otherwise the flag update's own result is returned.
        if (Objects.nonNull(hdxManageService.getHdx(docId))) {
            return icsManageService.setIcsLibHdx(docId, "1");
        }
        return true;
    }

    /**
     * 加载带 Hdx 的 Ics，多次打开时无法对其中 Hdx 子文件进行检查，需单独处理
     *
     * @param ics Ics信息
     */
    private void checkHdxLoadedWhenInIcs(IcsContentDo ics) {
        String icsLibPath = ics.getPath();
        // A blank path cannot be opened as a file, so it is logged and skipped.
        if (StringUtils.isBlank(icsLibPath)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "{0} : loadHdxWhenInIcs but lib path is blank.", ics.getProductName());
            return;
        }

        // Always uses the path-setting variant with no list, whichever way the ICS was opened; the
        // HDX record is keyed by the same canonical ICS file path.
        HdxLibManageServiceHandler.getInstance().createAndCheckHdx(FileUtils.getFile(icsLibPath), null, false);
    }

    /**
     * ICS在线索文件包含Hdx时加载Hdx库
     *
     * @param icsContentDo Ics信息
     * @param isDoubleClick 是否为双击加载
     */
    private void loadHdxWhenInIcs(IcsContentDo icsContentDo, boolean isDoubleClick) {
        String icsLibPath = icsContentDo.getPath();
        if (StringUtils.isBlank(icsLibPath)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "{0} : loadHdxWhenInIcs but lib path is blank.",
                    icsContentDo.getProductName());
            return;
        }

        File file = FileUtils.getFile(icsLibPath);
        // Passes the load mode through; an empty result, whether already loaded or failed, skips
        // updateHdx.
        Optional<HdxContentDo> hdx = HdxLibManageServiceHandler.getInstance().createAndCheckHdx(file, null,
                isDoubleClick);
        if (hdx.isPresent()) {
            Set<String> docIdSet = new HashSet<>();
            // A new empty docId set is made for each call.
            hdxManageService.updateHdx(hdx.get(), docIdSet, isDoubleClick);
        }
    }
}
