/*
 * Plans, starts, deletes and reports on full-text indexes for HDX packages, using the index table
 * behind HdxIndexServiceHandler and index directories under the storage adapter's index root.
 * getNewOrUpdateHdxIndexDo prepares an index record for a document. create turns such a record
 * into an HdxIndexFileTask, registers it on the inherited eventBus and runs it through the
 * inherited execute. Deleting or re-planning an index posts an "index:" + docId message on that
 * same eventBus, and cached index readers are released before index files are removed. verify
 * reconciles the table and the hdx index directory with the set of loaded documents it is given.
 */
package com.huawei.support.icslite.business.index.dao;

import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageAdapter;
import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageInstance;
import com.huawei.support.icscbb.commonsearch.index.entity.HdxLibDo;
import com.huawei.support.icscbb.commonsearch.lucene.search.service.SearchManagerBase;
import com.huawei.support.icscbb.commonsearch.searchdb.dto.HdxIndexDo;
import com.huawei.support.icscbb.commonsearch.searchdb.service.impl.HdxIndexServiceHandler;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.navi.util.SpringContextUtil;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.index.common.AbstractIndexService;
import com.huawei.support.icslite.business.index.common.IndexDirUtils;
import com.huawei.support.icslite.business.index.common.UnzipHelper;
import com.huawei.support.icslite.business.index.constant.IcsIndexConstants;
import com.huawei.support.icslite.business.index.dto.mapper.HdxIndexDoConverter;
import com.huawei.support.icslite.business.index.task.HdxIndexFileTask;
import com.huawei.support.icslite.business.index.thread.OriginalIndexUnzipThread;
import com.huawei.support.icslite.business.libloadprocess.service.impl.LibLoadProcessServiceHandler;
import com.huawei.support.icslite.business.libmanage.service.LibManageService;
import com.huawei.support.icslite.business.search.dao.HdxSearchBusinessDaoHandler;
import com.huawei.support.icslite.common.utils.ZipUtils;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.SetUtils;
import org.apache.commons.io.FileUtils;

/**
 * hdx包管理索引创建业务实现类
 *
 */
public class HdxIndexBusinessDaoHandler extends AbstractIndexService {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(HdxIndexBusinessDaoHandler.class);

    /**
     * Row count per page in selectIndexProgress; a table with at most this many rows is read in
     * one call.
     */
    private static final int PAGE_SIZE = 1000;

    /**
     * Entry looked up inside the HDX zip; when present, the package carries a prebuilt index that
     * is unzipped rather than built.
     */
    private static final String HDX_RESOURCES_INDEX_PATH = "resources/lib_index";

    /**
     * Supplies the index root directory and the Java home passed to index tasks.
     */
    private final IcsLiteStorageAdapter icsLiteStorageAdapter = IcsLiteStorageInstance.getInstance();

    private HdxIndexBusinessDaoHandler() {
    }

    /**
     * Singleton held by the nested holder class, created on first use and shared by all callers.
     */
    public static HdxIndexBusinessDaoHandler getInstance() {
        return HdxIndexBusinessDaoHandlerHolder.INSTANCE;
    }

    /**
     * 创建索引
     *
     * @param hdxIndexDo 索引
     * @param baseLibInfo 基础库信息
     * @param taskType 任务类型
     */
    public void create(HdxIndexDo hdxIndexDo, Map<String, HdxLibDo> baseLibInfo, String taskType) {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "[hdx-index]Create index, docId:{0}", hdxIndexDo.getDocId());

