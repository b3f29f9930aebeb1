/*
 * Manages single-file download tasks by keeping live tasks in the in-memory `DownloadCacheHandler`
 * and persisting records through `DownloadServiceHandler`. Adding tasks validates and
 * canonicalises target directories, registers each task in the cache and then writes the accepted
 * batch to the store in one call. For delete, trash and restart, the cache is asked first; some
 * methods fall back to the store only when the cache call returns false. Deleting a task's files
 * resolves the main file plus its `.asc` and `.p7s` signature files, either beside the download or
 * under a verify directory, depending on the save type derived from the URL.
 */
package com.huawei.support.icslite.business.download.service.impl;

import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_CATEGORY_COMPLETED;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_TASK_OFFLINE;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_TASK_WINDOW;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.SecurityLogUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.http.exception.DownloadException;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.download.constant.DownloadConstants;
import com.huawei.support.icslite.business.download.constant.DownloadEasyGetConstants;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.enums.DownloadEnum;
import com.huawei.support.icslite.business.download.handler.DownloadCacheHandler;
import com.huawei.support.icslite.business.download.handler.FilePointTaskHandler;
import com.huawei.support.icslite.business.download.service.DownloadSingleService;
import com.huawei.support.icslite.business.download.thread.DownloadFileThread;
import com.huawei.support.icslite.business.download.util.DownloadSingleUtils;
import com.huawei.support.icslite.business.downloadmanage.convert.TaskConverter;
import com.huawei.support.icslite.business.downloadmanage.util.DownloadManangeUtils;
import com.huawei.support.icslite.business.preferences.serviceimpl.PreferencesServiceHandler;
import com.huawei.support.icslite.download.attr.DownloadCode;
import com.huawei.support.icslite.download.dto.TaskDo;
import com.huawei.support.icslite.download.service.impl.DownloadServiceHandler;
import com.huawei.wsf.core.HWEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;

public class DownloadSingleServiceHandler implements DownloadSingleService {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(DownloadSingleServiceHandler.class);

    /**
     * list String的TypeReference对象
     */
    private static final TypeReference<List<String>> LIST_STRING_REFERENCE = new TypeReference<List<String>>() {
    };

    /**
     * Holder idiom: the instance is created when the nested holder class is first initialised,
     * which the JVM performs once, so every caller shares one handler.
     */
    public static DownloadSingleServiceHandler getInstance() {
        return DownloadSingleServiceHandlerHolder.INSTANCE;
    }

    @Override
    public void createTb() {
        DownloadServiceHandler.getInstance().createTb();
    }

    @Override
    public boolean addDownloadingTask(DownloadSingleTaskDto taskDto) {
        return DownloadCacheHandler.addDownloadingTask(taskDto);
    }

    @Override
    public boolean addDownloadingTasks(List<DownloadSingleTaskDto> taskDtos) {
        Map<String, Object> tasksMap = this.addTasks(taskDtos);
        // The map's `isSuccess` is false as soon as one cache add is rejected, but tasks accepted
        // before that one are still persisted by `addTasks`.
        return Boolean.parseBoolean(tasksMap.get("isSuccess").toString());
    }

    @Override
    public List<String> addOffLineTasks(List<DownloadSingleTaskDto> taskDtos) {
        Map<String, Object> tasksMap = this.addTasks(taskDtos);
        ObjectMapper objectMapper = new ObjectMapper();
        // Returns only the IDs of tasks that were accepted and persisted, in input order; skipped
        // or rejected tasks are absent.
        return objectMapper.convertValue(tasksMap.get("idList"), LIST_STRING_REFERENCE);
    }

