/*
 * Builds the search index for one HDX lib in a separate process and records how it ended. run
 * reads the lib's content-pool entry, marks the index as creating, starts the sub-process and
 * hands it the lib info as JSON, waits up to a timeout, then refreshes progress. The finally block
 * then writes the finish or fail status and unregisters from the event bus. A String event
 * "index:<docId>" cancels the task; isCancelTask and process are shared between that subscriber
 * and run under this object's lock. The three setters must be called before run, which
 * dereferences their fields.
 */
package com.huawei.support.icslite.business.index.task;

import com.alibaba.fastjson2.JSON;
import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.Subscribe;
import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageInstance;
import com.huawei.support.icscbb.commonsearch.index.entity.HdxLibDo;
import com.huawei.support.icscbb.commonsearch.lucene.search.exception.SearchException;
import com.huawei.support.icscbb.commonsearch.lucene.search.service.SearchManagerBase;
import com.huawei.support.icscbb.commonsearch.search.component.SearchProcessor;
import com.huawei.support.icscbb.commonsearch.searchdb.dto.HdxIndexDo;
import com.huawei.support.icscbb.commonsearch.searchdb.service.impl.HdxIndexServiceHandler;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.sys.SystemCommandUtils;
import com.huawei.support.icslite.business.index.common.IndexProgressHelper;
import com.huawei.support.icslite.business.index.constant.IcsIndexConstants;
import com.huawei.support.icslite.business.index.process.HdxIndexSubProcess;
import com.huawei.support.icslite.business.index.process.helper.ProcessHelper;
import com.huawei.support.icslite.business.libloadprocess.service.impl.LibLoadProcessServiceHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;

public class HdxIndexFileTask extends IndexProgressHelper implements Runnable {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(HdxIndexFileTask.class);
    private final SearchManagerBase searchManagerBase = new SearchManagerBase();
    private HdxLibDo hdxLibDo;
    private String javaHome;
    private AsyncEventBus eventBus;
    /**
     * Null until the sub-process starts inside the synchronized block in run; exitProcess and
     * finalOperateProcessEnd check for null before destroying it.
     */
    private Process process;
    /**
     * Set true by dealWithEvent under the lock. run checks it before launching, and
     * finalOperateProcessEnd uses it to turn the outcome into a failure.
     */
    private boolean isCancelTask = false;

