/*
 * Manages files inside managed directories: it registers files found on disk, reconciles records
 * with the disk, deletes records and files, and runs signature verification in the background.
 * verify wraps each file in a Callable held in verifyTaskQueue. A dispatcher job then moves those
 * tasks into VERIFY_POOL and keeps their futures. Each task marks its file as queued, then
 * verifying, then sets a final status from the .asc and .p7s checks. isVerifying reads the queue
 * and the futures to report when a run has finished. The single instance is created through
 * Holder, and its constructor restarts verification for files still stored as queued or verifying.
 */
package com.huawei.support.icslite.business.softwaremanage.service.impl;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.date.DateUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.thread.ThreadPoolFactory;
import com.huawei.support.icscbb.verify.service.lmpl.CMSVerifyServiceImpl;
import com.huawei.support.icscbb.verify.service.lmpl.PGPVerifyServiceImpl;
import com.huawei.support.icslite.business.download.util.WindowsUtils;
import com.huawei.support.icslite.business.downloadmanage.util.DownloadManangeUtils;
import com.huawei.support.icslite.business.softwaremanage.converter.SoftwareManageFileConverter;
import com.huawei.support.icslite.business.softwaremanage.dto.DirPathDto;
import com.huawei.support.icslite.business.softwaremanage.enums.VerifyStatusEnum;
import com.huawei.support.icslite.business.softwaremanage.service.SoftwareManageFileBusiness;
import com.huawei.support.icslite.business.softwaremanage.util.SoftwareManageUtils;
import com.huawei.support.icslite.business.softwaremanage.vo.SoftwareManageFileVo;
import com.huawei.support.icslite.download.dto.SoftwareManageFileDo;
import com.huawei.support.icslite.download.service.impl.SoftwareManageFileServiceHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;

/**
 * software management file business impl
 */
public class SoftwareManageFileBusinessHandler implements SoftwareManageFileBusiness {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(SoftwareManageFileBusinessHandler.class);

    // delete type that removes only the records, leaving the files on disk
    private static final String DELETE_ONLY_FILE = "0";

    /**
     * Bounds verifyTaskQueue, and is also passed to the pool factory. verify stops adding tasks
     * once verifyTaskQueue holds this many.
     */
    private static final int QUEUE_MAX_CAPACITY = 1000;
    private static final ThreadPoolExecutor VERIFY_POOL =
        ThreadPoolFactory.getThreadPool("SoftwareManageVerifyExecutor", 10, 60, 20, QUEUE_MAX_CAPACITY);
    /**
     * Tasks not yet submitted to the pool. verify fills it, and the dispatcher drains it while
     * holding the instance lock.
     */
    private final ArrayBlockingQueue<Callable<Boolean>> verifyTaskQueue = new ArrayBlockingQueue<>(QUEUE_MAX_CAPACITY);
    /**
     * Futures of submitted tasks. They are appended and cleared only while holding this instance's
     * lock, and isVerifying checks them.
     */
    private final List<Future<Boolean>> verifyFutures = new ArrayList<>();
    /**
     * Volatile because verify sets it on the caller's thread while isVerifying reads and resets
     * it.
     */
    private volatile boolean isVerifying = false;

    private SoftwareManageFileBusinessHandler() {
        // Files left in status 1 or 2 by an earlier run are queued again, so they do not stay
        // stuck in an in-progress state.
        List<Integer> fileIds = SoftwareManageFileServiceHandler.getInstance()
            .getFileIdsByStatus(Arrays.asList(VerifyStatusEnum.IN_VERIFICATION_QUEUE.getStatus(),
                VerifyStatusEnum.VERIFYING.getStatus()));
        if (CollectionUtils.isEmpty(fileIds)) {
            return;
        }
        if (!verify(fileIds)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Start verify task has error");
        }
    }

