/*
 * Runs one virtual-folder index build in a separate JVM process and keeps the virtual folder
 * record in step with it. run copies the navigation XML into the index area, marks the record as
 * creating, starts the child process for VfIndexSubProcess, sends it the library descriptor as
 * JSON and waits up to the configured timeout. An "index:<docId>" string posted on the event bus
 * sets a volatile cancel flag and kills the child, and run checks that flag just before and just
 * after starting the process. The finally step records finish or failure, switches the record to
 * the new directory after a successful rebuild, and removes leftover files after a cancel.
 */
package com.huawei.support.icslite.business.index.task;

import com.alibaba.fastjson2.JSON;
import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.Subscribe;
import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageAdapter;
import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageInstance;
import com.huawei.support.icscbb.commonsearch.index.entity.HdxLibDo;
import com.huawei.support.icscbb.commonsearch.lucene.search.exception.SearchException;
import com.huawei.support.icscbb.commonsearch.lucene.search.service.SearchManagerBase;
import com.huawei.support.icscbb.commonsearch.search.component.SearchProcessor;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.sys.SystemCommandUtils;
import com.huawei.support.icslite.business.index.common.IndexProgressHelper;
import com.huawei.support.icslite.business.index.constant.IcsIndexConstants;
import com.huawei.support.icslite.business.index.process.VfIndexSubProcess;
import com.huawei.support.icslite.business.index.process.helper.ProcessHelper;
import com.huawei.support.icslite.business.virtualfolder.constant.VirtualFolderNaviConstants;
import com.huawei.support.icslite.business.virtualfolder.util.VirtualFolderUtils;
import com.huawei.support.icslite.virtualfolder.dto.VirtualFolderDo;
import com.huawei.support.icslite.virtualfolder.service.impl.VirtualFolderServiceHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import lombok.NoArgsConstructor;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * create or rebuild the index of the virtual folder.
 */
@NoArgsConstructor
public class VfIndexFileTask extends IndexProgressHelper implements Runnable {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(VfIndexFileTask.class);

    /**
     * Storage singleton whose index root path is joined with stored relative index directories
     * when an old index is deleted.
     */
    private final IcsLiteStorageAdapter icsLiteStorageAdapter = IcsLiteStorageInstance.getInstance();

    /**
     * Handed to the progress helpers so they can read the index being built in hdxLibDo's index
     * directory.
     */
    private final SearchManagerBase searchManagerBase = new SearchManagerBase();

    /**
     * Must be set through setHdxLibDo before run; when it is null, run logs an error and returns
     * without touching any record.
     */
    private HdxLibDo hdxLibDo;

    /**
     * JRE home; the launcher is built as javaHome/bin/icslite_index.
     */
    private String javaHome;

    /**
     * Must be set before run reaches its finally step, which unregisters this task from the bus.
     */
    private AsyncEventBus eventBus;

    /**
     * Volatile because run assigns it on the worker thread while exitProcess may read it from an
     * event-bus thread.
     */
    private volatile Process process;

    /**
     * Set to true only by dealWithEvent and never reset here, so a task that has been canceled
     * once stays canceled.
     */
    private volatile boolean isCancelTask = false;


    @Override
    protected void updateProgress(String rate) {
        String docId = hdxLibDo.getDocId();
        String progressRate = rate;
        // When isInterrupt reports true, the finished-progress constant is written in place of the
        // given rate.
        if (isInterrupt()) {
            progressRate = IcsIndexConstants.INDEX_FINISHED_PROGRESS;
        }
        updateVfProgress(docId, progressRate);
    }

    @Override
    protected void exitProcess() {
        CodeCCUtils.INSTANCE.infoLog(log, "[vf-index]Exit index process.");
        cancelTask();
        // The process is null when the cancel comes before it starts, so only a started, live
        // process is destroyed.
        if (this.process != null && this.process.isAlive()) {
            this.process.destroyForcibly();
        }
    }