    /**
     * Null entries are skipped. Offline or window tasks whose directory fails `canonicalPath` are
     * skipped without clearing `isSuccess`. The first cache rejection sets `isSuccess` false and
     * stops the loop. Example: [A ok, B window with a file as directory, C rejected by cache, D]
     * gives idList [A] and isSuccess false; A is persisted, and D is never tried.
     */
    private Map<String, Object> addTasks(List<DownloadSingleTaskDto> taskDtos) {
        List<DownloadSingleTaskDto> addList = new ArrayList<>();
        List<String> idList = new ArrayList<>();
        boolean isSuccess = true;
        for (DownloadSingleTaskDto taskDto : taskDtos) {
            if (taskDto != null) {
                if (StringUtils.equalsAny(taskDto.getTaskType(), DOWNLOAD_TASK_OFFLINE, DOWNLOAD_TASK_WINDOW)
                    && !this.canonicalPath(taskDto)) {
                    continue;
                }
                if (!this.addDownloadingTask(taskDto)) {
                    isSuccess = false;
                    break;
                }
                addList.add(taskDto);
                idList.add(taskDto.getTaskId());
                CodeCCUtils.INSTANCE.infoLog(log, "Add download task, download url is {0}", taskDto.getDownloadUrl());
            }
        }
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("isSuccess", isSuccess);
        resultMap.put("idList", idList);
        // With nothing accepted, the store is not called, so an empty or all-skipped input writes
        // nothing.
        if (CollectionUtils.isEmpty(idList)) {
            return resultMap;
        }
        // Persisting happens only after all cache additions, as one batch built from the accepted
        // DTOs.
        DownloadServiceHandler.getInstance().addTasks(TaskConverter.INSTANCE.toDoList(addList));
        return resultMap;
    }

    /**
     * Returns false for a path that exists but is not a directory, and for any `IOException` from
     * canonicalisation. A path that does not exist yet is accepted. On success, the DTO's
     * `downloadDir` is rewritten in place to the canonical form when it differs, and a security
     * log entry is written.
     */
    private boolean canonicalPath(DownloadSingleTaskDto taskDto) {
        File file = FileUtils.getFile(taskDto.getDownloadDir());
        try {
            if (file.exists() && !file.isDirectory()) {
                throw new IOException("The provided path is not a directory");
            }

            String canonicalPath = file.getCanonicalPath();
            if (!StringUtils.equals(canonicalPath, taskDto.getDownloadDir())) {
                taskDto.setDownloadDir(canonicalPath);
                SecurityLogUtils.INSTANCE.securityLog("Download", "DownloadDir transform to canonicalPath.");
            }
            return true;
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Invalid downloadDir.");
            return false;
        }
    }

    @Override
    public void updateSingleTaskStatus(DownloadSingleTaskDto downloadSingleTaskDto) {
        // Removes the task from the cache before writing to the store, so a later `queryTask`
        // falls through to the stored record.
        DownloadCacheHandler.remove(downloadSingleTaskDto.getTaskId());
        DownloadServiceHandler.getInstance().updateTask(TaskConverter.INSTANCE.dtoToDo(downloadSingleTaskDto));
    }

    @Override
    public void directDeleteTask(String taskId) {
        // When the cache update returns false, the record is removed from the store with
        // `finalDeleteTask` instead.
        if (!DownloadCacheHandler.updateTaskToDelete(taskId)) {
            DownloadServiceHandler.getInstance().finalDeleteTask(taskId);
        }
    }

    @Override
    public boolean directDownload(String downloadUrl, String downloadPath) {
        // Copies the URL's stream into `downloadPath` synchronously on the caller's thread; both
        // streams are closed by try-with-resources. The result is false if no stream is obtained
        // or if a `DownloadException` or `IOException` occurs.
        try (InputStream inputStream = DownloadEnum.getInputStreamByUrl(downloadUrl);
             FileOutputStream out = new FileOutputStream(downloadPath)) {
            if (Objects.isNull(inputStream)) {
                CodeCCUtils.INSTANCE.errorLog(log, "Direct download file can not get inputStream.");
                return false;
            }
            // Buffer size comes from `DownloadSingleUtils`; the loop writes only the bytes
            // actually read and ends when `read` returns -1.
            byte[] bytes = new byte[DownloadSingleUtils.getDownloadBufferSize()];
            int readByte;
            while ((readByte = inputStream.read(bytes)) > 0) {
                out.write(bytes, 0, readByte);
            }
            out.flush();
        } catch (DownloadException | IOException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Direct download file has exception.", e);
            return false;
        }
        return true;
    }

    @Override
    public void deleteTask(String taskId) {
        // When the cache does not move the task to the trash box, the store's `deleteTask` is
        // used.
        if (!DownloadCacheHandler.updateCategoryToTrashBox(taskId)) {
            DownloadServiceHandler.getInstance().deleteTask(taskId);
        }
    }