    /**
     * get instance
     *
     * @return instance
     */
    public static SoftwareManageFileBusinessHandler getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Lists only the direct entries of folder, not subfolders. The .asc, .p7s and .info companions
     * are skipped, so only payload files become records, and addCondition lets callers filter
     * further. Records get the dir id, path and name, with no status or verify time set. Returns
     * false when listing the folder throws an IOException.
     */
    private boolean addDirFile(int dirId, String path, Path folder, Predicate<Path> addCondition) {
        try (Stream<Path> fileList = Files.list(folder)) {
            fileList.filter(SoftwareManageUtils::isNormalFile)
                .filter(file -> !StringUtils.endsWithAny(file.toString(), ".asc", ".p7s", ".info"))
                .filter(addCondition)
                .forEach(file -> SoftwareManageFileServiceHandler.getInstance()
                    .addFiles(new SoftwareManageFileDo().setDirId(dirId)
                        .setPath(file.toString())
                        .setName(file.getFileName().toString())));
            return true;
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Failed to add files in the directory：{0}", e, path);
            return false;
        }
    }

    @Override
    public List<SoftwareManageFileVo> getFilesByDirId(int dirId) {
        return SoftwareManageFileServiceHandler.getInstance()
            .getFilesByDirId(dirId)
            .stream()
            .map(SoftwareManageFileConverter.INSTANCE::convertDoToVo)
            .collect(Collectors.toList());
    }

    @Override
    public boolean addFiles(int dirId, String path, String fileName, int fileStatus) {
        // A blank path is rejected before any store or disk access.
        if (StringUtils.isBlank(path)) {
            return false;
        }
        // With a file name, exactly one record is added for path + separator + name. Its verify
        // time is stamped only when the status is VERIFIED and is left empty otherwise.
        if (StringUtils.isNotBlank(fileName)) {
            String verifyTime = (fileStatus == VerifyStatusEnum.VERIFIED.getStatus())
                ? DateUtils.formatDateToString(new Date(), DateUtils.SECOND_TIME_FORMATTER)
                : "";
            return SoftwareManageFileServiceHandler.getInstance()
                .addFiles(new SoftwareManageFileDo().setDirId(dirId)
                    .setPath(path + File.separator + fileName)
                    .setVerifyTime(verifyTime)
                    .setName(fileName)
                    .setStatus(fileStatus));
        }
        // Without a file name, path must be an existing directory, and every eligible file in it
        // is added, since the condition always accepts.
        Path folder = new File(path).toPath();
        if (!Files.isDirectory(folder)) {
            return false;
        }
        return addDirFile(dirId, path, folder, fullAdd -> true);
    }

    @Override
    public boolean refreshFileByDirId(DirPathDto dirPathDto) {
        SoftwareManageFileServiceHandler instance = SoftwareManageFileServiceHandler.getInstance();
        List<SoftwareManageFileDo> fileDoList = instance.getFilesByDirId(dirPathDto.getDirId());
        // Collects the ids of records whose file no longer exists on disk.
        List<Integer> idList = fileDoList.stream()
            .filter(fileDo -> !FileUtils.getFile(fileDo.getPath()).exists())
            .map(SoftwareManageFileDo::getId)
            .collect(Collectors.toList());
        // True when there is nothing to remove, or when the store removed the stale records.
        boolean isDelete = CollectionUtils.isEmpty(idList) || instance.delFilesByIds(idList);
        // Names are taken from every record, including those just removed, and a listed file is
        // added only if its name is not already among them.
        List<String> fileNameList = fileDoList.stream().map(SoftwareManageFileDo::getName).collect(Collectors.toList());
        boolean isAdd = addDirFile(dirPathDto.getDirId(), dirPathDto.getDirPath(),
            FileUtils.getFile(dirPathDto.getDirPath()).toPath(),
            file -> !fileNameList.contains(file.getFileName().toString()));
        // True if either step succeeded. For example, if the stale records are removed but listing
        // the folder fails, the result is still true.
        return isDelete || isAdd;
    }

    @Override
    public boolean openFileDir(int fileId) {
        // An unknown id is logged and reported as false without trying to open anything.
        SoftwareManageFileDo filesById = SoftwareManageFileServiceHandler.getInstance().getFileById(fileId);
        if (Objects.isNull(filesById)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Soft manage open dir, input file id has exception {0}", fileId);
            return false;
        }
        return WindowsUtils.openFileByPath(filesById.getPath());
    }

