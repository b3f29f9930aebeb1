/*
 * Builds the search index for one library document in a separate Java child process and records
 * the outcome. run checks that the library still exists and that a root dir is set, marks the
 * index as started, and launches IcsIndexSubProcess with the library record serialized to JSON. It
 * then waits with a timeout, pushes progress, and finally writes a finish or fail status. A cancel
 * event on the bus sets isCancelTask and kills the child; a lock on this instance orders that
 * against the process start. For a successful recreate task, the index record is pointed at the
 * new versioned dir and the old dirs are deleted.
 */
package com.huawei.support.icslite.business.index.task;

import com.alibaba.fastjson2.JSON;
import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.Subscribe;
import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageInstance;
import com.huawei.support.icscbb.commonsearch.index.constant.IndexConstants;
import com.huawei.support.icscbb.commonsearch.index.entity.HwIcsLibDo;
import com.huawei.support.icscbb.commonsearch.index.entity.HwIcsRelationDo;
import com.huawei.support.icscbb.commonsearch.lucene.search.exception.SearchException;
import com.huawei.support.icscbb.commonsearch.lucene.search.service.SearchManagerBase;
import com.huawei.support.icscbb.commonsearch.search.component.SearchProcessor;
import com.huawei.support.icscbb.commonsearch.searchdb.dto.IcsIndexDo;
import com.huawei.support.icscbb.commonsearch.searchdb.service.IcsIndexService;
import com.huawei.support.icscbb.commonsearch.searchdb.service.impl.IcsIndexServiceHandler;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.service.impl.IcsContentPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.sys.SystemCommandUtils;
import com.huawei.support.icslite.business.index.common.IndexDirUtils;
import com.huawei.support.icslite.business.index.common.IndexProgressHelper;
import com.huawei.support.icslite.business.index.constant.IcsIndexConstants;
import com.huawei.support.icslite.business.index.process.IcsIndexSubProcess;
import com.huawei.support.icslite.business.index.process.helper.ProcessHelper;
import com.huawei.support.icslite.business.libloadprocess.service.impl.LibLoadProcessServiceHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.NoArgsConstructor;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * 多语言索引的线程任务类
 */
