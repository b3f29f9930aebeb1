/*
 * Queues and runs index tasks for HDX documents. create, recreate and verify all funnel into
 * addTaskToSet. For "new" tasks it first has the DAO find or add the index record, then puts an
 * "hdx" IndexTask into IndexTaskManager. startCreateIndex later builds one document's index from
 * its content-pool entry plus its index record. verify reconciles loaded documents against index
 * records, queueing missing, outdated or incomplete indexes. upgradeIndex marks finished indexes
 * that need updating as UPDATING, and needReCreate and addTaskToSet then route those documents to
 * recreate tasks.
 */
package com.huawei.support.icslite.business.index.serviceimpl;

import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageAdapter;
import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageInstance;
import com.huawei.support.icscbb.commonsearch.index.entity.HdxLibDo;
import com.huawei.support.icscbb.commonsearch.lucene.search.service.SearchManagerBase;
import com.huawei.support.icscbb.commonsearch.searchdb.dto.HdxIndexDo;
import com.huawei.support.icscbb.commonsearch.searchdb.service.impl.HdxIndexServiceHandler;
import com.huawei.support.icscbb.hdx.common.content.constant.HdxLibraryConstants;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.index.constant.IcsIndexConstants;
import com.huawei.support.icslite.business.index.dao.HdxIndexBusinessDaoHandler;
import com.huawei.support.icslite.business.index.dto.mapper.HdxLibInfoConverter;
import com.huawei.support.icslite.business.index.service.HdxIndexBusiness;
import com.huawei.support.icslite.business.index.task.manager.IndexTask;
import com.huawei.support.icslite.business.index.task.manager.IndexTaskManager;
import com.huawei.support.icslite.business.libloadprocess.dto.IndexProcessDto;
import com.huawei.support.icslite.business.libloadprocess.service.impl.LibLoadProcessServiceHandler;
import com.huawei.support.icslite.business.libloadprocess.utils.LibLoadProcessUtils;
import com.huawei.support.icslite.business.search.serviceimpl.GlobalSearchBusinessHandler;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;

public class HdxIndexBusinessHandler implements HdxIndexBusiness {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(HdxIndexBusinessHandler.class);

    /**
     * Shared by all callers so that, for a new task, the record lookup and addIndex run as one
     * step across threads.
     */
    private static final Object LOCK_OBJECT = new Object();

    /**
     * Supplies the index root path; per-document index directories are appended to it.
     */
    private final IcsLiteStorageAdapter icsLiteStorageAdapter = IcsLiteStorageInstance.getInstance();

    private HdxIndexBusinessHandler() {
    }

    /**
     * Holder idiom: the instance is created when the nested class is first initialized, which the
     * JVM does once and thread-safely.
     */
    public static HdxIndexBusinessHandler getInstance() {
        return HdxIndexBusinessHandlerHolder.INSTANCE;
    }

    @Override
    public boolean create(String docId) {
        // Returns false only for a blank id; it still returns true when addTaskToSet queues
        // nothing because no record was found.
        return addTask(docId);
    }

    @Override
    public void recreate(List<String> docIds) {
        if (CollectionUtils.isEmpty(docIds)) {
            return;
        }
        // Recreate tasks skip the DAO record lookup in addTaskToSet and go straight to the task
        // manager; blank ids are dropped there.
        docIds.forEach(docId -> addTaskToSet(docId, IcsIndexConstants.ICSINDEX_TASK_TYPE_RECREATE));
    }

    @Override
    public void createIndexTb() {
        HdxIndexBusinessDaoHandler.getInstance().createIndexTb();
    }

    private boolean addTask(String docId) {
        if (StringUtils.isBlank(docId)) {
            return false;
        }
        // 添加到索引队列
        addTaskToSet(docId, IcsIndexConstants.ICSINDEX_TASK_TYPE_NEW);
        return true;
    }