    @Override
    public boolean delFilesByIds(List<Integer> fileIds, String type) {
        // Type "0" removes only the records and leaves the files on disk.
        if (StringUtils.equals(type, DELETE_ONLY_FILE)) {
            return SoftwareManageFileServiceHandler.getInstance().delFilesByIds(fileIds);
        }
        // delFile returns the ids whose file and companions were deleted, and only those records
        // are removed.
        List<Integer> idList =
            delFile(SoftwareManageFileServiceHandler.getInstance().getFilesByIds(fileIds));
        // If no file could be deleted, returns false without touching any record.
        if (CollectionUtils.isEmpty(idList)) {
            return false;
        }
        boolean isRecordDeleted = SoftwareManageFileServiceHandler.getInstance().delFilesByIds(idList);
        // True only when every requested id was deleted. For example, if 3 ids are requested and 2
        // files are deleted, those 2 records are removed and the result is false.
        return isRecordDeleted && fileIds.size() == idList.size();
    }

    @Override
    public boolean delFilesByDirId(int dirId, String type) {
        if (StringUtils.equals(type, DELETE_ONLY_FILE)) {
            return SoftwareManageFileServiceHandler.getInstance().delFilesByDirId(dirId);
        }
        List<SoftwareManageFileDo> fileList = SoftwareManageFileServiceHandler.getInstance().getFilesByDirId(dirId);
        // A directory with no file records counts as success, so deleteDirs can go on to remove
        // its folder.
        if (CollectionUtils.isEmpty(fileList)) {
            return true;
        }
        // Records are removed only for files actually deleted on disk, and the rest stay listed.
        return SoftwareManageFileServiceHandler.getInstance().delFilesByIds(delFile(fileList));
    }

    @Override
    public boolean verify(List<Integer> fileIds) {
        // Set before queueing, so an isVerifying call right after this one already reports true.
        this.isVerifying = true;
        SoftwareManageFileServiceHandler instance = SoftwareManageFileServiceHandler.getInstance();
        // Files beyond the queue capacity are skipped by the size check, and a rejected offer is
        // logged.
        instance.getFilesByIds(fileIds).forEach(fileDo -> {
            if (verifyTaskQueue.size() >= QUEUE_MAX_CAPACITY) {
                return;
            }
            if (!addQueue(instance, fileDo)) {
                CodeCCUtils.INSTANCE.errorLog(log, "The queue is full and add the task later.");
            }
        });
        // The dispatcher drains the queue, submitting each task and recording its future, and
        // exits once the queue is empty. It holds the same lock as isVerifying, so a task taken
        // from the queue always has its future recorded before isVerifying can look.
        VERIFY_POOL.execute(() -> {
            while (true) {
                synchronized (this) {
                    Callable<Boolean> task = verifyTaskQueue.poll();
                    if (task == null) {
                        return;
                    }
                    verifyFutures.add(VERIFY_POOL.submit(task));
                }
            }
        });
        // Returns true however many files were actually queued.
        return true;
    }

    private boolean addQueue(SoftwareManageFileServiceHandler instance, SoftwareManageFileDo fileDo) {
        // The status update to queued (1) and the verify-time stamp run when the pool executes the
        // task, not when it is offered. The same object is then passed to doVerify, so the
        // timestamp is kept in the later updates.
        return verifyTaskQueue.offer(() -> {
            SoftwareManageFileDo softwareManageFileDo =
                new SoftwareManageFileDo().setId(fileDo.getId())
                    .setVerifyTime(DateUtils.formatDateToString(new Date(), DateUtils.SECOND_TIME_FORMATTER));
            instance.updateFile(softwareManageFileDo.setStatus(VerifyStatusEnum.IN_VERIFICATION_QUEUE.getStatus()));
            return doVerify(fileDo.getPath(), softwareManageFileDo);
        });
    }

