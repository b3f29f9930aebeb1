/*
 * Schedules, builds and removes search indexes for loaded documentation libraries, keyed by docId.
 * Requests from create, batchAddIndex, recreate and verifyIndex all go through addTaskToList,
 * which adjusts the stored index record under LOCK_OBJECT and then queues an IndexTask with
 * IndexTaskManager. createThreadPoolTask takes a docId and task type, builds an HwIcsLibDo from
 * content, doc-navigation and relation data, and hands it to addTask, which runs either a full
 * build or an incremental update as an IcsIndexHdxFileTask on the inherited executor.
 * indexSubDirIdMap carries a directory suffix from the queuing step to the later
 * createThreadPoolTask call, which removes it. Running tasks are interrupted by posting "index:"
 * plus the docId on the shared eventBus. Startup and scheduled checks compare stored records and
 * on-disk directories against the loaded docIds, then requeue or delete them.
 */
package com.huawei.support.icslite.business.index.serviceimpl;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.google.common.collect.Sets;
import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageAdapter;
import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageInstance;
import com.huawei.support.icscbb.commonsearch.index.entity.HwIcsLibDo;
import com.huawei.support.icscbb.commonsearch.index.entity.HwIcsRelationDo;
import com.huawei.support.icscbb.commonsearch.index.entity.PidDo;
import com.huawei.support.icscbb.commonsearch.index.service.IndexFacade;
import com.huawei.support.icscbb.commonsearch.lucene.index.dto.FieldInfoDto;
import com.huawei.support.icscbb.commonsearch.lucene.search.service.SearchManagerBase;
import com.huawei.support.icscbb.commonsearch.searchdb.dto.IcsIndexDo;
import com.huawei.support.icscbb.commonsearch.searchdb.service.impl.IcsIndexServiceHandler;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.service.impl.IcsContentPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.docnav.dto.IcsDocnavDo;
import com.huawei.support.icscbb.hwics.common.docnav.service.impl.IcsDocnavPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.icspid.dto.IcsPidDo;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.service.impl.IcsVersionRelationPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.navi.util.SpringContextUtil;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.docnav.dto.IcsDocnavTreeDto;
import com.huawei.support.icslite.business.docnav.serviceimpl.IcsDocnavBusinessServiceHandler;
import com.huawei.support.icslite.business.index.common.AbstractIndexService;
import com.huawei.support.icslite.business.index.common.IndexDirUtils;
import com.huawei.support.icslite.business.index.common.UnzipHelper;
import com.huawei.support.icslite.business.index.constant.IcsIndexConstants;
import com.huawei.support.icslite.business.index.service.IcsIndexBusiness;
import com.huawei.support.icslite.business.index.task.IcsIndexDoConverter;
import com.huawei.support.icslite.business.index.task.IcsIndexHdxFileTask;
import com.huawei.support.icslite.business.index.task.manager.IndexTask;
import com.huawei.support.icslite.business.index.task.manager.IndexTaskManager;
import com.huawei.support.icslite.business.index.thread.OriginalIndexUnzipThread;
import com.huawei.support.icslite.business.libloadprocess.dto.IndexProcessDto;
import com.huawei.support.icslite.business.libloadprocess.service.impl.LibLoadProcessServiceHandler;
import com.huawei.support.icslite.business.libloadprocess.utils.LibLoadProcessUtils;
import com.huawei.support.icslite.business.libmanage.service.LibManageService;
import com.huawei.support.icslite.business.search.serviceimpl.GlobalSearchBusinessHandler;
import com.huawei.support.icslite.business.search.serviceimpl.IcsSearchBusinessHandler;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.common.utils.ZipUtils;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.customsort.service.impl.CustomSortServiceHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.SetUtils;
import org.apache.commons.compress.utils.Lists;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * Used as a singleton through the holder class below; eventBus, execute, deleteLocalIndexOfNoUse,
 * isNeedUpdate and isLastestIndex come from AbstractIndexService.
 */