    @Override
    public boolean startCreateIndex(String docId, String taskType) {
        HdxContentDo hdxContentDo = HdxContentPoolServiceHandler.getInstance().get(docId);
        // A missing or lib-deleted document has its index record removed instead of being indexed.
        if (hdxContentDo == null || hdxContentDo.isLibDeleted()) {
            // 从索引队列中删除
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Doc is not exist, will delete index task, docId:{0}",
                    new Object[]{docId});
            HdxIndexServiceHandler.getInstance().deleteIndex(docId);
            return false;
        }
        // Recreating requires a known app version; new tasks go ahead without one.
        if (StringUtils.equals(taskType, IcsIndexConstants.ICSINDEX_TASK_TYPE_RECREATE) &&
                StringUtils.isBlank(IcsCommonServiceHandler.getInstance().getAppVersion())) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Not get app version, can't recreate index, docId:{0}",
                    new Object[]{docId});
            return false;
        }
        Map<String, HdxLibDo> hdxDocDos = new HashMap<>();
        // A mend library is indexed together with its base library, keyed by libId joined directly
        // to libV, e.g. "L1" and "2" give "L12".
        if (StringUtils.equals(hdxContentDo.getLibType(), HdxLibraryConstants.LIBTYPE_MEND)) {
            HdxContentDo baseContentDo = HdxContentPoolServiceHandler.getInstance().getBaseByMend(docId);
            hdxDocDos.put(baseContentDo.getLibId() + baseContentDo.getLibV(),
                    HdxLibInfoConverter.INSTANCE.domain2dto(baseContentDo));
        }
        // 查询索引任务表
        HdxIndexDo hdxIndexDo = HdxIndexServiceHandler.getInstance().selectIndex(docId);
        // Without an index record nothing is built; the record is expected to have been added by
        // addTaskToSet.
        if (hdxIndexDo == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Index record is not exist. docId:" + docId);
            return false;
        }
        // The path and library name are taken from the content pool so the DAO builds from the
        // currently loaded file.
        hdxIndexDo.setPath(hdxContentDo.getPath());
        hdxIndexDo.setLibName(hdxContentDo.getLibName());
        HdxIndexBusinessDaoHandler.getInstance().create(hdxIndexDo, hdxDocDos, taskType);
        return true;
    }

    @Override
    public Map<String, String> selectIndexProgress() {
        return HdxIndexBusinessDaoHandler.getInstance().selectIndexProgress();
    }

    private void addTaskToSet(String docId, String taskType) {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "[hdx-index]Add index task. docId[{0}]-taskType[{1}]",
                new Object[]{docId, taskType});
        // Starts as the requested type and may be switched to recreate below.
        String lastTaskType = taskType;
        if (StringUtils.isBlank(docId)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "docid is null:" + docId);
            return;
        }
        synchronized (LOCK_OBJECT) {
            // Only new tasks touch the index table; recreate tasks rely on an existing record.
            if (StringUtils.equals(taskType, IcsIndexConstants.ICSINDEX_TASK_TYPE_NEW)) {
                Optional<HdxIndexDo> hdxIndexDoOptional = HdxIndexBusinessDaoHandler.getInstance().getNewOrUpdateHdxIndexDo(docId);
                if (!hdxIndexDoOptional.isPresent()) {
                    // With no record to add, the document is not queued at all.
                    return;
                }
                HdxIndexDo hdxIndexDo = hdxIndexDoOptional.get();
                // A record already marked UPDATING by upgradeIndex turns a new request into a
                // recreate, so the stale index is rebuilt.
                lastTaskType = StringUtils.equals(hdxIndexDo.getState(), IcsIndexConstants.INDEX_TASKSTATUS_UPDATING)
                        ? IcsIndexConstants.ICSINDEX_TASK_TYPE_RECREATE : lastTaskType;
                HdxIndexServiceHandler.getInstance().addIndex(hdxIndexDo);
            }
        }
        // The "hdx" kind here must match the one delete passes to IndexTaskManager.remove.
        IndexTask indexTask = new IndexTask(docId, 0, 0, "hdx", lastTaskType);
        IndexTaskManager.getInstance().add(indexTask);
    }

    @Override
    public int delete(String docId) {
        // 通知重新加载过滤条件。
        GlobalSearchBusinessHandler.getInstance().deleteGlobalFilterFile();

        IndexTaskManager.getInstance().remove(docId, "hdx");
        // The queued task is removed before the record so the task cannot run against a deleted
        // record; the DAO's count is returned.
        return HdxIndexBusinessDaoHandler.getInstance().deleteIndex(docId);
    }

    public void scheduleCleanDirtyIndex() {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "scheduleCleanDirtyIndex.");
        // 获取全部已加载的文档id
        Set<String> loadDocIds = HdxContentPoolServiceHandler.getInstance().getAllDocId();
        // The DAO's returned set is ignored here, unlike in verify.
        HdxIndexBusinessDaoHandler.getInstance().verify(loadDocIds);
    }

    @Override
    public void verify() {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "start verify index of loaded lib.");
        Set<String> loadDocIds = HdxContentPoolServiceHandler.getInstance().getAllDocId();

        // 重建索引flag，标记为1，表示需要对全部已加载文档重建索引
        if (StringUtils.equals(ConfigServiceHandler.getInstance().get("index.recreate.flag"),
                IcsIndexConstants.INDEX_RECREATE_FLAG)) {
            // Every loaded document is queued for recreate, and the flag is then reset so the full
            // rebuild happens once; the return skips the per-document checks.
            recreate(new ArrayList<>(loadDocIds));
            ConfigServiceHandler.getInstance().set("index.recreate.flag", IcsIndexConstants.INDEX_NOT_RECREATE_FLAG);
            return;
        }

        // The returned ids are loaded documents the DAO reports as having no index; they are only
        // logged.
        Set<String> docIdSet = HdxIndexBusinessDaoHandler.getInstance().verify(loadDocIds);
        if (CollectionUtils.isNotEmpty(docIdSet)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "not exist index,docids:" + String.join(", ", docIdSet));
        }

        recreateExceptionIndex(loadDocIds);
    }

    private void recreateExceptionIndex(Set<String> loadedDocIds) {
        // Works on a copy so the caller's set is not changed by the removals.
        Set<String> tempLoadedDocIds = new HashSet<>(loadedDocIds);
        Iterator<String> it = tempLoadedDocIds.iterator();
        while (it.hasNext()) {
            String docId = it.next();
            HdxContentDo hdxContentDo = HdxContentPoolServiceHandler.getInstance().get(docId);
            // Documents absent from the pool or whose file is gone are skipped; the first branch
            // that applies handles each document.
            if (hdxContentDo == null || !FileUtils.getFile(hdxContentDo.getPath()).exists()) {
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "[hdx-index] File is not exist or not load, docId[{0}]",
                        new Object[]{docId});
                it.remove();
                continue;
            }

            HdxIndexDo hdxIndexDo = HdxIndexBusinessDaoHandler.getInstance().selectIndex(docId);
            if (hdxIndexDo == null) {
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "[hdx-index]doc already exist, but not find index. docId[{0}]",
                        new Object[]{docId});
                // A loaded document with no record gets a new task, which also creates the record.
                addTaskToSet(docId, IcsIndexConstants.ICSINDEX_TASK_TYPE_NEW);
                it.remove();
                continue;
            }
            // Stale, UPDATING or directory-less indexes are rebuilt as recreate tasks.
            if (needReCreate(hdxIndexDo, hdxContentDo)) {
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "[hdx-index]update index，docId[{0}]-status[{1}].",
                        new Object[]{docId, hdxIndexDo.getState()});
                addTaskToSet(docId, IcsIndexConstants.ICSINDEX_TASK_TYPE_RECREATE);
                it.remove();
                continue;
            }

            // 判断索引是否完整（例如宕机等情况），若不完整则重建
            if (StringUtils.equals(hdxIndexDo.getState(), IcsIndexConstants.INDEX_TASKSTATUS_FINISH)
                    && StringUtils.equals(hdxIndexDo.getRate(), IcsIndexConstants.INDEX_FINISHED_PROGRESS)) {
                continue;
            }
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "[hdx-index]recreate exception index，docId：{0}",
                    new Object[]{docId});
            addTaskToSet(docId, IcsIndexConstants.ICSINDEX_TASK_TYPE_NEW);
            it.remove();
        }
    }

    /**
     * Checks run in order: UPDATING means rebuild, any other unfinished state means leave alone, a
     * finished index with no directory means rebuild, otherwise the DAO compares the index
     * creation time with the load time.
     */
    private boolean needReCreate(HdxIndexDo hdxIndexDo, HdxContentDo hdxContentDo) {
        // 已标记为待升级的索引需要重建。
        if (StringUtils.equals(hdxIndexDo.getState(), IcsIndexConstants.INDEX_TASKSTATUS_UPDATING)) {
            return true;
        }
        // 1.索引状态不是ready，不重建。
        if (!StringUtils.equals(hdxIndexDo.getState(), IcsIndexConstants.INDEX_TASKSTATUS_FINISH)) {
            return false;
        }

        // 2.状态为ready，但是索引目录没了，需要重新索引。
        File file = FileUtils.getFile(icsLiteStorageAdapter.getIndexPath() + hdxIndexDo.getIndexDir());
        if (!file.exists()) {
            return true;
        }

        // 3.加载时间晚于索引生成时间。
        return !HdxIndexBusinessDaoHandler.getInstance().isLastestIndex(hdxIndexDo.getCreateTime(), hdxContentDo.getLoadTime());
    }

    /**
     * Only marks indexes as UPDATING; the actual rebuild happens when verify later queues them.
     */
    public void upgradeIndex() {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "HDX upgradeIndex start.");

        // 获取所有已经建立索引文档
        List<HdxIndexDo> loadDocIds = HdxIndexServiceHandler.getInstance().selectAllIndex();
        if (CollectionUtils.isEmpty(loadDocIds)) {
            return;
        }

        String indexRootPath = icsLiteStorageAdapter.getIndexPath();
        if (StringUtils.isBlank(indexRootPath)) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "Index root path not get.");
            return;
        }

        // One search manager is reused for every isNeedUpdate check.
        SearchManagerBase searchManagerBase = new SearchManagerBase();
        for (HdxIndexDo hdxIndexDo : loadDocIds) {
            // 非正常状态索引，不处理
            if (!StringUtils.equals(hdxIndexDo.getState(), IcsIndexConstants.INDEX_TASKSTATUS_FINISH)) {
                // Unfinished indexes are left alone because verify already treats them as
                // incomplete.
                continue;
            }
            String indexDir = indexRootPath + hdxIndexDo.getIndexDir();
            String docId = hdxIndexDo.getDocId();
            // 需要升级的索引，标记为待升级
            if (HdxIndexBusinessDaoHandler.getInstance().isNeedUpdate(searchManagerBase, indexDir, hdxIndexDo.getLang())) {
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "[hdx-index]Index lang or index version is different, need update index: {0}",
                        new Object[]{docId});
                // The UPDATING state is what needReCreate and addTaskToSet look for to switch to
                // recreate.
                HdxIndexServiceHandler.getInstance()
                        .updateIndex(docId, IcsIndexConstants.INDEX_TASKSTATUS_UPDATING, "");
            }
        }

        CodeCCUtils.INSTANCE.infoLog(LOGGER, "HDX upgradeIndex end.");
    }

    public void synOldVerAppHdxLibLoadIndexData() {
        // Copies each HDX document's index record into the load-progress table, for ids supplied
        // by LibLoadProcessUtils.consumeHdxDocId.
        Consumer<String> synOldDataConsumer = (String docId) -> {
            // 获取该docId已加载索引表信息
            HdxIndexDo hdxIndexDo = HdxIndexServiceHandler.getInstance().selectIndex(docId);
            Optional<HdxContentDo> hdxContentDo = getHdxContentDo(docId, hdxIndexDo);

            // 将索引表信息同步到进度表中
            if (!hdxContentDo.isPresent()) {
                return;
            }
            updateIndexProcess(docId, hdxIndexDo, hdxContentDo.get());
        };
        LibLoadProcessUtils.consumeHdxDocId(synOldDataConsumer,
                "HdxIndexBusinessHandler synOldVerAppHdxLibLoadIndexData.");
    }

    private Optional<HdxContentDo> getHdxContentDo(String docId, HdxIndexDo hdxIndexDo) {
        // Empty when either the index record or the content-pool entry is missing, so such
        // documents are skipped.
        if (Objects.isNull(hdxIndexDo)) {
            return Optional.empty();
        }
        HdxContentDo hdxContentDo = HdxContentPoolServiceHandler.getInstance().get(docId);
        if (Objects.isNull(hdxContentDo)) {
            return Optional.empty();
        }
        return Optional.of(hdxContentDo);
    }

    private void updateIndexProcess(String docId, HdxIndexDo hdxIndexDo, HdxContentDo hdxContentDo) {
        // The index start time comes from the record's creation time, and the state and rate map
        // to the status and progress fields.
        LibLoadProcessServiceHandler.getInstance().updateIndexProcess(new IndexProcessDto()
                .setDocId(docId).setLibType("HDX")
                .setPath(hdxContentDo.getPath()).setIndexStartTime(hdxIndexDo.getCreateTime())
                .setIndexStatus(hdxIndexDo.getState()).setIndexProgress(hdxIndexDo.getRate()));
    }

    /**
     * Initialized only on the first getInstance call, which creates the single shared handler.
     */
    private static class HdxIndexBusinessHandlerHolder {
        private static final HdxIndexBusinessHandler INSTANCE = new HdxIndexBusinessHandler();
    }
}