    @Override
    public synchronized boolean isVerifying() {
        // After a run ends, the futures are cleared on the next poll. Otherwise the flag stays
        // true until the queue is drained and every recorded future is done. An empty list with
        // an empty queue counts as done.
        if (!isVerifying) {
            this.verifyFutures.clear();
            return false;
        }
        // A run counts as finished only when the queue is empty and every recorded future is done.
        // For example, with an empty queue and three futures where one is still running, the flag
        // stays true.
        boolean isAllDone = verifyTaskQueue.isEmpty();
        for (Future<Boolean> future : verifyFutures) {
            isAllDone = isAllDone && future.isDone();
        }
        // The flag turns false once everything is done, and the next call then clears the futures.
        isVerifying = !isAllDone;
        return isVerifying;
    }

    @Override
    public int getIdByPath(int dirId, String path) {
        return SoftwareManageFileServiceHandler.getInstance().getIdByPath(dirId, path);
    }

    /**
     * Sets status 2 first. A missing file ends with status 11, and a file with neither companion
     * ends with status 12.
     */
    private boolean doVerify(String filePath, SoftwareManageFileDo fileDo) {
        SoftwareManageFileServiceHandler instance = SoftwareManageFileServiceHandler.getInstance();
        instance.updateFile(fileDo.setStatus(VerifyStatusEnum.VERIFYING.getStatus()));
        if (!FileUtils.getFile(filePath).exists()) {
            instance.updateFile(fileDo.setStatus(VerifyStatusEnum.NO_FILE.getStatus()));
            return false;
        }
        String ascFilePath = filePath + ".asc";
        String p7sFilePath = filePath + ".p7s";
        boolean isAscFileExists = FileUtils.getFile(ascFilePath).exists();
        boolean isP7sFileExists = FileUtils.getFile(p7sFilePath).exists();
        if (!isAscFileExists && !isP7sFileExists) {
            instance.updateFile(fileDo.setStatus(VerifyStatusEnum.NO_SIGN_FILES.getStatus()));
            return false;
        }
        // When a companion file is missing, its verifier receives an empty signature path.
        boolean isAscVerify = PGPVerifyServiceImpl.getInstance().verify(isAscFileExists ? ascFilePath : "", filePath);
        boolean isP7sVerify = CMSVerifyServiceImpl.getInstance().verify(isP7sFileExists ? p7sFilePath : "", filePath);
        // The digits are, in order: .asc exists, .p7s exists, PGP passed, CMS passed. For example,
        // both companions present with PGP passing and CMS failing gives "1110", which
        // SoftwareManageUtils maps to the stored status.
        String resultStr = getStr(isAscFileExists) + getStr(isP7sFileExists) + getStr(isAscVerify) + getStr(isP7sVerify);
        int statusByStr = SoftwareManageUtils.getStatusByStr(resultStr);
        instance.updateFile(fileDo.setStatus(statusByStr));
        // True only when the mapped status is VERIFIED.
        return statusByStr == VerifyStatusEnum.VERIFIED.getStatus();
    }

    private String getStr(boolean isVerify) {
        return isVerify ? "1" : "0";
    }

    /**
     * Keeps the ids of files whose deletion on disk succeeded, so callers remove only those
     * records.
     */
    private List<Integer> delFile(List<SoftwareManageFileDo> fileList) {
        return fileList.stream()
            .filter(fileDo -> deleteActualFile(fileDo.getPath()))
            .map(SoftwareManageFileDo::getId)
            .collect(Collectors.toList());
    }

    /**
     * Evaluation stops at the first deletion that fails, so the companions are not attempted when
     * deleting the main file fails.
     */
    private boolean deleteActualFile(String filePath) {
        return DownloadManangeUtils.deleteFile(FileUtils.getFile(filePath))
            && DownloadManangeUtils.deleteFile(FileUtils.getFile(filePath + ".asc"))
            && DownloadManangeUtils.deleteFile(FileUtils.getFile(filePath + ".p7s"));
    }

    private static class Holder {
        private static final SoftwareManageFileBusinessHandler INSTANCE = new SoftwareManageFileBusinessHandler();
    }
}