    @Override
    public void deleteTaskByTrashBox(String taskId) {
        // Permanent removal: dropped from the cache and finally deleted from the store, with no
        // cache-first check.
        DownloadCacheHandler.remove(taskId);
        DownloadServiceHandler.getInstance().finalDeleteTask(taskId);
    }

    @Override
    public void deleteAllTasksByCategory(String category, String startTime, String endTime) {
        DownloadServiceHandler.getInstance().deleteAllTasksByCategory(category, startTime, endTime);
    }

    @Override
    public void writeAllPoint() {
        DownloadCacheHandler.writeAllPoint();
    }

    @Override
    public void toStart(DownloadFileThread downloadFileThread) {
        // Clears the previous error state and the stop flag before resubmitting the thread to the
        // executor, so the rerun does not carry over the earlier error or stop request.
        downloadFileThread.setErrorCode("");
        downloadFileThread.setErrorMessage("");
        downloadFileThread.splitterRestoreStop();
        DownloadSingleUtils.executeThread(downloadFileThread);
    }

    @Override
    public void stopDownload(DownloadSingleTaskDto downloadSingleTaskDto) {
        // The threads array must be non-null; null slots are skipped. Each worker is signalled to
        // stop, then the breakpoint data is written so a later start can resume.
        DownloadFileThread[] downloadFileThreads = downloadSingleTaskDto.getThreads();
        Arrays.stream(downloadFileThreads).filter(Objects::nonNull).forEach(DownloadFileThread::splitterStop);
        FilePointTaskHandler.writeSinglePoint(downloadSingleTaskDto);
    }

    @Override
    public boolean checkTaskDto(DownloadSingleTaskDto taskDto) {
        // Rejects a task whose download URL or task type is blank. A blank directory is filled in
        // place from the current download preference path, so the DTO is mutated.
        if (StringUtils.isAnyBlank(taskDto.getDownloadUrl(), taskDto.getTaskType())) {
            return false;
        }
        // 下载地址为空，调用preferencesService setting中目前的下载地址
        if (StringUtils.isBlank(taskDto.getDownloadDir())) {
            taskDto.setDownloadDir(PreferencesServiceHandler.getInstance().getDlConfig().getPath());
        }
        return true;
    }

    @Override
    public void updateTask(DownloadSingleTaskDto downloadSingleTaskDto) {
        DownloadServiceHandler.getInstance().updateTask(TaskConverter.INSTANCE.dtoToDo(downloadSingleTaskDto));
    }

    @Override
    public void updateNoLoginInData() {
        // 清除下载中任务的未登录错误信息
        DownloadCacheHandler.getDownloadingList().stream()
            .filter(downloadSingleTaskDto -> StringUtils.equals(downloadSingleTaskDto.getErrorCode(),
                DownloadCode.ERROR_NO_LOGIN_IN.getDownloadCode()))
            .forEach(downloadSingleTaskDto -> {
                // Only cached downloading tasks whose error code equals the not-logged-in code
                // reach here; their error fields are cleared and the record is rewritten in the
                // store.
                downloadSingleTaskDto.setErrorCode("");
                downloadSingleTaskDto.setErrorMsg("");
                DownloadServiceHandler.getInstance().updateTask(
                    TaskConverter.INSTANCE.dtoToDo(downloadSingleTaskDto));
            });
    }

    @Override
    public void pauseTask(String taskId) {
        DownloadCacheHandler.updateStatusToPause(taskId);
    }

    @Override
    public void startTask(String taskId) {
        DownloadCacheHandler.updateStatusToDownloading(taskId);
    }