public class IcsIndexHdxFileTask extends IndexProgressHelper implements Runnable {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IcsIndexHdxFileTask.class);
    /**
     * Library record that drives the task: docId, task type, index dir, language, version and
     * relation libs. It is also sent whole to the child process.
     */
    private final HwIcsLibDo hwIcsLibDo;
    private final IcsIndexService icsIndexService = IcsIndexServiceHandler.getInstance();
    private final String indexRootDir;
    private final AsyncEventBus eventBus;
    private final String javaHome;
    /**
     * Passed to the inherited progress helpers so they can read the index under construction.
     */
    private final SearchManagerBase searchManagerBase = new SearchManagerBase();
    /**
     * Stays null until builder.start succeeds. It is only written and read for cancelling while
     * holding this instance's lock.
     */
    private Process process;
    /**
     * Volatile because finalOperateProcessEnd reads it outside the lock after the event thread may
     * have set it.
     */
    private volatile boolean isCancelTask = false;

    /**
     * Copies the builder's fields without checks. eventBus must be non-null, because every exit
     * path of run calls unregister on it.
     */
    public IcsIndexHdxFileTask(Builder builder) {
        this.hwIcsLibDo = builder.icsIndexTaskInfo;
        this.indexRootDir = builder.indexRootDir;
        this.eventBus = builder.eventBus;
        this.javaHome = builder.javaHome;
    }

    @Override
    public void run() {
        String docId = hwIcsLibDo.getDocId();
        IcsContentDo icsContentDo = IcsContentPoolServiceHandler.getInstance().get(docId);
        // A library missing from the content pool, or flagged deleted, is skipped with no status
        // written at all.
        if(Objects.isNull(icsContentDo) || icsContentDo.isLibDeleted()){
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "[index]Ics lib is deleted : {0}", docId);
            eventBus.unregister(this);
            return;
        }
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "[index]Start create index:{0}", docId);
        if (StringUtils.isBlank(indexRootDir)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]Index root dir is null, from ics lite storage adapter");
            eventBus.unregister(this);
            return;
        }
        createDumpDir();
        int processStatus = 0;
        try {
            // The status derived from the task type drives both the start-time update and the
            // index record.
            String taskType = getTaskStatusByTaskType(hwIcsLibDo.getTaskType());
            updateIndexStartTime(docId, taskType);
            icsIndexService.updateIndex(docId, taskType, "");
            List<String> cmdList = getProcessCmdList();
            ProcessBuilder builder = new ProcessBuilder(cmdList);
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "[ics-index]Index process start before, docId is {0}", docId);
            // The check and the start share the lock with dealWithEvent. A cancel therefore either
            // lands before start, so the task returns early, or after this.process is set, so
            // exitProcess can kill it.
            synchronized (this) {
                if (isCancelTask) {
                    CodeCCUtils.INSTANCE.infoLog(LOGGER, "[ics-index]Index process start canceled, docId is {0}", docId);
                    // This return still runs the finally block. processStatus is 0 here, but
                    // isCancelTask is true, so the task is recorded as failed.
                    return;
                }
                this.process = builder.start();
            }
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "[ics-index]Index process start after, docId is {0}", docId);
            ProcessHelper.writeArg(this.process, JSON.toJSONString(hwIcsLibDo));
            // The first format argument is left empty, so the path is the library's index dir
            // followed by the formatted name built from docId alone.
            String indexDirAbsPath = hwIcsLibDo.getIndexDir()
                    + String.format(Locale.ENGLISH, IndexConstants.HDX_INDEXDIR_FORMAT, "", docId);
            // Live polling of progress is started only for NEW tasks. RECREATE tasks get a single
            // progress update after the wait.
            if (StringUtils.equals(hwIcsLibDo.getTaskType(), IcsIndexConstants.ICSINDEX_TASK_TYPE_NEW)) {
                asyncUpdateIndexProgress(searchManagerBase, indexDirAbsPath, hwIcsLibDo.getIndexLang());
            }
            // Any nonzero value returned here makes finalOperateProcessEnd record a failure.
            processStatus = SystemCommandUtils.waitFor(this.process, getProcessTimeOut(), TimeUnit.MINUTES);
            lastUpdateProgress(indexDirAbsPath);
        } catch (InterruptedException | IOException | SearchException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]IcsIndexSubProcess process error", e);
            // A checked failure while starting, writing to or waiting for the child is forced to a
            // failing status of 1.
            processStatus = 1;
        } finally {
            finalOperateProcessEnd(docId, processStatus);
        }
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "[index]End create index:{0}", hwIcsLibDo.getDocId());
    }

    private void finalOperateProcessEnd(String docId, int processStatus) {
        // The finally block reaches this on every path after the try starts, including the early
        // cancel return. The returns before the try skip it and unregister on their own.
        cancelTask();
        eventBus.unregister(this);
        String taskStatus = IcsIndexConstants.INDEX_TASKSTATUS_FINISH;
        // For example, exit code 0 with no cancel gives FINISH. Exit code 1, or any code combined
        // with a cancel, gives FAIL, and a still-running child is killed.
        if (processStatus != 0 || isCancelTask) {
            taskStatus = IcsIndexConstants.INDEX_TASKSTATUS_FAIL;
            CodeCCUtils.INSTANCE.warnLog(LOGGER,
                    "[index]The index is not created properly. Only some documents can be queried. Maybe timeout.");
            if (Objects.nonNull(this.process)) this.process.destroyForcibly();

        }
        LibLoadProcessServiceHandler.getInstance()
                .updateIndexEnd(docId, "ICS", taskStatus, hwIcsLibDo.getPath());
        updateIndexRecord(taskStatus);
    }

    /**
     * RECREATE tasks read progress from the versioned absolute index dir rather than the path
     * built in run. Task types other than NEW and RECREATE get no final update.
     */
    private void lastUpdateProgress(String indexPath) throws SearchException, IOException {
        String indexDirAbsPath = indexPath;
        if (StringUtils.equals(hwIcsLibDo.getTaskType(), IcsIndexConstants.ICSINDEX_TASK_TYPE_RECREATE)) {
            indexDirAbsPath = IndexDirUtils.getIcsIndexAbsoluteDir(hwIcsLibDo.getDocId(),
                    hwIcsLibDo.getSoftVersion());
        }
        if (StringUtils.equalsAny(hwIcsLibDo.getTaskType(), IcsIndexConstants.ICSINDEX_TASK_TYPE_NEW,
                IcsIndexConstants.ICSINDEX_TASK_TYPE_RECREATE)) {
            updateIndexProgress(searchManagerBase, indexDirAbsPath, hwIcsLibDo.getIndexLang());
        }
    }

    private List<String> getProcessCmdList() {
        // The executable launched is named icslite_index in javaHome/bin. The child runs
        // IcsIndexSubProcess with the configured JVM options, no extra arguments, and the excluded
        // jars left off the classpath.
        String javaBin = javaHome + File.separator + "bin" + File.separator + "icslite_index";
        return SystemCommandUtils.getProcessArgs(IcsIndexSubProcess.class, javaBin, getProcessJvmOpts(),
                new ArrayList<>(), EXCLUDE_JAR_LIST);
    }

    private void updateIndexStartTime(String docId, String taskType) {
        // Task types that map to the UPDATING status skip the CREATEING mark. The path comes from
        // a fresh content-pool lookup, not from hwIcsLibDo.
        if (!StringUtils.equals(taskType, IcsIndexConstants.INDEX_TASKSTATUS_UPDATING)) {
            LibLoadProcessServiceHandler.getInstance()
                    .updateIndexStatus(docId, "ICS", IcsIndexConstants.INDEX_TASKSTATUS_CREATEING,
                            IcsContentPoolServiceHandler.getInstance().get(docId).getPath());
        }
    }

    private void updateIndexRecord(String taskStatus) {
        // Failed tasks and all non-RECREATE tasks only write their status. The dir swap below runs
        // only for a successful RECREATE.
        if (StringUtils.equals(taskStatus, IcsIndexConstants.INDEX_TASKSTATUS_FAIL)
                || !StringUtils.equals(hwIcsLibDo.getTaskType(), IcsIndexConstants.ICSINDEX_TASK_TYPE_RECREATE)) {
            icsIndexService.updateIndex(hwIcsLibDo.getDocId(), taskStatus, "");
            return;
        }
        File file = FileUtils.getFile(IndexDirUtils.getIcsIndexAbsoluteDir(hwIcsLibDo.getDocId(),
                hwIcsLibDo.getSoftVersion()));
        // If the new versioned dir is missing or empty, or updateIndexDir changes no rows, no
        // final status is written and the old dirs are kept.
        if(file.exists() && ArrayUtils.isNotEmpty(file.listFiles())){
            // The relation libs and the library itself are all moved to the new dir in one
            // updateIndexDir call.
            List<String> docIds = hwIcsLibDo.getRelationLibInfos().stream().map(HwIcsRelationDo::getDocId)
                    .collect(Collectors.toList());
            docIds.add(hwIcsLibDo.getDocId());
            // The old dirs are read before updateIndexDir rewrites the records, so the list still
            // holds the dirs being replaced.
            List<String> oldIndexDirs = getOldIndexDirs();
            if (icsIndexService.updateIndexDir(hwIcsLibDo.getDocId(),hwIcsLibDo.getSoftVersion(), docIds) > 0) {
                deleteOldIndex(oldIndexDirs);
                icsIndexService.updateIndex(hwIcsLibDo.getDocId(), taskStatus, "");
            }
        }
    }

    private void deleteOldIndex(List<String> oldIndexDirs) {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "[index]Index updated, delete old index docId:{0}",
                hwIcsLibDo.getDocId());
        String indexRootPath = IcsLiteStorageInstance.getInstance().getIndexPath();
        oldIndexDirs.forEach(indexDir -> delIndexAndFile(indexRootPath, indexDir));
    }

    private void delIndexAndFile(String indexRootPath, String indexDir) {
        // The cached reader for the dir is dropped first. A failure here is only logged, and
        // deletion is still attempted.
        if (!SearchProcessor.deleteIndexReaderCache(indexDir, "libtasktype")) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,
                    "[index]Delete search indexReader cache fail.The file may not be deleted completely.");
        }
        File file = FileUtils.getFile(indexDir);
        // The root path goes to delFileOrDir along with the dir. A dir that no longer exists is
        // skipped without an error.
        if (file.exists()&& !IcsFileUtils.delFileOrDir(file, indexRootPath)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,"[index]old index delete fail. docId:{0}", hwIcsLibDo.getDocId());
        }

    }

    private List<String> getOldIndexDirs() {
        List<IcsIndexDo> icsIndexDos = IcsIndexServiceHandler.getInstance().selectIndex(hwIcsLibDo.getDocId());
        List<String> indexDirs = new ArrayList<>();
        String indexRootPath = IcsLiteStorageInstance.getInstance().getIndexPath();
        // A null result is treated as empty. Each stored indexDir is appended to the storage root
        // as is, with no separator added.
        Optional.ofNullable(icsIndexDos).orElse(new ArrayList<>())
                .forEach(icsIndexDo -> indexDirs.add(indexRootPath + icsIndexDo.getIndexDir()));
        return indexDirs;
    }

    @Override
    protected void updateProgress(String rate) {
        // Progress is dropped once the helper reports an interrupt. Otherwise each rate goes to
        // the pushed message, the index record and the library-load record.
        if (isInterrupt()){return;}
        String docId = hwIcsLibDo.getDocId();
        pushIndexProgressMessage(hwIcsLibDo.getDocId(), rate, "ICS");
        icsIndexService.updateProgress(hwIcsLibDo.getDocId(), rate);
        LibLoadProcessServiceHandler.getInstance()
                .updateIndexProgress(docId, "ICS", rate, hwIcsLibDo.getPath());
    }

    @Override
    protected void exitProcess() {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "[ics-index]Exit index process.");
        // The child is killed only if it was started and is still alive. A null process means the
        // cancel came before builder.start.
        cancelTask();
        if (this.process == null) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "[ics-index]process is null.");
            return;
        }

        if (!this.process.isAlive()) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "[ics-index]process is not alive.");
            return;
        }
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "[ics-index]process is alive and will destroy.");
        this.process.destroyForcibly();
    }

    /**
     * 监听事件处理者
     *
     * @param event 事件
     */
    @Subscribe
    public void dealWithEvent(String event) {
        // Every String posted on the bus reaches every registered task. Only the event "index:"
        // plus this task's docId cancels it.
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "[index]Exit index process.");
        if (StringUtils.equals("index:" + hwIcsLibDo.getDocId(), event)) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER,
                    "IcsIndexHdxFileTask subscribe and deal interrupt event, docId is {0}.", hwIcsLibDo.getDocId());
            // Setting the flag and killing the child under the lock pairs with the start block in
            // run.
            synchronized (this) {
                isCancelTask = true;
                exitProcess();
            }
        }
    }

    @NoArgsConstructor
    public static class Builder {
        private HwIcsLibDo icsIndexTaskInfo;
        private String indexRootDir;
        private AsyncEventBus eventBus;
        private String javaHome;

        public Builder icsIndexTaskInfo(HwIcsLibDo icsIndexTaskInfo) {
            this.icsIndexTaskInfo = icsIndexTaskInfo;
            return this;
        }

        public Builder setIndexRootDir(String indexRootDir) {
            this.indexRootDir = indexRootDir;
            return this;
        }

        public Builder setEventBus(AsyncEventBus eventBus) {
            this.eventBus = eventBus;
            return this;
        }

        public Builder setJavaHome(String home) {
            this.javaHome = home;
            return this;
        }

        public IcsIndexHdxFileTask build() {
            return new IcsIndexHdxFileTask(this);
        }
    }

}
