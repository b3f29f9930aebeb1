/*
 * Keeps one shared pool of ICS library records keyed by file path, using the same Task queue,
 * NewLoaded, Loaded and Load error states as the HDX pool. It also collects the docIds whose
 * version relations must be rewritten. checkOldIcs filters stored records at startup, and
 * addAndCheckIcs and doubleClickAddIcs load files found by a folder scan or a double click. Each
 * newly created library queues related docIds through checkUpdateVersionrelation, and
 * updateVersionrelation later hands the queued ids to the ICS manage service in one batch and
 * removes them.
 */
package com.huawei.support.icslite.business.libmanage.task.builder.impl;

import com.google.common.eventbus.AsyncEventBus;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.navi.util.SpringContextUtil;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.eventbus.EventBusUtils;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.pool.BasePool;
import com.huawei.support.icslite.business.customsort.service.impl.CustomSortBusinessHandler;
import com.huawei.support.icslite.business.doubleclicklib.constant.DoubleClickConstants;
import com.huawei.support.icslite.business.doubleclicklib.entity.message.DoubleClickSceneMessage;
import com.huawei.support.icslite.business.libmanage.dependency.LibManageDependency;
import com.huawei.support.icslite.business.libmanage.service.IcsManageService;
import com.huawei.support.icslite.business.libmanage.task.builder.IcsLibManageService;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class IcsLibManageServiceHandler extends BasePool<IcsContentDo> implements IcsLibManageService{
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsLibManageServiceHandler.class);

    /**
     * DocIds whose version relation must be refreshed. Insertion order is kept, duplicates
     * collapse, and the synchronized wrapper lets additions and the drain in updateVersionrelation
     * run from different threads.
     */
    private final Set<String> updateLibSet = Collections.synchronizedSet(new LinkedHashSet<String>());

    private AsyncEventBus eventBus = EventBusUtils.INSTANCE.getEventBus();

    /**
     * Fetched from the Spring context when the singleton is constructed, so the bean must exist
     * before the first getInstance call.
     */
    private IcsManageService icsManageService = (IcsManageService) SpringContextUtil.getBean("icsManageService");

    private IcsLibManageServiceHandler(){}
    /**
     * IcsLibManageServiceHandlerHolder
     */
    private static class IcsLibManageServiceHandlerHolder {
        /**
         * Built lazily on the first getInstance call; the holder's class initialization yields one
         * instance for all callers.
         */
        private static final IcsLibManageServiceHandler INSTANCE = new IcsLibManageServiceHandler();
    }

    public static IcsLibManageServiceHandler getInstance() {
        return IcsLibManageServiceHandlerHolder.INSTANCE;
    }

    /**
     * Empty hook: records reach the pool only through this class's addPool calls.
     */
    protected void createPool(String key) {
    }

    /**
     * 库地址初步验证
     *
     * @param ics IcsContentDo
     */
    @Override
    public void checkOldIcs(IcsContentDo ics) {
        // Marking every stored record Task queue lets a later load of the same path recognise it
        // and only switch it to Loaded.
        ics.setState("Task queue");
        File file = FileUtils.getFile(ics.getPath());
        // 情况2文件被删除或者重命名或者不存在
        if (!file.isFile()) {
            super.addPool(ics.getPath(), ics);
            return;
        }
        // 情况1同样地址下文件被重复显示
        if (super.objectMap.containsKey(ics.getPath())) {
            // A second stored record for a path that is already pooled is deleted by its own
            // docId, so the first one checked wins.
            icsManageService.delIcsObject(ics.getDocId());
            return;
        }
        // 情况3库未被使用
        if (!ics.isbUse()) {
            icsManageService.delIcsObject(ics.getDocId());
            return;
        }
        // 情况4文件被修改
        if (file.lastModified() == ics.getLastModified()) {
            // Exact timestamp match keeps the record; any difference, earlier or later, falls to
            // the deletion below.
            super.addPool(ics.getPath(), ics);
            ics.setbUse(true);
        } else {
            // With the record deleted, the path is not in the pool, so the next scan of that file
            // creates the library as new.
            icsManageService.delIcsObject(ics.getDocId());
        }
    }

    /**
     * 增加索引状态与进度
     *
     * @param icsContentDo        icsContentDo
     * @param icsIndexProgressMap icsIndexProgressMap
     */
    @Override
    public void setIcsIndexProgress(IcsContentDo icsContentDo, Map<String, String> icsIndexProgressMap) {
        // Only in-use records are updated. A blank or absent entry gives 0%, and 80 gives 80%.
        if (icsContentDo.isbUse()) {
            String indexProgress = icsIndexProgressMap.get(icsContentDo.getDocId());
            indexProgress = StringUtils.defaultIfBlank(indexProgress, "0");
            icsContentDo.setIndexProgress(indexProgress + "%");
        }
    }

    /**
     * 检查更新版本关系
     *
     * @param ics IcsContentDo
     */
    @Override
    public void checkUpdateVersionrelation(IcsContentDo ics) {
        // Queues every docId the service reports for the new library's project, product version
        // and language, then passes the new docId together with the set to a second service call.
        this.updateLibSet.addAll(icsManageService.getDocIdFromVersionrelation(ics.getProjectid(), ics.getProductV(), ics.getLang()));
        icsManageService.getDocIdFromVersionrelation(ics.getDocId(), updateLibSet);
    }

    /**
     * 更新versionrelation
     */
    @Override
    public void updateVersionrelation() {
        Set<String> snapshot;
        synchronized (this.updateLibSet) {
            // The copy is taken under the set's own lock because iterating a synchronized set
            // needs manual locking; the service then works on this stable copy while other threads
            // may keep adding.
            snapshot = new LinkedHashSet<String>(this.updateLibSet);
        }
        icsManageService.updateVersionrelation(snapshot);
        // The applied ids are removed after applying; ids queued meanwhile stay for the next run.
        this.updateLibSet.removeAll(snapshot);
    }

    /**
     * add Ics
     *
     * @param file File
     */
    @Override
    public void addAndCheckIcs(File file) {
        addAndCheckIcsWhenDifferLoad(file, false);
    }

    /**
     * 双击添加ICS
     *
     * @param file File
     */
    @Override
    public void doubleClickAddIcs(File file) {
        addAndCheckIcsWhenDifferLoad(file, true);
    }

    private void addAndCheckIcsWhenDifferLoad(File file, boolean isDoubleClick) {
        // Pool lookup uses the canonical path, so an old record pooled under its stored path
        // matches only if both strings are identical.
        String filePathStr = IcsFileUtils.getCanonicalPath(file);
        IcsContentDo ics = super.getPool(filePathStr);
        // 如果存在亦不添加对象，这个路径不是新的path
        if (ics != null && StringUtils.equalsAny(ics.getState(), "Task queue", "NewLoaded")) {
            // A known path is not created again; it is only moved to Loaded.
            ics.setState("Loaded");
            if (isDoubleClick) {
                // The double-click flow gets no result from this method, so an already known
                // library is reported on the event bus.
                eventBus.post(new DoubleClickSceneMessage(DoubleClickConstants.COMPLIANT_LIB_CODE, ics.getPath()));
            }
            return;
        }
        // Double clicks use a separate creation call on the ICS manage service, while folder loads
        // use addIcs.
        Optional<IcsContentDo> addOptional = isDoubleClick ? icsManageService.addDoubleClickIcs(file) : icsManageService.addIcs(file);
        if (addOptional.isPresent()) {
            IcsContentDo icsContentDo = addOptional.get();
            icsContentDo.setState("NewLoaded");
            icsContentDo.setIndexProgress("0%");
            // Related docIds are queued before the record is pooled; they take effect only when
            // updateVersionrelation runs.
            checkUpdateVersionrelation(icsContentDo);
            super.addPool(filePathStr, icsContentDo);
            // 自定义排序
            CustomSortBusinessHandler.getInstance().addLibData(icsContentDo, icsContentDo.getType(),
                LibManageDependency.getInstance().getOldDocId(icsContentDo.getPath()));
        } else {
            CodeCCUtils.INSTANCE.errorLog(LOG, "addIcs: add(f) is null, file: {0} ", file.getName());
            // On failure, a placeholder with only path, Load error state and message is pooled; no
            // version relation is queued for it.
            IcsContentDo icsContentDo = new IcsContentDo();
            icsContentDo.setPath(filePathStr);
            icsContentDo.setState("Load error");
            icsContentDo.setErrMessage("Create object error");
            super.addPool(filePathStr, icsContentDo);
        }
    }

    /**
     * getIcsPool
     *
     * @return Map<String, IcsContentDo>
     */
    @Override
    public Map<String, IcsContentDo> getIcsPool() {
        // Returns the live pool map, not a copy.
        return super.objectMap;
    }

}