    @Override
    public boolean deleteDownloadFile(String taskId) {
        // A task absent from the store counts as success. Example: directory "/d" and file "a.zip"
        // give the breakpoint file "/d/a.zip.info". A failed delete of that file is only logged
        // and does not affect the result.
        TaskDo taskDo = DownloadServiceHandler.getInstance().queryTask(taskId);

        if (taskDo == null) {
            return true;
        }
        // 删除断点信息文件
        String pointFilePath = taskDo.getDownloadDir() + File.separator + taskDo.getFileName() + ".info";
        File pointFile = FileUtils.getFile(pointFilePath);
        if (pointFile.exists()) {
            boolean isDelete = pointFile.delete();
            if (!isDelete) {
                CodeCCUtils.INSTANCE.errorLog(log, "delete task error.");
            }
        }
        // 根据下载地址获取文件校验类型
        String saveType = DownloadSingleUtils.getSaveType(taskDo.getDownloadUrl());
        // Blank or "all" (case-insensitive) means both signature files sit beside the main file,
        // for example /d/a.zip.asc and /d/a.zip.p7s.
        if (StringUtils.isBlank(saveType) || StringUtils.equalsAnyIgnoreCase(saveType, "all")) {
            // 为空或者是全部，删除asc文件和p7s文件
            return this.deleteAllDownloadFileDefault(taskDo.getDownloadDir() + File.separator + taskDo.getFileName());
        }
        // The original directory is appended directly to `VERIFY_PATH` with no separator inserted;
        // the file name is then added after a separator.
        String verifyPath = DownloadEasyGetConstants.VERIFY_PATH;
        if (StringUtils.isNotBlank(taskDo.getOriginalDownloadDir())) {
            verifyPath = verifyPath + taskDo.getOriginalDownloadDir();
        }
        return this.deleteAllDownloadFileByEasyGet(taskDo.getDownloadDir() + File.separator + taskDo.getFileName(),
            saveType, verifyPath + File.separator + taskDo.getFileName());
    }

    /**
     * Chooses where each signature file lives. "asc": `.asc` beside the file, `.p7s` under the
     * verify path. "p7s": the reverse. "none": both under the verify path. Any other value is
     * logged and handled like the default. Example, "asc" with /d/a.zip and V/a.zip: deletes
     * /d/a.zip, /d/a.zip.asc and V/a.zip.p7s.
     */
    private boolean deleteAllDownloadFileByEasyGet(String downloadFilePath, String saveType, String verifyPath) {
        if (StringUtils.equalsIgnoreCase(saveType, "asc")) {
            return this.deleteAllDownloadFile(downloadFilePath, downloadFilePath, verifyPath);
        } else if (StringUtils.equalsIgnoreCase(saveType, "p7s")) {
            return this.deleteAllDownloadFile(downloadFilePath, verifyPath, downloadFilePath);
        } else if (StringUtils.equalsIgnoreCase(saveType, "none")) {
            return this.deleteAllDownloadFile(downloadFilePath, verifyPath, verifyPath);
        }
        CodeCCUtils.INSTANCE.errorLog(log, "DeleteAllDownloadFileByEasyGet has exception, input save type not "
            + "match");
        return this.deleteAllDownloadFileDefault(downloadFilePath);
    }

    private boolean deleteAllDownloadFileDefault(String downloadFilePath) {
        // 默认下载模式
        return this.deleteAllDownloadFile(downloadFilePath, downloadFilePath, downloadFilePath);
    }

    private boolean deleteAllDownloadFile(String downloadFilePath, String ascFilePath, String p7sFilePath) {
        // All three deletions are attempted, because each result is stored before being combined;
        // the method returns true only if `deleteFile` returned true for each of the three.
        boolean isDeleteMainFile = DownloadManangeUtils.deleteFile(FileUtils.getFile(downloadFilePath));

        boolean isDeleteAscFile = DownloadManangeUtils.deleteFile(FileUtils.getFile(ascFilePath
            + ".asc"));

        boolean isDeleteP7sFile = DownloadManangeUtils.deleteFile(FileUtils.getFile(p7sFilePath
            + ".p7s"));
        // 三个文件都删除成功则返回正确
        return isDeleteMainFile && isDeleteAscFile && isDeleteP7sFile;
    }

    @Override
    public boolean restoreCompleteTask(List<DownloadSingleTaskDto> taskDtos) {
        // Reverses the caller's list in place, so the argument is changed. Each non-null task is
        // marked completed and persisted with an operation record. The method returns true in
        // every case.
        Collections.reverse(taskDtos);
        for (DownloadSingleTaskDto taskDto : taskDtos) {
            if (taskDto == null) {
                CodeCCUtils.INSTANCE.errorLog(log, "restore task, but task is null.");
                continue;
            }
            TaskDo taskDo = TaskConverter.INSTANCE.dtoToDo(taskDto);
            taskDo.setCategory(DOWNLOAD_CATEGORY_COMPLETED);
            DownloadServiceHandler.getInstance().updateTaskAndRecordOperate(taskDo);
        }
        return true;
    }