public class IcsIndexBusinessHandler extends AbstractIndexService implements IcsIndexBusiness {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IcsIndexBusinessHandler.class);

    /**
     * Maximum number of docIds passed to one selectByDodIds call when selectIndexProgress pages
     * through all indexed documents.
     */
    private static final int PAGE_SIZE = 200;

    /**
     * Entry path looked for inside a library zip; when the zip contains it, the library carries a
     * prebuilt index that is unzipped instead of built.
     */
    private static final String ICS_RESOURCES_INDEX_PATH = "resources/index";

    /**
     * Prefix of version-specific index directories under a document's index root, followed by a
     * suffix from IndexDirUtils.getIndexDirExt or by the app version.
     */
    private static final String ICS_INDEX_DIR_PREFIX = "index_";

    /**
     * Static monitor that serialises index-record changes in addTaskToList; batchAddIndex holds it
     * for a whole batch and addTaskToList takes it again, which works because synchronized is
     * reentrant.
     */
    private static final Object LOCK_OBJECT = new Object();

    private static final IcsLiteStorageAdapter ICS_LITE_STORAGE_ADAPTER = IcsLiteStorageInstance.getInstance();

    /**
     * Maps docId to the directory suffix chosen when a RECREATE task or a prebuilt-index unzip is
     * queued; createThreadPoolTask removes the entry and uses it as the soft version, so each
     * suffix is consumed once.
     */
    protected Map<String, String> indexSubDirIdMap = new HashMap<>();

    /**
     * Private so that the holder's INSTANCE is the only instance.
     */
    private IcsIndexBusinessHandler() {
    }

    /**
     * The holder class is only initialised on first access, so the instance is created lazily, and
     * class-initialisation rules make that creation thread-safe.
     */
    public static IcsIndexBusinessHandler getInstance() {
        return IcsIndexBusinessHandlerHolder.INSTANCE;
    }

    @Override
    public void createIndexTb() {
        // Delegates table creation to the search-db service; no work is done here.
        IcsIndexServiceHandler.getInstance().createIndexTb();
    }

    @Override
    public boolean create(String docId) {
        // Always returns true, because this only queues a NEW task; if addTaskToList finds no
        // content for the docId it quietly queues nothing.
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "CreateIcsIndex docId:{0}", new Object[] {docId});
        addTaskToList(docId, IcsIndexConstants.ICSINDEX_TASK_TYPE_NEW);
        return Boolean.TRUE;
    }

    @Override
    public void batchAddIndex(Collection<String> docIds) {
        // A null or empty collection is logged and ignored.
        if (CollectionUtils.isEmpty(docIds)) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "BatchAddIndex. docIds is null.");
            return;
        }
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "BatchAddIndex. docIds:{0}", new Object[] {JSON.toJSONString(docIds)});
        // Holding the lock across the loop keeps other addTaskToList callers from interleaving
        // between the documents of one batch.
        synchronized (LOCK_OBJECT) {
            for (String docId : docIds) {
                addTaskToList(docId, IcsIndexConstants.ICSINDEX_TASK_TYPE_INCREMENT);
            }
        }
    }

    @Override
    public boolean createThreadPoolTask(String docId, String taskType) {
        CodeCCUtils.INSTANCE.infoLog(LOGGER,
                "[index]Start thread to create index process task. docId[{0}]-taskType[{1}]",
                new Object[] {docId, taskType});
        // The content pool decides whether there is anything to index at all.
        IcsContentDo icsContentDto = IcsContentPoolServiceHandler.getInstance().get(docId);

        // With no content, or a library marked deleted, the index record is removed and true is
        // returned, so the task is reported as handled without building anything.
        if (icsContentDto == null || icsContentDto.isLibDeleted()) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Not get Lib. will delete index task, docId:{0}.",
                    new Object[] {docId});
            IcsIndexServiceHandler.getInstance().deleteIndex(docId);
            return true;
        }
        // A RECREATE needs the app version, because the rebuilt directories are versioned; without
        // it the method returns false and builds nothing.
        if (StringUtils.equals(taskType, IcsIndexConstants.ICSINDEX_TASK_TYPE_RECREATE)
                && StringUtils.isBlank(IcsCommonServiceHandler.getInstance().getAppVersion())) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Not get app version, can't recreate index, docId:{0}",
                    new Object[] {docId});
            return false;
        }
        // The doc-navigation entries supply three inputs: plain pids, pids with integration ids,
        // and the metadata ids used as topic filters.
        List<IcsDocnavDo> docNaviDtos = IcsDocnavPoolServiceHandler.getInstance().get(docId);
        // The soft version is the suffix stored by addTaskToList or getIndexDo; remove makes it
        // one-shot, and when no entry exists it falls back to "".
        HwIcsLibDo hwIcsLibDo = new HwIcsLibDo()
                .setPids(getPidsFromDocNav(icsContentDto.getDocId(), docNaviDtos))
                .setPisWithIntegrationId(getPidsWithRefFromDocNav(icsContentDto.getDocId(), docNaviDtos))
                .setTaskType(taskType)
                .setFilterMetaIds(getMeteNameIdsOfTopicFilter(docNaviDtos))
                .setRelationLibInfos(getRelationLibInfo(docId))
                .setSoftVersion(StringUtils.defaultIfBlank(indexSubDirIdMap.remove(docId), ""));
        // The index language comes from the "system.lang" setting, while the document's own
        // language is stored separately through setLanguage.
        hwIcsLibDo.setIndexLang(ConfigServiceHandler.getInstance().get("system.lang"))
                .setDocId(icsContentDto.getDocId())
                .setIndexDir(IndexDirUtils.getIcsIndexRootDir(docId))
                .setIssueDate(icsContentDto.getIssueDate())
                .setLanguage(icsContentDto.getLang())
                .setPath(icsContentDto.getPath())
                .setProductName(icsContentDto.getProductName())
                .setProductV(icsContentDto.getProductV())
                .setLibId(icsContentDto.getProjectid())
                .setLibV(icsContentDto.getLibV())
                .setLibName(icsContentDto.getLibName())
                .setIndexConfigDo(getIndexConfigDo());
        // The result is addTask's: false only when an incremental update finds the main index
        // still waiting or being created.
        return addTask(hwIcsLibDo);
    }

    @Override
    public Map<String, String> selectIndexProgress() {
        // Returns docId to progress-rate for every indexed document, or an empty map if there are
        // none.
        List<String> docIds = IcsIndexServiceHandler.getInstance().selectAllIndex();
        if (CollectionUtils.isEmpty(docIds)) {
            return new HashMap<>();
        }
        Map<String, String> indexProgressMap = new HashMap<>();
        int len = PAGE_SIZE;
        int start = 0;
        int size = docIds.size();
        // Example with 450 ids: the loop reads subList(0,200), then start=200 and
        // len=min(400,450)=400, then subList(400,450), then start=450 stops it, giving three
        // queries with no overlap.
        if (size <= PAGE_SIZE) {
            List<IcsIndexDo> icsIndexDos = IcsIndexServiceHandler.getInstance().selectByDodIds(docIds);
            getIndexProgress(icsIndexDos, indexProgressMap);
        } else {
            while (start < size) {
                List<String> subDocIds = docIds.subList(start, len);
                List<IcsIndexDo> icsIndexDos = IcsIndexServiceHandler.getInstance().selectByDodIds(subDocIds);
                getIndexProgress(icsIndexDos, indexProgressMap);
                start = len;
                len = Math.min(start + PAGE_SIZE, size);
            }
        }
        return indexProgressMap;
    }

    @Override
    public void recreate(List<String> docIdLst) {
        // A null or empty list queues nothing.
        if (CollectionUtils.isEmpty(docIdLst)) {
            return;
        }
        // Each docId is queued on its own; addTaskToList takes the lock for each call rather than
        // once for the whole list.
        docIdLst.forEach(docId -> addTaskToList(docId, IcsIndexConstants.ICSINDEX_TASK_TYPE_RECREATE));
    }

    /**
     * Fills the map in place. A blank or "0" rate on a record in FINISH or UPDATING state is
     * reported as the finished progress value; any other rate, even null, is passed through
     * unchanged.
     */
    private void getIndexProgress(List<IcsIndexDo> icsIndexDoList, Map<String, String> indexProgressMap) {
        if (CollectionUtils.isEmpty(icsIndexDoList)) {
            return;
        }
        icsIndexDoList.forEach(icsIndexDo -> {
            String processRate = icsIndexDo.getProcessRate();
            if ((StringUtils.isBlank(processRate) || StringUtils.equals(processRate, "0"))
                    && StringUtils.equalsAny(icsIndexDo.getState(), IcsIndexConstants.INDEX_TASKSTATUS_FINISH,
                    IcsIndexConstants.INDEX_TASKSTATUS_UPDATING)) {
                processRate = IcsIndexConstants.INDEX_FINISHED_PROGRESS;
            }
            indexProgressMap.put(icsIndexDo.getDocId(), processRate);
        });
    }

    /**
     * Resolves each related docId from the version-relation pool to its content record. Ids with
     * no content are logged and skipped, and every entry starts with isIncrement false, which
     * incrementUpdate may later set to true.
     */
    private List<HwIcsRelationDo> getRelationLibInfo(String docId) {
        List<HwIcsRelationDo> hwicsRelationLibInfos = new ArrayList<>();
        List<String> refDocIds = IcsVersionRelationPoolServiceHandler.getInstance().getRelationDocIcList(docId);
        if (CollectionUtils.isEmpty(refDocIds)) {
            return hwicsRelationLibInfos;
        }
        for (String refDocId : refDocIds) {
            IcsContentDo icsContentDo = IcsContentPoolServiceHandler.getInstance().get(refDocId);
            if (icsContentDo == null) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "not get contentDo. id:{0}", new Object[] {docId});
                continue;
            }
            hwicsRelationLibInfos.add(HwIcsRelationDo.builder()
                    .docId(refDocId)
                    .path(icsContentDo.getPath())
                    .isIncrement(false)
                    .productid(icsContentDo.getProductid())
                    .productversionid(icsContentDo.getProductversionid())
                    .projectid(icsContentDo.getProjectid())
                    .build());
        }
        return hwicsRelationLibInfos;
    }

    /**
     * Prepares the stored state for a task and then queues it. NEW rebuilds or creates the main
     * record and its ref rows, RECREATE picks a fresh directory suffix, and any other type needs
     * an existing main record; each early return queues nothing.
     */
    private void addTaskToList(String docId, String taskType) {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "[index]Add index task. docId[{0}]-taskType[{1}]",
                new Object[] {docId, taskType});
        // May be upgraded to RECREATE in the NEW branch; the queued IndexTask always uses this
        // value, not the original taskType.
        String lastTaskType = taskType;
        synchronized (LOCK_OBJECT) {
            if (StringUtils.equals(taskType, IcsIndexConstants.ICSINDEX_TASK_TYPE_NEW)) {
                Optional<IcsIndexDo> indexDoOpt = getIndexDo(docId);
                // Empty only when there is neither a stored record nor content, so unknown
                // documents are dropped here.
                if (!indexDoOpt.isPresent()) {
                    return;
                }
                IcsIndexDo icsIndexDo = indexDoOpt.get();
                // getIndexDo sets an existing record to WAITTING, so UPDATING can only come from
                // the prebuilt-index path; such documents are queued as RECREATE so that the
                // unzipped index is not treated as a new build.
                lastTaskType = StringUtils.equals(icsIndexDo.getState(), IcsIndexConstants.INDEX_TASKSTATUS_UPDATING)
                        ? IcsIndexConstants.ICSINDEX_TASK_TYPE_RECREATE : lastTaskType;
                // getIndexDo deleted any old record, so the main record is re-inserted here,
                // followed by one ref row per related library.
                IcsIndexServiceHandler.getInstance().addIndex(icsIndexDo);
                Set<String> refDocIds = getRelationDocIds(getRelationLibInfo(docId));
                IcsIndexServiceHandler.getInstance().addIndexRef(icsIndexDo, refDocIds);
            } else if (StringUtils.equalsAny(taskType, IcsIndexConstants.ICSINDEX_TASK_TYPE_RECREATE)) {
                // A fresh suffix is recorded for createThreadPoolTask, and any directory already
                // at index_<suffix> is deleted so that the rebuild starts from an empty directory.
                String indexDirExt = IndexDirUtils.getIndexDirExt();
                indexSubDirIdMap.put(docId, indexDirExt);
                String icsIndexRelativeDir = IndexDirUtils.getIcsIndexRootDir(docId) + File.separator
                        + ICS_INDEX_DIR_PREFIX + indexDirExt;
                File file = FileUtils.getFile(icsIndexRelativeDir);
                if (file.exists()) {
                    FileUtils.deleteQuietly(file);
                }
            } else {
                CodeCCUtils.INSTANCE.infoLog(LOGGER,
                        "[index] add index task of increment-create of docId[{0}].", new Object[] {docId});
                // Incremental and other types need the main record, which is looked up as the row
                // whose refDocId equals its own docId.
                IcsIndexDo icsIndexDo = IcsIndexServiceHandler.getInstance().selectRef(docId, docId);
                if (icsIndexDo == null) {
                    CodeCCUtils.INSTANCE.infoLog(LOGGER,
                            "[index] Increment-create but main document is not exits ,main docId[{0}].",
                            new Object[] {docId});
                    return;
                }
            }
        }
        // Queued outside the lock under the "ics" type key, which is the same key that delete uses
        // to remove pending tasks.
        IndexTaskManager.getInstance().add(new IndexTask(docId, 0, 0, "ics", lastTaskType));
    }

    /**
     * With an existing main record, interrupts any running task, marks it WAITTING and deletes the
     * stored rows, leaving the caller to re-add them. Without one, builds a new record from
     * content and returns empty only when content is missing too.
     */
    private Optional<IcsIndexDo> getIndexDo(String docId) {
        IcsIndexDo icsIndexDo = IcsIndexServiceHandler.getInstance().selectRef(docId, docId);
        if (icsIndexDo != null) {
            interrupt(docId);
            icsIndexDo.setState(IcsIndexConstants.INDEX_TASKSTATUS_WAITTING);
            IcsIndexServiceHandler.getInstance().deleteIndex(docId);
            return Optional.of(icsIndexDo);
        }
        IcsContentDo icsContentDto = IcsContentPoolServiceHandler.getInstance().get(docId);
        if (icsContentDto == null) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Not get content. id:{0}", new Object[] {docId});
            return Optional.empty();
        }
        icsIndexDo = IcsIndexDoConverter.INSTANCE.contentDto2do(icsContentDto);
        // The default relative directory uses an empty suffix; the prebuilt-index branch replaces
        // it with the library-level directory.
        icsIndexDo.setIndexDir(IndexDirUtils.getIcsIndexRelativeDir(docId, ""));
        icsIndexDo.setRefDocId(docId);
        // The creation time is derived from the content load time; needReCreate later compares the
        // two through isLastestIndex to spot stale indexes.
        icsIndexDo.setCreateTime(getIndexCreateTime(icsContentDto.getLoadTime()));
        if (ZipUtils.isZipContainFile(icsIndexDo.getPath(), ICS_RESOURCES_INDEX_PATH)) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Unzip default index, docId:{0}", new Object[] {docId});
            icsIndexDo.setState(IcsIndexConstants.INDEX_TASKSTATUS_UPDATING);
            // The load-process status and the library progress are set to finished before the
            // unzip thread has run, so callers see a complete index while extraction still
            // continues asynchronously.
            LibLoadProcessServiceHandler.getInstance().updateIndexStatus(
                    docId, "ICS", IcsIndexConstants.INDEX_TASKSTATUS_FINISH,
                    icsContentDto.getPath());
            pushIcsIndexProgressMessage(docId);
            // 使用lib自带的索引包，索引目录取lib级目录
            icsIndexDo.setIndexDir(IndexDirUtils.getIcsIndexLibRelativeDir(docId));
            // Stores a suffix for the later createThreadPoolTask call, which will pass it on as
            // the soft version.
            indexSubDirIdMap.put(docId, IndexDirUtils.getIndexDirExt());
            OriginalIndexUnzipThread unzipThread = new OriginalIndexUnzipThread(
                    "ICS", icsIndexDo.getPath(), docId);
            // Extraction runs on UnzipHelper's executor, so getIndexDo returns without waiting for
            // it.
            UnzipHelper.execute(unzipThread);
        }
        return Optional.of(icsIndexDo);
    }

    /**
     * Looks up the "libManageService" bean by name and sets the ICS progress for the docId to the
     * finished value.
     */
    private void pushIcsIndexProgressMessage(String docId) {
        LibManageService libManageService = (LibManageService) SpringContextUtil.getBean("libManageService");
        libManageService.setIndexProgress(docId, IcsIndexConstants.INDEX_FINISHED_PROGRESS, "ICS");
        if (StringUtils.startsWith(docId, "ICS")
                && StringUtils.equals("ICS", "HDX")) {
            CustomSortServiceHandler.getInstance().updateIndexProgress(docId, "100%");
        }
    }

    /**
     * Routes the assembled task. NEW and RECREATE go straight to the pool; INCREMENT without a
     * main record is downgraded to NEW; INCREMENT with one removes stale relations and then adds
     * missing ones. A null input or an unknown type returns true and does nothing.
     */
    private boolean addTask(HwIcsLibDo hwicsLibInfo) {
        if (hwicsLibInfo == null) {
            return true;
        }
        boolean isSuccess = true;
        String docId = hwicsLibInfo.getDocId();
        // Looked up before the switch but only the INCREMENT case uses it.
        IcsIndexDo icsIndexDo = IcsIndexServiceHandler.getInstance().selectRef(docId, docId);
        switch (hwicsLibInfo.getTaskType()) {
            case IcsIndexConstants.ICSINDEX_TASK_TYPE_NEW:
            case IcsIndexConstants.ICSINDEX_TASK_TYPE_RECREATE:
                addTaskToPool(hwicsLibInfo);
                break;
            case IcsIndexConstants.ICSINDEX_TASK_TYPE_INCREMENT:
                if (icsIndexDo == null) {
                    hwicsLibInfo.setTaskType(IcsIndexConstants.ICSINDEX_TASK_TYPE_NEW);
                    addTaskToPool(hwicsLibInfo);
                    break;
                }
                // 新增文档关联,对比文档表,需要往主lib添加的信息
                Set<String> refDocIds = getRelationDocIds(hwicsLibInfo.getRelationLibInfos());
                // 删除主lib中不应该存在的关联lib索引
                deleteRef(docId, refDocIds);
                // 主lib中不存在的lib,需要新增索引
                isSuccess = incrementUpdate(hwicsLibInfo, icsIndexDo);
                break;
            default:
                break;
        }
        return isSuccess;
    }

    /**
     * Removes relations the main document no longer has. Example: stored refDocIds {D, R1, R2}
     * with current relations {R1} leaves {R2}; R2's directory and row are deleted, and then
     * documents tagged with R2 are deleted from the remaining indexes of D and R1.
     */
    private void deleteRef(String docId, Set<String> refDocIds) {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "[index]Delete ref lib index. docId[{0}]]",
                new Object[] {docId});
        List<IcsIndexDo> icsIndexDos = IcsIndexServiceHandler.getInstance().selectIndex(docId);
        if (CollectionUtils.isEmpty(icsIndexDos)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]not find index record. docId:" + docId);
            return;
        }
        // curDocIds is captured before any deletion; rows deleted by deleteIndexRef then return
        // null in deleteIndexDoc and are skipped.
        List<String> curDocIds = icsIndexDos.stream().map(IcsIndexDo::getRefDocId).collect(Collectors.toList());
        List<String> retainCurDocIds = curDocIds.stream()
                .filter(item -> !refDocIds.contains(item) && !StringUtils.equals(docId, item))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(retainCurDocIds)) {
            return;
        }
        for (String retainDocId : retainCurDocIds) {
            deleteIndexRef(docId, retainDocId);
            deleteIndexDoc(curDocIds, docId, retainDocId);
        }
    }

    /**
     * Deletes the ref library's index directory (resolved against the storage root) and then its
     * index row; does nothing if no such row exists.
     */
    private void deleteIndexRef(String docId, String retainDocId) {
        IcsIndexDo retainIcsIndexDo = IcsIndexServiceHandler.getInstance().selectRef(docId, retainDocId);
        if (retainIcsIndexDo == null) {
            return;
        }
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "[index]Del ref Index docId:{0}, refDocId:{1}.",
                new Object[] {docId, retainDocId});
        IcsFileUtils.delFileOrDir(
                FileUtils.getFile(getRealIndexDir(retainIcsIndexDo.getIndexDir())),
                ICS_LITE_STORAGE_ADAPTER.getIndexPath());
        IcsIndexServiceHandler.getInstance().deleteRefIndex(docId, retainDocId);
    }

    private void deleteIndexDoc(List<String> curDocIds, String docId, String retainDocId) {
        // The ref docId is wrapped in double quotes before it is passed to IndexFacade.deleteIndex
        // as the s_reldocid field value.
        String fieldValue = "\"" + retainDocId + "\"";
        // Runs against every remaining index directory of the main document, including the main
        // one, so entries from the removed library disappear everywhere.
        for (String refDocId : curDocIds) {
            IcsIndexDo refIcsIndexDo = IcsIndexServiceHandler.getInstance().selectRef(docId, refDocId);
            if (refIcsIndexDo == null) {
                continue;
            }
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "[index]Increment del ref Index docId:{0},refDocId:{1}",
                    new Object[] {docId, refDocId});
            FieldInfoDto fieldInfo = new FieldInfoDto();
            fieldInfo.setFieldName("s_reldocid");
            fieldInfo.setFieldValue(fieldValue);
            IndexFacade.deleteIndex(fieldInfo, getRealIndexDir(refIcsIndexDo.getIndexDir()),
                    ConfigServiceHandler.getInstance().get("system.lang"));
        }
    }

    /**
     * Teardown order: global filter file, cached index reader, the main record's parent directory
     * on disk, and finally the stored rows. The returned count comes from the row deletion, which
     * runs even when the storage root is blank.
     */
    private int deleteIndex(String docId) {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "[index]delete index docId:{0}", new Object[] {docId});
        GlobalSearchBusinessHandler.getInstance().deleteGlobalFilterFile();
        if (!IcsSearchBusinessHandler.getInstance().deleteIndexReaderCache(docId)) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "Delete search indexReader cache fail.");
        }
        String indexRootDir = ICS_LITE_STORAGE_ADAPTER.getIndexPath();
        if (StringUtils.isBlank(indexRootDir)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "index root dir is null, from ics lite storage adapter");
        } else {
            IcsIndexDo icsIndexDo = IcsIndexServiceHandler.getInstance().selectRef(docId, docId);
            if (icsIndexDo != null) {
                String indexDir = icsIndexDo.getIndexDir();
                // Example with "/" as separator: indexDir "/ics/D1/index_7" gives pos at the last
                // slash and deletes "/ics/D1" under the root. Without any separator nothing on
                // disk is removed.
                int pos = StringUtils.lastIndexOf(indexDir, File.separator);
                if (pos != -1) {
                    String currentIndexMainDir = StringUtils.substring(indexDir, 0, pos);
                    IcsFileUtils.delFileOrDir(
                            FileUtils.getFile(indexRootDir + currentIndexMainDir),
                            indexRootDir);
                }
            }
        }
        return IcsIndexServiceHandler.getInstance().deleteIndex(docId);
    }

    /**
     * Plain concatenation of root and relative dir; a blank root is logged and "" is returned, so
     * callers then work with an empty path.
     */
    private String getRealIndexDir(String indexDir) {
        String indexRootDir = ICS_LITE_STORAGE_ADAPTER.getIndexPath();
        if (StringUtils.isBlank(indexRootDir)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "index root dir is null, from ics lite storage adapter");
            return "";
        }
        return indexRootDir + indexDir;
    }

    /**
     * RECREATE keeps the existing ref rows, and every other type first makes sure they exist. The
     * task is registered on the shared eventBus before execution so that interrupt posts can reach
     * it.
     */
    private void addTaskToPool(HwIcsLibDo icsIndexTaskInfo) {
        if (!StringUtils.equals(icsIndexTaskInfo.getTaskType(), IcsIndexConstants.ICSINDEX_TASK_TYPE_RECREATE)) {
            addRefIndex(icsIndexTaskInfo);
        }
        IcsIndexHdxFileTask icsIndexHdxFileTask = new IcsIndexHdxFileTask.Builder()
                .icsIndexTaskInfo(icsIndexTaskInfo)
                .setIndexRootDir(ICS_LITE_STORAGE_ADAPTER.getIndexPath())
                .setEventBus(eventBus)
                .setJavaHome(ICS_LITE_STORAGE_ADAPTER.getJavaHomePath())
                .build();
        eventBus.register(icsIndexHdxFileTask);
        execute(icsIndexHdxFileTask);
    }

    /**
     * Adds a row for each related library that does not have one yet. Ref directories sit next to
     * the main index directory: main "/ics/D/index_7" and relation R give "/ics/D/R".
     */
    private void addRefIndex(HwIcsLibDo icsIndexTaskInfo) {
        String docId = icsIndexTaskInfo.getDocId();
        IcsIndexDo icsIndexDo = IcsIndexServiceHandler.getInstance().selectRef(docId, docId);
        if (icsIndexDo == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Main doc index record not exist.");
            return;
        }
        String indexDir = icsIndexDo.getIndexDir();
        int pos = StringUtils.lastIndexOf(indexDir, File.separator);
        if (pos < 0) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Main doc index dir not exist.");
            return;
        }
        // Everything before the last separator of the main index directory becomes the parent
        // directory for the ref directories.
        String refIndexDirRoot = StringUtils.substring(indexDir, 0, pos);
        Set<String> relationDocIds = getRelationDocIds(icsIndexTaskInfo.getRelationLibInfos());
        relationDocIds.forEach(rDocId -> {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "[index]addRefIndex index docId:{0}, refDocId:{1}",
                    new Object[] {docId, rDocId});
            // The same record object is changed and inserted for each relation, which works
            // because addIndex is called before the next iteration changes it again.
            icsIndexDo.setRefDocId(rDocId);
            icsIndexDo.setIndexDir(refIndexDirRoot + File.separator + rDocId);
            IcsIndexDo refIndexDo = IcsIndexServiceHandler.getInstance().selectRef(docId, rDocId);
            if (Objects.isNull(refIndexDo)) {
                IcsIndexServiceHandler.getInstance().addIndex(icsIndexDo);
            }
        });
    }

    /**
     * Posts the "index:"+docId string on eventBus; tasks registered in addTaskToPool receive such
     * posts.
     */
    private void interrupt(String docId) {
        eventBus.post("index:" + docId);
    }

    /**
     * Adds relations the main index lacks. Returns true with no work when there is nothing new or
     * the main index failed, and false when the main index is still waiting or being created.
     * Otherwise it queues an INCREMENT task in which the new relations are flagged.
     */
    private boolean incrementUpdate(HwIcsLibDo icsIndexTaskInfo, IcsIndexDo icsIndexDo) {
        Set<String> refDocIds = getRelationDocIds(icsIndexTaskInfo.getRelationLibInfos());
        if (CollectionUtils.isEmpty(refDocIds)) {
            return true;
        }
        List<IcsIndexDo> icsIndexDos = IcsIndexServiceHandler.getInstance().selectIndex(icsIndexDo.getDocId());
        // Example: current rows {D, R1} and relations {R1, R3} leave retainRefDocIds [R3].
        List<String> curDocIds = icsIndexDos.stream()
                .map(IcsIndexDo::getRefDocId).collect(Collectors.toList());
        List<String> retainRefDocIds = refDocIds.stream().filter(item -> !curDocIds.contains(item))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(retainRefDocIds)) {
            return true;
        }
        if (StringUtils.equals(icsIndexDo.getState(), IcsIndexConstants.INDEX_TASKSTATUS_FAIL)) {
            return true;
        }
        if (StringUtils.equalsAny(icsIndexDo.getState(),
                new String[] {IcsIndexConstants.INDEX_TASKSTATUS_WAITTING,
                    IcsIndexConstants.INDEX_TASKSTATUS_CREATEING})) {
            return false;
        }

        // References removed by deleteAllRef are added to the list as well, so their indexes are
        // rebuilt in the same incremental pass.
        retainRefDocIds.addAll(deleteAllRef(icsIndexDo.getDocId()));
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "IncrementUpdate docId:{0}", new Object[] {icsIndexDo.getDocId()});
        // Marks the main record UPDATING with an empty progress before the task is queued.
        updateTaskStateAndProgress(icsIndexDo.getDocId());
        icsIndexTaskInfo.setTaskType(IcsIndexConstants.ICSINDEX_TASK_TYPE_INCREMENT);
        // Example: indexDir "/ics/D/index_7.1/x" splits on either slash, finds the segment
        // "index_7.1" and takes "7.1". When no segment starts with the prefix, "" comes out,
        // because indexOf returns -1 and substring(0) returns "".
        if (StringUtils.indexOf(icsIndexDo.getIndexDir(), ICS_INDEX_DIR_PREFIX) != -1) {
            // 取index_目录段中下划线后的版本号
            String indexDirVersion = Arrays.stream(icsIndexDo.getIndexDir().split("[\\\\/]"))
                    .filter(segment -> StringUtils.startsWith(segment, ICS_INDEX_DIR_PREFIX))
                    .findFirst().orElse("");
            String version = indexDirVersion.substring(indexDirVersion.indexOf("_") + 1);
            icsIndexTaskInfo.setSoftVersion(version);
        }
        // Only relations in retainRefDocIds are flagged isIncrement; the rest stay false from
        // getRelationLibInfo.
        icsIndexTaskInfo.getRelationLibInfos()
                .forEach(v -> {
                    if (retainRefDocIds.contains(v.getDocId())) {
                        v.setIncrement(true);
                    }
                });
        addTaskToPool(icsIndexTaskInfo);
        return true;
    }

    /**
     * Only acts when index_<appVersion> exists under the document's root. It then deletes every
     * ref row, apart from the main one, whose indexDir contains the app version, along with its
     * directory, and returns the deleted refDocIds. An empty list means nothing was deleted.
     */
    private List<String> deleteAllRef(String docId) {
        String appVersion = IcsCommonServiceHandler.getInstance().getAppVersion();
        String icsIndexDir = IndexDirUtils.getIcsIndexRootDir(docId) + File.separator
                + ICS_INDEX_DIR_PREFIX + appVersion;
        if (!FileUtils.getFile(icsIndexDir).exists()) {
            return new ArrayList<>();
        }
        List<IcsIndexDo> icsIndexDos = IcsIndexServiceHandler.getInstance().selectIndex(docId);
        if (CollectionUtils.isEmpty(icsIndexDos)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "not find index record. docId:{0}", new Object[] {docId});
            return new ArrayList<>();
        }
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "The upgrade index exists. Therefore, delete the index of the mapping "
                + "package before re-create.");
        List<String> deleteDocIds = new ArrayList<>();
        for (IcsIndexDo icsIndexdo : icsIndexDos) {
            String refDocId = icsIndexdo.getRefDocId();
            if (StringUtils.equals(refDocId, docId) || !StringUtils.contains(icsIndexdo.getIndexDir(), appVersion)) {
                continue;
            }
            deleteIndexRef(docId, refDocId);
            deleteDocIds.add(refDocId);
        }
        return deleteDocIds;
    }

    /**
     * Sets state UPDATING with an empty progress rate; needReCreate treats UPDATING as a reason to
     * recreate on the next verifyIndex.
     */
    private void updateTaskStateAndProgress(String docId) {
        IcsIndexServiceHandler.getInstance().updateIndex(docId, IcsIndexConstants.INDEX_TASKSTATUS_UPDATING, "");
    }

    /**
     * Collects doc-type pids across all navigation entries; the HashSet removes duplicates and
     * loses order, and blank pids turn into a single "" entry.
     */
    private List<String> getPidsFromDocNav(String docId, List<IcsDocnavDo> docNaviDtos) {
        if (CollectionUtils.isEmpty(docNaviDtos)) {
            return Lists.newArrayList();
        }
        Set<String> pidIds = new HashSet<>();
        docNaviDtos.forEach(item -> {
            List<IcsDocnavTreeDto> icsDocnavTreeDtos = IcsDocnavBusinessServiceHandler.getInstance()
                    .getNaviPid(docId, item.getDocnavId(), "");
            pidIds.addAll(getPids(icsDocnavTreeDtos));
        });
        return new ArrayList<>(pidIds);
    }

    /**
     * Same walk as getPidsFromDocNav, but keeps the integration-id nodes as PidDo objects; removal
     * of duplicates depends on PidDo equality.
     */
    private List<PidDo> getPidsWithRefFromDocNav(String docId, List<IcsDocnavDo> docNaviDtos) {
        if (CollectionUtils.isEmpty(docNaviDtos)) {
            return Lists.newArrayList();
        }
        Set<PidDo> pidIds = new HashSet<>();
        docNaviDtos.forEach(item -> {
            List<IcsDocnavTreeDto> icsDocnavTreeDtos = IcsDocnavBusinessServiceHandler.getInstance()
                    .getNaviPid(docId, item.getDocnavId(), "");
            pidIds.addAll(getPidWithIntegrationId(icsDocnavTreeDtos));
        });
        return new ArrayList<>(pidIds);
    }

    /**
     * Example: filterJson [{"metanameid":"m1","topicfilter":"FALSE"},{"metanameid":"m2"}] yields
     * {m2}; the "false" check ignores case, and a missing topicfilter counts as included. Blank
     * JSON and null array elements are skipped.
     */
    private List<String> getMeteNameIdsOfTopicFilter(List<IcsDocnavDo> docNaviDtos) {
        if (CollectionUtils.isEmpty(docNaviDtos)) {
            return Lists.newArrayList();
        }
        Set<String> metaNameIds = Sets.newHashSet();
        for (IcsDocnavDo icsDocnavDo : docNaviDtos) {
            String filterJson = icsDocnavDo.getFilterJson();
            if (StringUtils.isBlank(filterJson)) {
                continue;
            }
            JSONArray jsonArray = JSON.parseArray(filterJson);
            if (jsonArray == null) {
                continue;
            }
            int size = jsonArray.size();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject != null) {
                    String topicFilter = jsonObject.getString("topicfilter");
                    if (!StringUtils.equalsAnyIgnoreCase(topicFilter, "false")) {
                        metaNameIds.add(jsonObject.getString("metanameid"));
                    }
                }
            }
        }
        return new ArrayList<>(metaNameIds);
    }

    /**
     * Flattens each tree node's pid set, keeps children of type "doc" that have a pid object, and
     * maps blank pid ids to "".
     */
    private List<String> getPids(Collection<IcsDocnavTreeDto> icsDocnavTreeDtos) {
        List<String> pidIds = new ArrayList<>();
        if (CollectionUtils.isEmpty(icsDocnavTreeDtos)) {
            return pidIds;
        }
        return icsDocnavTreeDtos.stream()
                .map(IcsDocnavTreeDto::getIcsPidSet)
                .filter(Objects::nonNull)
                .flatMap(Collection::stream)
                .filter(pidDto -> StringUtils.equals(pidDto.getType(), "doc"))
                .map(IcsDocnavTreeDto::getIcsPidDo)
                .filter(Objects::nonNull)
                .map(icsPidDo -> {
                    String pidId = icsPidDo.getPidId();
                    if (StringUtils.isBlank(pidId)) {
                        return "";
                    }
                    return pidId;
                })
                .collect(Collectors.toList());
    }

    /**
     * Keeps "doc" children with a non-blank integration id; the docId and id come from the child's
     * pid object, and the integration id and projectid come from the child node itself.
     */
    private List<PidDo> getPidWithIntegrationId(Collection<IcsDocnavTreeDto> icsDocnavTreeDtos) {
        List<PidDo> pidDos = new ArrayList<>();
        if (CollectionUtils.isEmpty(icsDocnavTreeDtos)) {
            return pidDos;
        }
        for (IcsDocnavTreeDto docnavTreeDto : icsDocnavTreeDtos) {
            Set<IcsDocnavTreeDto> icsPidSet = docnavTreeDto.getIcsPidSet();
            if (CollectionUtils.isEmpty(icsPidSet)) {
                continue;
            }
            List<IcsDocnavTreeDto> docnavTreeDtos = icsPidSet.stream()
                    .filter(item -> StringUtils.equals(item.getType(), "doc"))
                    .filter(item -> StringUtils.isNotBlank(item.getIntergrationId()))
                    .collect(Collectors.toList());
            for (IcsDocnavTreeDto pidNode : docnavTreeDtos) {
                IcsPidDo icsPidDo = pidNode.getIcsPidDo();
                pidDos.add(PidDo.builder()
                        .docId(icsPidDo.getDocId())
                        .id(icsPidDo.getPidId())
                        .intergrationId(pidNode.getIntergrationId())
                        .projectid(pidNode.getProjectid())
                        .build());
            }
        }
        return pidDos;
    }

    /**
     * Returns 0 when there is no main record. Otherwise it interrupts a running build, drops any
     * queued "ics" task for the docId and returns deleteIndex's row count.
     */
    @Override
    public int delete(String docId) {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "[index]IcsIndex delete index, docId:{0}", new Object[] {docId});
        IcsIndexDo icsIndexDo = IcsIndexServiceHandler.getInstance().selectRef(docId, docId);
        if (icsIndexDo == null) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "[index]index not exist, docId:{0}", new Object[] {docId});
            return 0;
        }
        // 任务状态为10001、10004的索引先中断
        if (StringUtils.equalsAny(icsIndexDo.getState(), IcsIndexConstants.INDEX_TASKSTATUS_CREATEING,
                IcsIndexConstants.INDEX_TASKSTATUS_UPDATING)) {
            interrupt(docId);
        }
        IndexTaskManager.getInstance().remove(docId, "ics");
        return deleteIndex(docId);
    }

    /**
     * When "index.recreate.flag" matches, every loaded document is queued as RECREATE and nothing
     * else happens. Otherwise broken or stale indexes are requeued first, dirty data is cleaned,
     * and documents left with no index directory are queued as NEW.
     */
    @Override
    public void verifyIndex() {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "App start. verifyIndex.");
        Set<String> loadDocIds = IcsContentPoolServiceHandler.getInstance().getAllDocId();
        if (StringUtils.equals(ConfigServiceHandler.getInstance().get("index.recreate.flag"),
                IcsIndexConstants.INDEX_RECREATE_FLAG)) {
            recreate(new ArrayList<>(loadDocIds));
            return;
        }
        recreateExceptionIndex(loadDocIds);
        Set<String> docIds = verifyIndex(loadDocIds);
        if (CollectionUtils.isNotEmpty(docIds)) {
            docIds.forEach(docId -> addTaskToList(docId, IcsIndexConstants.ICSINDEX_TASK_TYPE_NEW));
        }
    }

    /**
     * 验证原始文档的索引，清理脏数据，返回已加载但没有索引目录的文档
     */
    private Set<String> verifyIndex(Set<String> loadedDocIds) {
        // A null or empty loaded set returns at once, before any cleanup, so no stored record or
        // directory is touched.
        Set<String> resultSet = new HashSet<>();
        if (CollectionUtils.isEmpty(loadedDocIds)) {
            return resultSet;
        }
        List<String> icsIndexDos = IcsIndexServiceHandler.getInstance().selectAllIndex();
        if (CollectionUtils.isNotEmpty(icsIndexDos)) {
            Set<String> docIds = new HashSet<>(icsIndexDos);
            // Stored records whose docId is no longer loaded are fully removed through
            // deleteIndex, including their directories.
            docIds.stream().filter(docId -> !loadedDocIds.contains(docId)).forEach(this::deleteIndex);
        }
        String indexRootDir = ICS_LITE_STORAGE_ADAPTER.getIndexPath();
        // Each child of <root>/ics is expected to be named by a docId.
        String icsIndexRootDir = indexRootDir + File.separator + "ics";
        if (StringUtils.isBlank(icsIndexRootDir)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "index root dir is null, from ics lite storage adapter");
            return SetUtils.emptySet();
        }
        File file = FileUtils.getFile(icsIndexRootDir);
        File[] files = file.listFiles();
        // listFiles returns null when the path is missing or not a directory, so all three checks
        // lead to the same empty result.
        if (!file.exists() || !file.isDirectory() || files == null) {
            return SetUtils.emptySet();
        }
        // Starts as every loaded docId; each one with a directory is removed, so the ids left over
        // have no index directory.
        Set<String> tempLoadedDocIds = new HashSet<>(loadedDocIds);
        for (File subFile : files) {
            // 清理原始文档索引脏数据
            if (!loadedDocIds.contains(subFile.getName())) {
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "[index]Clear dirty data docId:{0}", new Object[] {subFile.getName()});
                // A directory for a document that is no longer loaded is handed to the inherited
                // deleteLocalIndexOfNoUse together with the names "index" and "searchFilter.html".
                deleteLocalIndexOfNoUse(subFile, new String[]{"index", "searchFilter.html"});
            } else {
                tempLoadedDocIds.remove(subFile.getName());
                // 清理原始文档关联的索引脏数据
                File indexFile = FileUtils.getFile(IcsFileUtils.getCanonicalPath(subFile) + File.separator + ICS_INDEX_DIR_PREFIX
                        + IcsCommonServiceHandler.getInstance().getAppVersion());
                File[] subDirs = indexFile.listFiles();
                if (ArrayUtils.isEmpty(subDirs)) {
                    continue;
                }
                for (File subDir : subDirs) {
                    String fileName = subDir.getName();
                    if (!StringUtils.startsWithIgnoreCase(fileName, "ics")) {
                        continue;
                    }
                    if (loadedDocIds.contains(fileName)) {
                        continue;
                    }
                    CodeCCUtils.INSTANCE.infoLog(LOGGER, "[index]Clear related dirty data docId:{0}",
                            new Object[] {fileName});
                    IcsFileUtils.delFileOrDir(subDir, indexRootDir);
                }
            }
        }
        return tempLoadedDocIds;
    }

    /**
     * Reuses verifyIndex only for cleanup; the returned set of docIds without a directory is
     * ignored, so no NEW tasks are queued here.
     */
    public void scheduleCleanDirtyIndex() {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "scheduleCleanDirtyIndex.");
        Set<String> loadDocIds = IcsContentPoolServiceHandler.getInstance().getAllDocId();
        verifyIndex(loadDocIds);
    }

    /**
     * Sorts each loaded document on a copy of the set, removing it once a task is chosen: no
     * content is dropped, no record is created, UPDATING or stale is recreated, and unfinished or
     * incomplete is rebuilt as NEW. Only fully finished, current indexes reach batchAddIndex as
     * INCREMENT tasks.
     */
    private void recreateExceptionIndex(Set<String> loadedDocIds) {
        Set<String> tempLoadedDocIds = new HashSet<>(loadedDocIds);
        Iterator<String> it = tempLoadedDocIds.iterator();
        while (it.hasNext()) {
            String docId = it.next();
            IcsContentDo icsContentDto = IcsContentPoolServiceHandler.getInstance().get(docId);
            if (icsContentDto == null) {
                it.remove();
                continue;
            }
            IcsIndexDo icsIndexDo = IcsIndexServiceHandler.getInstance().selectRef(docId, docId);
            if (icsIndexDo == null) {
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "[index]Doc already exist, but not find index. docId[{0}]",
                        new Object[] {docId});
                // create queues a NEW task, which builds the record in getIndexDo.
                create(docId);
                it.remove();
                continue;
            }
            if (needReCreate(icsIndexDo, icsContentDto)) {
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "[index]Update index，docId[{0}]-status[{1}]",
                        new Object[] {docId, icsIndexDo.getState()});
                addTaskToList(docId, IcsIndexConstants.ICSINDEX_TASK_TYPE_RECREATE);
                it.remove();
            } else if (!StringUtils.equals(icsIndexDo.getState(), IcsIndexConstants.INDEX_TASKSTATUS_FINISH)
                    || !StringUtils.equals(
                    icsIndexDo.getProcessRate(), IcsIndexConstants.INDEX_FINISHED_PROGRESS)) {
                // Covers states other than FINISH and UPDATING (needReCreate returns false for
                // those) and FINISH records whose progress is not the finished value.
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "[index]Recreate exception index，docId：{0}",
                        new Object[] {docId});
                addTaskToList(docId, IcsIndexConstants.ICSINDEX_TASK_TYPE_NEW);
                it.remove();
            }
        }
        // Documents still in the set are finished and current; an INCREMENT task only rebuilds
        // their newly related libraries.
        batchAddIndex(tempLoadedDocIds);
    }

    /**
     * UPDATING always gives true, and any other non-FINISH state gives false. A FINISH record
     * gives true when its directory is missing or when isLastestIndex says its creation time is
     * behind the content load time.
     */
    private boolean needReCreate(IcsIndexDo icsIndexDo, IcsContentDo icsContentDo) {
        if (StringUtils.equals(icsIndexDo.getState(), IcsIndexConstants.INDEX_TASKSTATUS_UPDATING)) {
            return true;
        }
        if (!StringUtils.equals(icsIndexDo.getState(), IcsIndexConstants.INDEX_TASKSTATUS_FINISH)) {
            return false;
        }
        File file = FileUtils.getFile(ICS_LITE_STORAGE_ADAPTER.getIndexPath() + icsIndexDo.getIndexDir());
        if (!file.exists()) {
            return true;
        }
        return !isLastestIndex(icsIndexDo.getCreateTime(), icsContentDo.getLoadTime());
    }

    /**
     * Marks finished indexes that isNeedUpdate flags (the log names language or index version) as
     * UPDATING without queuing anything; the next verifyIndex then sees UPDATING in needReCreate
     * and queues a RECREATE.
     */
    public void upgradeIndex() {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "ICS upgradeIndex start.");
        List<String> loadDocIds = IcsIndexServiceHandler.getInstance().selectAllIndex();
        if (CollectionUtils.isEmpty(loadDocIds)) {
            return;
        }
        String indexPath = ICS_LITE_STORAGE_ADAPTER.getIndexPath();
        if (StringUtils.isBlank(indexPath)) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "Index root path not get.");
            return;
        }
        // One SearchManagerBase is reused for every document check.
        SearchManagerBase searchManagerBase = new SearchManagerBase();
        for (String docId : loadDocIds) {
            IcsIndexDo icsIndexDo = IcsIndexServiceHandler.getInstance().selectRef(docId, docId);
            if (icsIndexDo == null
                    || !StringUtils.equals(icsIndexDo.getState(), IcsIndexConstants.INDEX_TASKSTATUS_FINISH)
                    || !isNeedUpdate(searchManagerBase, indexPath + icsIndexDo.getIndexDir(),
                    icsIndexDo.getLanguage())) {
                continue;
            }
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "[index]Index lang or index version is different, need update "
                    + "index: {0}", new Object[] {docId});
            updateTaskStateAndProgress(docId);
        }
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "ICS upgradeIndex end.");
    }

    /**
     * For each docId supplied by LibLoadProcessUtils.consumeIcsDocId, copies the stored index
     * state into load-process tracking; documents missing either the index record or the content
     * are skipped.
     */
    public void synOldVerAppIcsLibLoadIndexData() {
        Consumer<String> synOldDataConsumer = docId -> {
            IcsIndexDo icsIndexDo = IcsIndexServiceHandler.getInstance().selectRef(docId, docId);
            Optional<IcsContentDo> icsContentDo = getIcsContentDo(docId, icsIndexDo);
            if (!icsContentDo.isPresent()) {
                return;
            }
            updateIndexProcess(docId, icsIndexDo, icsContentDo.get());
        };
        LibLoadProcessUtils.consumeIcsDocId(synOldDataConsumer, "IcsIndexBusinessHandler synOldVerAppIcsLibLoadIndexData.");
    }

    /**
     * Empty when either the index record or the content is absent; the content lookup is skipped
     * when the record is null.
     */
    private Optional<IcsContentDo> getIcsContentDo(String docId, IcsIndexDo icsIndexDo) {
        if (Objects.isNull(icsIndexDo)) {
            return Optional.empty();
        }
        IcsContentDo icsContentDo = IcsContentPoolServiceHandler.getInstance().get(docId);
        if (Objects.isNull(icsContentDo)) {
            return Optional.empty();
        }
        return Optional.of(icsContentDo);
    }

    /**
     * The record's creation time is used as the index start time, and its state and process rate
     * as status and progress, all under lib type "ICS".
     */
    private void updateIndexProcess(String docId, IcsIndexDo icsIndexDo, IcsContentDo icsContentDo) {
        LibLoadProcessServiceHandler.getInstance().updateIndexProcess(
                new IndexProcessDto().setDocId(docId)
                        .setLibType("ICS")
                        .setPath(icsContentDo.getPath())
                        .setIndexStartTime(icsIndexDo.getCreateTime())
                        .setIndexStatus(icsIndexDo.getState())
                        .setIndexProgress(icsIndexDo.getProcessRate()));
    }

    /**
     * Returns the related docIds as a set; a null list gives an empty set, and duplicate docIds
     * appear once.
     */
    private Set<String> getRelationDocIds(List<HwIcsRelationDo> hwIcsRelationDos) {
        return Optional.ofNullable(hwIcsRelationDos).orElse(new ArrayList<>()).stream()
                .map(HwIcsRelationDo::getDocId)
                .collect(Collectors.toSet());
    }

    /**
     * Holder whose class initialisation creates the single instance returned by getInstance.
     */
    private static class IcsIndexBusinessHandlerHolder {
        private static final IcsIndexBusinessHandler INSTANCE = new IcsIndexBusinessHandler();
    }
}