    @Override
    public void run() {
        // Returning here skips the finally step, so no status is written and the bus registration
        // stays in place.
        if (hdxLibDo == null) {
            CodeCCUtils.INSTANCE.errorLog(log, "[vf-index]Start create process but hdxLibDo is null.");
            return;
        }
        String docId = hdxLibDo.getDocId();

        // A failed copy is only logged and the build goes on.
        this.copyNaviXml(docId);

        CodeCCUtils.INSTANCE.infoLog(log, "[vf-index]Start create process, the docId is {0}", docId);

        // create dump dir
        this.createDumpDir();

        // Zero means success; the exception path forces 1, and the finally step treats any
        // non-zero value as failure.
        int processStatus = 0;
        try {
            // update index log record to creating
            this.updateIndexStatusToCreating(docId, this.getTaskStatusByTaskType(hdxLibDo.getTaskType()));

            // start process
            String javaBin =
                    this.javaHome + File.separator + "bin" + File.separator + "icslite_index";
            // Arguments come from the VfIndexSubProcess class, the launcher path, the JVM options
            // and the jar exclusion list, with no extra program arguments.
            List<String> cmdList =
                    SystemCommandUtils.getProcessArgs(VfIndexSubProcess.class, javaBin, getProcessJvmOpts(),
                            new ArrayList<>(), EXCLUDE_JAR_LIST);
            ProcessBuilder builder = new ProcessBuilder(cmdList);

            CodeCCUtils.INSTANCE.infoLog(log, "[vf-index]Index process start before, docId is {0}", docId);
            // Returning here still runs the finally step, which marks the task failed because the
            // cancel flag is set.
            if (isCancelTask) {
                CodeCCUtils.INSTANCE.infoLog(log, "[vf-index]Index process start canceled, docId is {0}", docId);
                return;
            }
            // A cancel that arrives from here on finds a non-null process, and exitProcess can
            // kill it.
            process = builder.start();
            CodeCCUtils.INSTANCE.infoLog(log, "[vf-index]Index process start after, docId is {0}", docId);
            // A cancel that arrived while the process was starting; the finally block kills it.
            if (isCancelTask) {
                CodeCCUtils.INSTANCE.infoLog(log, "[vf-index]Index process canceled after start, docId is {0}", docId);
                return;
            }

            // write hdx do to process
            ProcessHelper.writeArg(process, JSON.toJSONString(hdxLibDo));

            // update index progress
            if (StringUtils.equals(hdxLibDo.getTaskType(), IcsIndexConstants.ICSINDEX_TASK_TYPE_NEW)) {
                // Only a new build polls progress while the child runs; a rebuild writes progress
                // only once, after the wait.
                asyncUpdateIndexProgress(searchManagerBase, hdxLibDo.getIndexDir(), hdxLibDo.getIndexLang());
            }
            // Waits at most getProcessTimeOut minutes and returns the exit status used to decide
            // between finish and fail.
            processStatus = SystemCommandUtils.waitFor(process, getProcessTimeOut(), TimeUnit.MINUTES);
            if (StringUtils.equalsAny(hdxLibDo.getTaskType(), IcsIndexConstants.ICSINDEX_TASK_TYPE_NEW,
                IcsIndexConstants.ICSINDEX_TASK_TYPE_RECREATE)) {
                CodeCCUtils.INSTANCE.infoLog(log, "[vf-index]Last update index progress after process, docId is {0}",
                        docId);
                // Takes a final progress reading once the child has ended, so the record shows the
                // last state of the index.
                updateIndexProgress(searchManagerBase, hdxLibDo.getIndexDir(), hdxLibDo.getIndexLang());
            }
        } catch (InterruptedException | IOException | SearchException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "[vf-index]VfIndexSubProcess process error", e);
            // Interruption, I/O and search errors all become status 1, so the finally step records
            // failure and removes the index directory.
            processStatus = 1;
        } finally {
            // final operate
            this.finalOperateProcessEnd(docId, processStatus);
        }