    @Override
    public boolean restoreDownloadTask(List<DownloadSingleTaskDto> taskDtos) {
        boolean isSuccess = true;
        // Also reverses the caller's list in place. The loop stops at the first task the cache
        // fails to restore. An empty or all-null list returns true.
        Collections.reverse(taskDtos);
        for (DownloadSingleTaskDto taskDto : taskDtos) {
            if (taskDto == null) {
                CodeCCUtils.INSTANCE.errorLog(log, "restore task, but task is null.");
                continue;
            }
            isSuccess = DownloadCacheHandler.updateStatusToRestore(taskDto);
            if (!isSuccess) {
                break;
            }
        }
        return isSuccess;
    }

    @Override
    public boolean restartTask(String taskId) {
        // A missing task is logged and still reported as success. The stored record is updated
        // only when the cache accepts the restart, and the record written is the one read from the
        // store.
        TaskDo taskDo = DownloadServiceHandler.getInstance().queryTask(taskId);
        if (taskDo == null) {
            CodeCCUtils.INSTANCE.errorLog(log, "restart task, but task is null.");
            return true;
        }
        DownloadSingleTaskDto taskDto = TaskConverter.INSTANCE.doToDto(taskDo);
        boolean isSucceed = DownloadCacheHandler.updateStatusToRestart(taskDto);
        if (isSucceed) {
            DownloadServiceHandler.getInstance().updateTaskAndRecordOperate(taskDo);
        }
        return isSucceed;
    }

    @Override
    public DownloadSingleTaskDto queryTask(String taskId) {
        // Prefers the live cached DTO, which reflects in-progress state. The store is consulted
        // only when the task is not cached.
        DownloadSingleTaskDto downloadSingleTaskDto = DownloadCacheHandler.get(taskId);
        if (downloadSingleTaskDto != null) {
            return downloadSingleTaskDto;
        }
        TaskDo taskDo = DownloadServiceHandler.getInstance().queryTask(taskId);
        return TaskConverter.INSTANCE.doToDto(taskDo);
    }

    @Override
    public Map<String, Set<String>> validatedRepeatedTask(List<String> taskDownloadUrlList) {
        // 新增重复任务，从数据库中获取原有任务与新增的进行比对，并对比对的双方转码
        List<String> recordDownloadUrlList = DownloadServiceHandler.getInstance().queryAllTask().stream().map(
            TaskDo::getDownloadUrl).filter(StringUtils::isNotBlank).map(
            downloadUrl -> HWEncoder.encodeForHTMLAttribute(downloadUrl.trim())).collect(Collectors.toList());
        List<String> taskDownloadUrlListEncoder = taskDownloadUrlList.stream().filter(
            downloadUrl -> StringUtils.isNotBlank(downloadUrl)
                && downloadUrl.length() <= DownloadConstants.MAX_TASK_DOWNLOAD_URL).map(
            downloadUrl -> HWEncoder.encodeForHTMLAttribute(downloadUrl.trim())).collect(Collectors.toList());
        Set<String> repeatedTaskDownloadUrlSet = taskDownloadUrlListEncoder.stream().filter(
            downloadUrl -> recordDownloadUrlList.contains(downloadUrl)).collect(Collectors.toSet());
        Set<String> addTaskDownloadUrlSet = taskDownloadUrlListEncoder.stream().filter(
            downloadUrl -> !recordDownloadUrlList.contains(downloadUrl)).collect(Collectors.toSet());
        Map<String, Set<String>> tasksMap = new HashMap<>();
        tasksMap.put("repeatedList", repeatedTaskDownloadUrlSet);
        tasksMap.put("addList", addTaskDownloadUrlSet);
        return tasksMap;
    }

    /**
     * Lazy holder that backs `getInstance`.
     */
    private static class DownloadSingleServiceHandlerHolder {
        private static final DownloadSingleServiceHandler INSTANCE = new DownloadSingleServiceHandler();
    }
}