        String indexRootDir = icsLiteStorageAdapter.getIndexPath();
        if (StringUtils.isBlank(indexRootDir)) {
            // 理论上不会走这里
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "index root dir is null, from ics lite storage adapter");
            return;
        }
        // The stored index directory is relative and is joined to the root by plain concatenation,
        // with no separator inserted here.
        String absIndexDir = indexRootDir + hdxIndexDo.getIndexDir();
        // A recreate task writes into a directory built from the docId and
        // IndexDirUtils.getIndexDirExt(), not into the recorded directory.
        if (StringUtils.equals(taskType, IcsIndexConstants.ICSINDEX_TASK_TYPE_RECREATE)) {
            absIndexDir = indexRootDir + IndexDirUtils.getHdxIndexRelativeDir(hdxIndexDo.getDocId(), IndexDirUtils.getIndexDirExt());
        }

        // The task input is converted from the index record and then completed with the system
        // language, the absolute directory, the base library map, the task type and the index
        // configuration.
        HdxLibDo hdxLibInfo = HdxIndexDoConverter.INSTANCE.domain2dto(hdxIndexDo);
        hdxLibInfo.setIndexLang(ConfigServiceHandler.getInstance().get("system.lang"));
        hdxLibInfo.setIndexDir(absIndexDir);
        hdxLibInfo.setHdxLibInfoMap(baseLibInfo);
        hdxLibInfo.setTaskType(taskType);
        // 获取索引配置
        hdxLibInfo.setIndexConfigDo(getIndexConfigDo());
        HdxIndexFileTask hdxIndexFileTask = new HdxIndexFileTask()
            .setHdxIndexTaskInfo(hdxLibInfo)
            .setEventBus(eventBus)
            .setJavaHome(icsLiteStorageAdapter.getJavaHomePath());
        // Registering the task on the same eventBus that interrupt posts to lets it receive the
        // "index:" + docId message.
        eventBus.register(hdxIndexFileTask);
        execute(hdxIndexFileTask);

    }

    /**
     * 获取新索引或更新hdx包的索引
     *
     * @param docId 文档id
     * @return hdx包索引
     */
    public Optional<HdxIndexDo> getNewOrUpdateHdxIndexDo(String docId) {
        // An existing record means a re-plan. Any running task for the docId is interrupted and
        // the row is deleted. The old record is returned reset to waiting with rate "0", keeping
        // its other fields.
        HdxIndexDo hdxIndexDo = HdxIndexServiceHandler.getInstance().selectIndex(docId);
        if (hdxIndexDo != null) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "[hdx-index]Index already exist.docId:{0}", docId);
            // 中断可能正在生成的索引后重新规划
            interrupt(docId);
            hdxIndexDo.setState(IcsIndexConstants.INDEX_TASKSTATUS_WAITTING);
            hdxIndexDo.setRate("0");
            HdxIndexServiceHandler.getInstance().deleteIndex(docId);
            return Optional.of(hdxIndexDo);
        }

        // With no index record, the package must exist in the content pool; otherwise an empty
        // Optional is returned and nothing is planned.
        HdxContentDo hdxContentDo = HdxContentPoolServiceHandler.getInstance().get(docId);
        if (hdxContentDo == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[hdx-index]Doc is not exist. docId:{0}", docId);
            return Optional.empty();
        }
        hdxIndexDo = HdxIndexDoConverter.INSTANCE.domain2dto(hdxContentDo);
        // The default directory uses an empty extension, unlike the recreate path in create, which
        // appends getIndexDirExt().
        hdxIndexDo.setIndexDir(IndexDirUtils.getHdxIndexRelativeDir(docId, ""));
        hdxIndexDo.setCreateTime(getIndexCreateTime(hdxContentDo.getLoadTime()));
        // 默认索引状态为已规划
        hdxIndexDo.setState(IcsIndexConstants.INDEX_TASKSTATUS_WAITTING);
        // 规划中，索引进度为0
        hdxIndexDo.setRate("0");

        // 判断hdx文件中是否含有索引
        if (ZipUtils.isZipContainFile(hdxIndexDo.getPath(), HDX_RESOURCES_INDEX_PATH)) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Hdx exists original index, docId:{0}", docId);
            hdxIndexDo.setState(IcsIndexConstants.INDEX_TASKSTATUS_UPDATING);
            hdxIndexDo.setRate(IcsIndexConstants.INDEX_FINISHED_PROGRESS);
            // 更新加载记录中的索引状态，并推送索引进度
            LibLoadProcessServiceHandler.getInstance().updateIndexStatus(docId, "HDX",
                IcsIndexConstants.INDEX_TASKSTATUS_FINISH, hdxContentDo.getPath());
            pushHdxIndexProgressMessage(docId);

            // 使用原始索引，所以设置为索引路径为hdx文件中索引路径
            hdxIndexDo.setIndexDir(IndexDirUtils.getHdxLibIndexSaveRelativeDir(docId));
            // 解压原始索引
            OriginalIndexUnzipThread unzipThread =
                new OriginalIndexUnzipThread("HDX", hdxIndexDo.getPath(), docId);
            UnzipHelper.execute(unzipThread);
        }

        return Optional.of(hdxIndexDo);
    }

    /**
     * Looks up the libManageService bean from the Spring context on every call and reports the
     * finished progress for the docId with lib type "HDX".
     */
    private void pushHdxIndexProgressMessage(final String docId) {
        LibManageService libManageService = (LibManageService) SpringContextUtil.getBean("libManageService");
        libManageService.setIndexProgress(docId, IcsIndexConstants.INDEX_FINISHED_PROGRESS,
            "HDX");
    }

    /**
     * 删除索引
     *
     * @param docId 文档id
     * @return 删除索引产生的影响行数
     */
    public int deleteIndex(String docId) {
        // Returns 0 without touching disk when no row exists. Otherwise it returns the table
        // delete's row count, even if removing files failed, because those failures are only
        // logged.
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "[hdx-index]Delete index, docId:{0}", docId);
        HdxIndexDo hdxIndexDo = HdxIndexServiceHandler.getInstance().selectIndex(docId);
        if (hdxIndexDo == null) {
            CodeCCUtils.INSTANCE.debugLog(LOGGER, "[hdx-index]Index not exist, docId:{0}", docId);
            return 0;
        }

        // Only records in a creating or updating state are sent an interrupt.
        if (StringUtils.equalsAny(hdxIndexDo.getState(),
            IcsIndexConstants.INDEX_TASKSTATUS_CREATEING, IcsIndexConstants.INDEX_TASKSTATUS_UPDATING)) {
            interrupt(docId);
        }

        String indexRootDir = icsLiteStorageAdapter.getIndexPath();
        if (StringUtils.isBlank(indexRootDir)) {
            // 理论上不会走这里
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "index root dir is null, from ics lite storage adapter");
        } else {
            deleteLocalIndex(hdxIndexDo, indexRootDir);
        }

        return HdxIndexServiceHandler.getInstance().deleteIndex(docId);
    }

    /**
     * Failures in either step are logged, not raised, so deleteIndex goes on to the table delete
     * regardless.
     */
    private void deleteLocalIndex(HdxIndexDo hdxIndexDo, String indexRootDir) {
        // 先释放搜索缓存的indexReader，避免其占用索引文件导致删除失败
        if (!HdxSearchBusinessDaoHandler.INSTANCE.deleteIndexReaderCache(hdxIndexDo.getDocId())) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Delete search indexReader cache fail.");
        }
        File file = FileUtils.getFile(indexRootDir + hdxIndexDo.getIndexDir());
        // An already absent directory is skipped without logging.
        if (file.exists() && !IcsFileUtils.delFileOrDir(file, indexRootDir)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[hdx-index]Delete index dir exist fail, " +
                    "maybe affect index recreate. docId:{0}", hdxIndexDo.getDocId());
        }
    }

    /**
     * 向特定id索引发送中断信号
     *
     * @param docId 文档id
     */
    private void interrupt(String docId) {
        // The payload is the "index:" prefix plus the docId, posted on the eventBus on which
        // create and the base class register tasks.
        eventBus.post("index:" + docId);
    }

    /**
     * 创建数据库表
     */
    public void createIndexTb() {
        HdxIndexServiceHandler.getInstance().createIndexTb();
    }

    /**
     * 查询hdx索引
     *
     * @param docId 文档id
     * @return hdx索引
     */
    public HdxIndexDo selectIndex(String docId) {
        return HdxIndexServiceHandler.getInstance().selectIndex(docId);
    }

    /**
     * 删除脏数据
     *
     * @param docIds 已加载的文档id
     * @return 本地没有索引目录的文档id
     */
    public Set<String> verify(Set<String> docIds) {
        // A null or empty input returns an empty set at once, with no table or disk access.
        if (CollectionUtils.isEmpty(docIds)) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "Not exist loaded lib.");
            return SetUtils.emptySet();
        }
        // 清除数据库中不属于已加载文档的索引
        List<String> existDocIds = HdxIndexServiceHandler.getInstance().selectDocIds(new ArrayList<>(docIds));
        if (CollectionUtils.isNotEmpty(existDocIds)) {
            existDocIds.stream().filter(item -> !docIds.contains(item)).forEach(this::deleteIndex);
        }

        // Only the hdx subdirectory of the index root is scanned.
        String indexRootDir = icsLiteStorageAdapter.getIndexPath() + File.separator + "hdx";

        if (StringUtils.isBlank(indexRootDir)) {
            // 理论上不会走这里
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "index root dir is null, from ics lite storage adapter");
            return SetUtils.emptySet();
        }

        File file = FileUtils.getFile(indexRootDir);
        // listFiles returns null when the path is not a directory or cannot be read. A missing
        // directory gives all docIds; any other such case gives an empty set.
        File[] files = file.listFiles();
        if (!file.exists()) {
            return new HashSet<>(docIds);
        }
        if (!file.isDirectory() || files == null) {
            return SetUtils.emptySet();
        }

        // Starts from all loaded ids and drops each one whose directory is found, so the result is
        // the loaded ids that lack an index directory. For example, loaded {hdxA, hdxB} with
        // directories hdxA and hdxC returns {hdxB} and clears hdxC.
        Set<String> tempLoadedDocIds = new HashSet<>(docIds);
        for (File subFile : files) {
            String fileName = subFile.getName();
            // Entries whose names do not start with "hdx", in any case, are neither cleared nor
            // counted; the docIds check itself is case-sensitive.
            if (StringUtils.startsWithIgnoreCase(fileName, "hdx")) {
                if (!docIds.contains(fileName)) {
                    // 清理掉不包含在需要启动加入的docIds里的脏数据
                    CodeCCUtils.INSTANCE.infoLog(LOGGER, "[hdx-index]Clear dirty data docId:{0}", fileName);
                    deleteLocalIndexOfNoUse(subFile, new String[]{"index", "searchFilter.html"});
                } else {
                    tempLoadedDocIds.remove(fileName);
                }
            }
        }

        return tempLoadedDocIds;
    }

    /**
     * 查询hdx索引进度
     *
     * @return 文档id与索引进度的映射
     */
    public Map<String, String> selectIndexProgress() {
        // An empty table yields an empty map without any page query.
        int count = HdxIndexServiceHandler.getInstance().queryTotalNums();
        Map<String, String> indexProgressMap = new HashMap<>();
        if (count == 0) {
            return indexProgressMap;
        }

        // With count 800, one call selectByPage(0, 800) is made.
        if (count <= PAGE_SIZE) {
            List<HdxIndexDo> hdxIndexDos = HdxIndexServiceHandler.getInstance().selectByPage(0, count);
            getIndexProgress(hdxIndexDos, indexProgressMap);
        } else {
            // Trace for count 2500: calls are (0,1000), (1000,2000) and (2000,2500). After the
            // third call start becomes 2500 and the loop ends.
            int start = 0;
            int len = PAGE_SIZE;
            while (start < count) {
                List<HdxIndexDo> hdxIndexDos = HdxIndexServiceHandler.getInstance().selectByPage(start, len);
                getIndexProgress(hdxIndexDos, indexProgressMap);
                start = len;
                len = Math.min(start + PAGE_SIZE, count);
            }
        }

        return indexProgressMap;
    }

    /**
     * Records are merged into the shared map, so a docId seen again overwrites its earlier entry.
     */
    private void getIndexProgress(List<HdxIndexDo> hdxIndexDos, Map<String, String> indexProgressMap) {
        if (CollectionUtils.isEmpty(hdxIndexDos)) {
            return;
        }

        hdxIndexDos.forEach(hdxIndexDo -> {
            String processRate = hdxIndexDo.getRate();
            // A blank rate on a finished or updating record is reported as the finished progress;
            // other blank rates are stored unchanged.
            if (StringUtils.isBlank(processRate) && StringUtils.equalsAny(hdxIndexDo.getState(),
                IcsIndexConstants.INDEX_TASKSTATUS_FINISH, IcsIndexConstants.INDEX_TASKSTATUS_UPDATING)) {
                processRate = IcsIndexConstants.INDEX_FINISHED_PROGRESS;
            }
            indexProgressMap.put(hdxIndexDo.getDocId(), processRate);
        });
    }

    /**
     * 索引是否需要删除重建
     *
     * @param searchManagerBase 查询管理类
     * @param indexDir 索引路径
     * @param libLang 索引语言
     * @return 是否需要删除重建
     */
    @Override
    public boolean isNeedUpdate(SearchManagerBase searchManagerBase, String indexDir, String libLang) {
        // Delegates unchanged to AbstractIndexService.
        return super.isNeedUpdate(searchManagerBase, indexDir, libLang);
    }

    /**
     * 索引创建时间是否大于等于hdx包加载时间
     *
     * @param indexCreateTime 索引创建时间
     * @param libLoadTime hdx包加载时间
     * @return 索引创建时间是否大于等于hdx包加载时间
     */
    @Override
    public boolean isLastestIndex(String indexCreateTime, long libLoadTime) {
        // Delegates unchanged to AbstractIndexService.
        return super.isLastestIndex(indexCreateTime, libLoadTime);
    }

    /**
     * 是否有空闲线程
     *
     * @return 是否有空闲线程
     */
    @Override
    public boolean hasIdleThreads() {
        // Delegates unchanged to AbstractIndexService.
        return super.hasIdleThreads();
    }

    /**
     * Holder idiom: INSTANCE is built when this nested class is first loaded, which happens on the
     * first getInstance call.
     */
    private static class HdxIndexBusinessDaoHandlerHolder {
        private static final HdxIndexBusinessDaoHandler INSTANCE = new HdxIndexBusinessDaoHandler();
    }
}