    @Override
    public void run() {
        String docId = hdxLibDo.getDocId();
        HdxContentDo hdxContentDo = HdxContentPoolServiceHandler.getInstance().get(docId);
        // A lib that is missing from the content pool or flagged deleted returns here, before the
        // try. No status is written and the task is unregistered from the event bus.
        if (Objects.isNull(hdxContentDo) || hdxContentDo.isLibDeleted()) {
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "[index]Hdx lib is deleted : {0}", docId);
                eventBus.unregister(this);
                return;
        }
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "[hdx-index]Start create index:{0}", docId);
        createDumpDir();
        // Zero means success. It becomes nonzero only from the sub-process result or a caught
        // exception. A cancel before launch leaves it 0, but isCancelTask still marks that run
        // failed.
        int processStatus = 0;
        try {
            String taskType = getTaskStatusByTaskType(hdxLibDo.getTaskType());
            // Skipped when the derived status equals INDEX_TASKSTATUS_UPDATING.
            updateIndexStatusToCreating(docId, taskType);

            HdxIndexServiceHandler.getInstance().updateIndex(docId, taskType, "");

            // For example, javaHome /opt/jre gives /opt/jre/bin/icslite_index on Unix.
            String javaBin = javaHome + File.separator + "bin" + File.separator + "icslite_index";
            // The argument list is empty because the lib details reach the sub-process through
            // ProcessHelper.writeArg, not on the command line.
            List<String> cmdList = SystemCommandUtils.getProcessArgs(HdxIndexSubProcess.class, javaBin,
                getProcessJvmOpts(), new ArrayList<>(), EXCLUDE_JAR_LIST);
            ProcessBuilder builder = new ProcessBuilder(cmdList);
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "[hdx-index]Index process start before, docId is {0}", docId);
            // The check and the start share the lock with dealWithEvent, so a cancel cannot fall
            // between them. Either the launch is skipped, or the subscriber later sees the started
            // process and destroys it.
            synchronized (this) {
                if (isCancelTask) {
                    CodeCCUtils.INSTANCE.infoLog(LOGGER, "[hdx-index]Index process start canceled, docId is {0}",
                        docId);
                    // The finally block still runs on this return and records a failure because
                    // isCancelTask is true; the End log line below is skipped.
                    return;
                }
                process = builder.start();
            }
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "[hdx-index]Index process start after, docId is {0}", docId);
            ProcessHelper.writeArg(process, JSON.toJSONString(hdxLibDo));
            // Only new-index tasks get live progress polling while the process runs; recreate
            // tasks get just the final update after the wait.
            if (StringUtils.equals(hdxLibDo.getTaskType(), IcsIndexConstants.ICSINDEX_TASK_TYPE_NEW)) {
                asyncUpdateIndexProgress(searchManagerBase, hdxLibDo.getIndexDir(), hdxLibDo.getIndexLang());
            }
            // Waits at most getProcessTimeOut() minutes. Any nonzero result is recorded as a
            // failure in finalOperateProcessEnd.
            processStatus = SystemCommandUtils.waitFor(process, getProcessTimeOut(), TimeUnit.MINUTES);
            if (StringUtils.equalsAny(hdxLibDo.getTaskType(),
                new CharSequence[]{IcsIndexConstants.ICSINDEX_TASK_TYPE_NEW,
                    IcsIndexConstants.ICSINDEX_TASK_TYPE_RECREATE})) {
                updateIndexProgress(searchManagerBase, hdxLibDo.getIndexDir(), hdxLibDo.getIndexLang());
            }
        } catch (InterruptedException | IOException | SearchException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[hdx-index]HdxIndexSubProcess process error", e);
            // Forces a failure status for these errors, since the sub-process result may never
            // have been read.
            processStatus = 1;
        } finally {
            finalOperateProcessEnd(docId, processStatus);
        }

        CodeCCUtils.INSTANCE.infoLog(LOGGER, "[hdx-index]End create index:{0}", hdxLibDo.getDocId());
    }

    /**
     * Runs from run's finally block, so it covers success, failure and cancel. Failure means a
     * nonzero status or a cancel; a process that was started is then killed. Both the load-process
     * record and the index record get the final status.
     */
    private void finalOperateProcessEnd(String docId, int processStatus) {
        this.cancelTask();
        eventBus.unregister(this);
        String taskStatus = IcsIndexConstants.INDEX_TASKSTATUS_FINISH;
        if (processStatus != 0 || isCancelTask) {
            taskStatus = IcsIndexConstants.INDEX_TASKSTATUS_FAIL;
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "[hdx-index]The index is not created properly. Only some " +
                "documents can be queried. Maybe time out.");
            // The process is null when the cancel came before launch or when builder.start()
            // threw.
            if (Objects.nonNull(this.process)) {
                this.process.destroyForcibly();
            }
        }
        LibLoadProcessServiceHandler.getInstance().updateIndexEnd(docId, "HDX", taskStatus,
            hdxLibDo.getPath());
        updateIndexRecord(taskStatus);
    }

    /**
     * Reads the path from the content-pool entry again, while the end and progress updates use
     * hdxLibDo.getPath().
     */
    private void updateIndexStatusToCreating(String docId, String taskType) {
        if (!StringUtils.equals(taskType, IcsIndexConstants.INDEX_TASKSTATUS_UPDATING)) {
            LibLoadProcessServiceHandler.getInstance().updateIndexStatus(docId, "HDX",
            IcsIndexConstants.INDEX_TASKSTATUS_CREATEING,
            HdxContentPoolServiceHandler.getInstance().get(docId).getPath());
        }
    }

    /**
     * Failures and every task type other than recreate only write the status. A successful
     * recreate first needs a non-empty index directory. It then points the record at that
     * directory and deletes the old one before writing the status. With an empty or missing
     * directory, or an update of zero rows, no status is written.
     */
    private void updateIndexRecord(String taskStatus) {
        if (StringUtils.equals(taskStatus, IcsIndexConstants.INDEX_TASKSTATUS_FAIL) ||
            !StringUtils.equals(hdxLibDo.getTaskType(), IcsIndexConstants.ICSINDEX_TASK_TYPE_RECREATE)) {
            HdxIndexServiceHandler.getInstance().updateIndex(hdxLibDo.getDocId(), taskStatus, "");
            return;
        }
        File file = FileUtils.getFile(hdxLibDo.getIndexDir());
        if (file.exists() && ArrayUtils.isNotEmpty(file.listFiles())) {
            HdxIndexDo hdxIndexDo = new HdxIndexDo();
            hdxIndexDo.setDocId(hdxLibDo.getDocId());
            String absIndexDir = hdxLibDo.getIndexDir();
            // Keeps the part from the "hdx/<docId>/index" segment on. For example,
            // /data/idx/hdx/D1/index_2 with docId D1 gives /hdx/D1/index_2, which deleteOldIndex
            // later prefixes with the storage index root.
            String relativeIndexDir = StringUtils.substring(absIndexDir,
                absIndexDir.indexOf(File.separator + "hdx" + File.separator + hdxLibDo.getDocId() +
                    File.separator + "index"));
            hdxIndexDo.setIndexDir(relativeIndexDir);
            // The old record is read before the update so its directory is still known when it is
            // deleted.
            HdxIndexDo oldHdxIndexDo = HdxIndexServiceHandler.getInstance().selectIndex(hdxLibDo.getDocId());
            // The old index is removed only after the record moved to the new directory, so the
            // record never points at a deleted index.
            if (HdxIndexServiceHandler.getInstance().update(hdxIndexDo) > 0) {
                deleteOldIndex(oldHdxIndexDo);
                HdxIndexServiceHandler.getInstance().updateIndex(hdxLibDo.getDocId(), taskStatus, "");
            }
        }
    }

    private void deleteOldIndex(HdxIndexDo hdxIndexDo) {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "[hdx-index]Index updated, delete old index docId:{0}",
            hdxLibDo.getDocId());
        // No earlier record means nothing to delete.
        if (hdxIndexDo == null) {
            return;
        }
        String indexRootPath = IcsLiteStorageInstance.getInstance().getIndexPath();
        // The cached readers are dropped before deleting the files. If that fails, only a log line
        // is written and the delete is still attempted.
        if (!SearchProcessor.deleteIndexReaderCache(indexRootPath + hdxIndexDo.getIndexDir(),
            "libtasktype")) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[hdx-index]Delete search indexReader cache fail." +
                "The file may not be deleted completely.");
        }
        File file = FileUtils.getFile(indexRootPath + hdxIndexDo.getIndexDir());
        if(file.exists() &&         !IcsFileUtils.delFileOrDir(file, indexRootPath)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[hdx-index]old index delete fail. docId:{0}",
                hdxLibDo.getDocId());
        }
    }

    /**
     * Called by the base class with the current rate. After an interrupt, only the index record is
     * set to the finished value, with no push or load-process update.
     */
    @Override
    protected void updateProgress(String rate) {
        String docId = hdxLibDo.getDocId();
        if (isInterrupt()) {
            HdxIndexServiceHandler.getInstance().updateProcessrate(docId, IcsIndexConstants.INDEX_FINISHED_PROGRESS);
        } else {
            pushIndexProgressMessage(docId, rate, "HDX");
            LibLoadProcessServiceHandler.getInstance().updateIndexProgress(docId, "HDX", rate,
                    hdxLibDo.getPath());
            HdxIndexServiceHandler.getInstance().updateProcessrate(hdxLibDo.getDocId(), rate);
        }
    }

    /**
     * Invoked by dealWithEvent while it holds the lock. It kills the sub-process only if one was
     * started and is still alive.
     */
    @Override
    protected void exitProcess() {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "[hdx-index]Exit index process.");
        this.cancelTask();
        if (this.process == null) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "[hdx-index]process is null.");
            return;
        }
        if (!this.process.isAlive()) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "[hdx-index]process is not alive.");
            return;
        }
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "[hdx-index]process is alive and will destroy.");
        this.process.destroyForcibly();
    }

    /**
     * Each setter returns this so they can be chained when the task is built.
     */
    public HdxIndexFileTask setHdxIndexTaskInfo(HdxLibDo libInfo) {
        this.hdxLibDo = libInfo;
        return this;
    }

    public HdxIndexFileTask setEventBus(AsyncEventBus asyncEventBus) {
        this.eventBus = asyncEventBus;
        return this;
    }

    public HdxIndexFileTask setJavaHome(String jreHome) {
        this.javaHome = jreHome;
        return this;
    }

    /**
     * The event bus passes every posted String here, and only the text "index:" plus this lib's
     * docId acts. For docId D1, "index:D1" cancels this task, while "index:D2" is ignored.
     */
    @Subscribe
    public void dealWithEvent(String event) {
        if (StringUtils.equals("index:" + hdxLibDo.getDocId(), event)) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "HdxIndexFileTask " + "subscribe and deal interrupt event, docId is {0}.",
                hdxLibDo.getDocId());
            synchronized (this) {
                isCancelTask = true;
                this.exitProcess();
            }
        }
    }
}