        CodeCCUtils.INSTANCE.infoLog(log, "[vf-index]End create index:{0}", hdxLibDo.getDocId());
    }

    private void copyNaviXml(String docId) {
        // Both templates are formatted with the docId: the first names the saved navigation file,
        // the second the copy inside the index area.
        String naviXmlPath = String.format(Locale.ENGLISH, VirtualFolderNaviConstants.NAVI_SAVE_PATH_TEMPLATE, docId);
        String indexNaviXmlPath = String.format(Locale.ENGLISH,
                VirtualFolderNaviConstants.VIRTUAL_FOLDER_INDEX_NAVI_XML, docId);
        if (!VirtualFolderUtils.copyNaviToIndex(naviXmlPath, indexNaviXmlPath)) {
            CodeCCUtils.INSTANCE.errorLog(log, "[vf-index]Copy navi xml fail,docId is {0}.", docId);
            return;
        }
        CodeCCUtils.INSTANCE.infoLog(log, "[vf-index]Copy navi xml success,docId is {0}.", docId);
    }

    private void finalOperateProcessEnd(String docId, int processStatus) {
        // Called from run's finally block, so it runs on success, on failure and on an early
        // return after a cancel.
        CodeCCUtils.INSTANCE.infoLog(log, "[vf-index]Final operate end process, docId:{0}", docId);

        // close process
        this.cancelTask();
        // unregister event bus
        this.eventBus.unregister(this);

        String taskStatus = IcsIndexConstants.INDEX_TASKSTATUS_FINISH;
        // For example, exit status 0 without a cancel records finish, while status 1, or status 0
        // after a cancel, records fail and destroys the process forcibly.
        if (processStatus != 0 || isCancelTask) {
            taskStatus = IcsIndexConstants.INDEX_TASKSTATUS_FAIL;
            CodeCCUtils.INSTANCE.errorLog(log, "[vf-index]The index is not created properly.");
            if (this.process != null) {
                // 若子进程出现异常，则只能强制销毁
                this.process.destroyForcibly();
            }
        }
        this.updateVfIndexRecord(docId, taskStatus);

        // the task is interrupt, and delete index and navi.
        if (isCancelTask) {
            // Only a cancel removes the navigation copy, the index directory and, if it is then
            // empty, the resource directory.
            this.deleteVfDirtyDirectory(docId);
        }
    }

    private void updateVfIndexRecord(String docId, String taskStatus) {
        // On failure the partly built index directory is deleted before the fail status is
        // written.
        if (StringUtils.equals(taskStatus, IcsIndexConstants.INDEX_TASKSTATUS_FAIL)) {
            String indexDir = hdxLibDo.getIndexDir();
            CodeCCUtils.INSTANCE
                    .infoLog(log, "[vf-index]The index task fail and will delete index directory,directory is {0}.",
                            indexDir);
            this.deleteVfIndexDirectory(indexDir);
            this.updateVfStatus(docId, taskStatus);
            return;
        }

        // only a rebuilt index needs its directory switched.
        if (!StringUtils.equals(hdxLibDo.getTaskType(), IcsIndexConstants.ICSINDEX_TASK_TYPE_RECREATE)) {
            // A new build keeps the directory already stored, so only its status is written.
            this.updateVfStatus(docId, taskStatus);
            return;
        }

        // switch to the new index directory.
        File indexDirFile = FileUtils.getFile(hdxLibDo.getIndexDir());
        // The switch happens only when the new directory exists and holds at least one entry.
        if (indexDirFile.exists() && ArrayUtils.isNotEmpty(indexDirFile.listFiles())) {
            String absIndexDir = hdxLibDo.getIndexDir();
            // The stored value is the tail of the absolute path from the vf/docId/index segment;
            // for example, with "/" as separator, "/data/x/vf/D1/index2" becomes "/vf/D1/index2".
            String relativeIndexDir = StringUtils.substring(absIndexDir, absIndexDir
                    .indexOf(File.separator + "vf" + File.separator + hdxLibDo.getDocId()
                            + File.separator + "index"));
            // The old relative directory is read before the record changes so that it can still be
            // deleted after the switch.
            String oldIndexRelativeDir = VirtualFolderServiceHandler.getInstance().getVfByDocId(docId).getIndexDir();
            // update ivf index dir
            if (this.updateVfIndexDir(docId, relativeIndexDir)) {
                // delete the old index directory
                this.deleteOldIndex(oldIndexRelativeDir);
                // Finish is written only after the record points at the new directory.
                this.updateVfStatus(docId, taskStatus);
            }
        }
    }

    private void deleteOldIndex(String indexDir) {
        CodeCCUtils.INSTANCE.infoLog(log, "[vf-index]Index updated, will delete old index docId:{0}",
                hdxLibDo.getDocId());
        // Stored index directories are relative, so the root path is prepended to reach the old
        // index on disk.
        String indexRootPath = icsLiteStorageAdapter.getIndexPath();
        // drop the cached index reader of the old index path
        if (!SearchProcessor
                .deleteIndexReaderCache(indexRootPath + indexDir, "libtasktype")) {
            CodeCCUtils.INSTANCE.errorLog(log, "[vf-index]Index updated, delete old search indexReader cache fail.");
        }
        // delete old index directory
        File file = FileUtils.getFile(indexRootPath + indexDir);
        // The index root is passed along with the directory, and a failure is only logged.
        if (file.exists() && !IcsFileUtils.delFileOrDir(file, indexRootPath)) {
            CodeCCUtils.INSTANCE
                    .errorLog(log, "[vf-index]Index updated, old index directory delete fail. docId:{0}",
                            hdxLibDo.getDocId());
        }
    }

    private boolean updateVfStatus(String docId, String status) {
        // Each of the three wrappers fills a single field of the update object and leaves the
        // other two null.
        return this.updateVirtualFolder(docId, status, null, null);
    }

    private boolean updateVfIndexDir(String docId, String indexDir) {
        return this.updateVirtualFolder(docId, null, null, indexDir);
    }

    private boolean updateVfProgress(String docId, String progress) {
        return this.updateVirtualFolder(docId, null, progress, null);
    }

    private boolean updateVirtualFolder(String docId, String status, String progress, String indexDir) {
        // A partial record keyed by docId; which null fields the service ignores depends on
        // updateVirtualFolder in the handler.
        VirtualFolderDo virtualFolderDo = new VirtualFolderDo();
        virtualFolderDo.setDocId(docId);
        virtualFolderDo.setIndexStatus(status);
        virtualFolderDo.setIndexProcess(progress);
        virtualFolderDo.setIndexDir(indexDir);
        return VirtualFolderServiceHandler.getInstance().updateVirtualFolder(virtualFolderDo);
    }

    private void updateIndexStatusToCreating(String docId, String taskType) {
        // 当处于离线断点续建状态时，不应该修改ivf的索引状态为创建中
        if (!StringUtils.equals(taskType, IcsIndexConstants.INDEX_TASKSTATUS_UPDATING)) {
            this.updateVfStatus(docId, IcsIndexConstants.INDEX_TASKSTATUS_CREATEING);
        }
    }

    /**
     * set HdxLibDo
     *
     * @param libInfo HdxLibDo
     * @return VfIndexFileTask
     */
    public VfIndexFileTask setHdxLibDo(HdxLibDo libInfo) {
        // The setters return this so that a caller can chain them before handing the task to an
        // executor.
        this.hdxLibDo = libInfo;
        return this;
    }

    /**
     * set eventBus
     *
     * @param asyncEventBus eventBus
     * @return VfIndexFileTask
     */
    public VfIndexFileTask setEventBus(AsyncEventBus asyncEventBus) {
        this.eventBus = asyncEventBus;
        return this;
    }

    /**
     * set javaHome
     *
     * @param jreHome javaHome
     * @return VfIndexFileTask
     */
    public VfIndexFileTask setJavaHome(String jreHome) {
        this.javaHome = jreHome;
        return this;
    }

    /**
     * deal interrupt event
     *
     * @param event event
     */
    @Subscribe
    public void dealWithEvent(String event) {
        // Only this task's event matches; for docId "D1" the event must be exactly "index:D1", and
        // any other string is ignored.
        if (StringUtils.equals("index:" + hdxLibDo.getDocId(), event)) {
            CodeCCUtils.INSTANCE.infoLog(log, "VfIndexFileTask subscribe and deal interrupt event, docId is {0}.",
                    hdxLibDo.getDocId());

            // the task may not be started yet, so mark it canceled before the process starts.
            isCancelTask = true;

            // Kills the child if it is already running; if not, the flag alone makes run stop at
            // one of its cancel checks.
            this.exitProcess();
        }
    }

    private void deleteVfDirtyDirectory(String docId) {
        // Removal goes in order: the navigation copy, then the index directory, then the resource
        // directory, and it stops at the first failed step.
        String vfResourcePath = String.format(Locale.ENGLISH, VirtualFolderNaviConstants.VF_NAVI_PATH_TEMPLATE, docId);
        File file = FileUtils.getFile(vfResourcePath);
        if (!file.exists()) {
            CodeCCUtils.INSTANCE
                    .infoLog(log, "[vf-index]Interrupt need not delete vf resource directory because not exists, path is {0}.",
                            vfResourcePath);
            return;
        }
        // delete indexNavi.xml file of index directory
        if (!deleteIndexNaviXml(docId)) {
            return;
        }
        // delete index directory
        if (!deleteVfIndexDirectory(hdxLibDo.getIndexDir())) {
            return;
        }
        // The resource directory is removed only when it has no entries left, so other files in it
        // are kept.
        if (Objects.isNull(file.listFiles()) || Objects.requireNonNull(file.listFiles()).length == 0) {
            boolean isDelete;
            CodeCCUtils.INSTANCE
                    .infoLog(log, "[vf-index]Interrupt will delete vf dirty dir because list files is null or length is 0, path is {0}.",
                            vfResourcePath);
            // deleteQuietly reports failure through its return value instead of throwing.
            isDelete = FileUtils.deleteQuietly(file);
            if (!isDelete) {
                CodeCCUtils.INSTANCE
                        .errorLog(log, "[vf-index]Interrupt event delete ivf resource directory fail, path is {0}.",
                                vfResourcePath);
                return;
            }
            CodeCCUtils.INSTANCE
                    .infoLog(log, "[vf-index]Interrupt event delete vf resource directory success, path is {0}.",
                            vfResourcePath);
        }
    }

    private boolean deleteVfIndexDirectory(String indexDir) {
        CodeCCUtils.INSTANCE
                .infoLog(log, "[vf-index]DeleteVfIndexDirectory will delete index directory,directory is {0}.",
                        indexDir);
        File indexDirFile = FileUtils.getFile(indexDir);
        // A missing directory counts as deleted, so cleanup after a cancel can go on to the next
        // step.
        if (!indexDirFile.exists()) {
            return true;
        }
        boolean isDelete = FileUtils.deleteQuietly(indexDirFile);
        if (!isDelete) {
            CodeCCUtils.INSTANCE.errorLog(log, "[vf-index]DeleteVfIndexDirectory index directory fail,directory is {0}.",
                    indexDir);
        }
        return isDelete;
    }

    private boolean deleteIndexNaviXml(String docId) {
        String indexNaviXmlPath = String.format(Locale.ENGLISH,
                VirtualFolderNaviConstants.VIRTUAL_FOLDER_INDEX_NAVI_XML, docId);
        File indexNaviFile = FileUtils.getFile(indexNaviXmlPath);
        // A missing file counts as deleted, so the next cleanup step still runs.
        if (!indexNaviFile.exists()) {
            return true;
        }
        if (!FileUtils.deleteQuietly(indexNaviFile)) {
            CodeCCUtils.INSTANCE.errorLog(log, "[vf-index]DeleteIndexNaviXml delete indexNavi.xml fail, path is {0}.",
                    indexNaviXmlPath);
            return false;
        }
        return true;
    }
}
