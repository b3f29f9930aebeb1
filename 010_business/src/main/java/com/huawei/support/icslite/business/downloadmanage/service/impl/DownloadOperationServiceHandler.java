/*
 * Turns batch download requests (add, start, pause, delete, restore, restart, clear, report) into
 * per-task calls on DownloadSingleServiceHandler, then records an operation-log entry for each
 * batch. Most operations that change active tasks end with reStart, which starts the task-manage
 * and CPU-monitor threads. Before tasks are added, each one is normalized: it gets an id,
 * timestamps, a file name and an absolute URL, and tasks with unsupported URLs are paused with an
 * error. The class is a lazily created singleton reached through getInstance.
 */
package com.huawei.support.icslite.business.downloadmanage.service.impl;

import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_LOAD_FAILED;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_COMPLETE;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_DOWNLOADING;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_PAUSE;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_WAITING;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_VERIFY_FAILED;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.http.NetWorkUtil;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.download.constant.DownloadConstants;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.service.impl.DownloadInfoServiceHandler;
import com.huawei.support.icslite.business.download.service.impl.DownloadSingleServiceHandler;
import com.huawei.support.icslite.business.downloadmanage.dataquery.DownloadQueryFacade;
import com.huawei.support.icslite.business.downloadmanage.service.DownloadOperationService;
import com.huawei.support.icslite.business.downloadmanage.thread.CpuMonitorThread;
import com.huawei.support.icslite.business.downloadmanage.thread.DownloadTaskManageThread;
import com.huawei.support.icslite.business.downloadmanage.thread.VerifyErrReportThread;
import com.huawei.support.icslite.business.downloadmanage.util.DownloadManangeUtils;
import com.huawei.support.icslite.download.attr.DownloadCode;
import com.huawei.support.icslite.i18n.init.I18nResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 下载服务实现处理类
 */
public class DownloadOperationServiceHandler implements DownloadOperationService {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(DownloadOperationServiceHandler.class);

    /**
     * 获取单例对象
     *
     * @return DownloadOperationServiceHandler 实例对象
     */
    public static DownloadOperationServiceHandler getInstance() {
        // The holder class is only initialized on the first call here, so the JVM creates the
        // instance lazily and exactly once, without explicit locking.
        return DownloadOperationServiceHandlerHolder.INSTANCE;
    }

    @Override
    public void reStart() {
        // Both threads are started after every state-changing batch, so they pick up tasks that
        // were just added, resumed or removed.
        DownloadTaskManageThread.getInstance().toStart();
        CpuMonitorThread.getInstance().toStart();
    }

    @Override
    public void continueDownloadTasks() {
        // Runs after login to resume work that was interrupted.
        CodeCCUtils.INSTANCE.infoLog(log, "Login success, continueDownloadTasks!");

        List<DownloadSingleTaskDto> allTaskList = DownloadInfoServiceHandler.getInstance().getAllList();
        if (CollectionUtils.isEmpty(allTaskList)) {
            return;
        }
        // Tasks in the downloading, paused and waiting states are all sent back to startTask, so
        // tasks the user had paused are resumed as well; completed tasks are skipped.
        List<String> downloadingTaskIds = allTaskList.stream().filter(downloadSingleTaskDto ->
                StringUtils.equalsAny(downloadSingleTaskDto.getCurrentStatus(), DOWNLOAD_STATUS_DOWNLOADING,
                        DOWNLOAD_STATUS_PAUSE, DOWNLOAD_STATUS_WAITING)).map(DownloadSingleTaskDto::getTaskId)
                .collect(Collectors.toList());
        // startTask writes its own operation log and calls reStart, so neither is repeated here.
        startTask(downloadingTaskIds);
    }

    @Override
    public boolean reportAllTask(List<String> taskIds) {
        // An empty or null list is only logged; execution still continues, and the list is handed
        // to the report thread unchanged.
        if (CollectionUtils.isEmpty(taskIds)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Input task ids has empty, check input!");
        }
        OperationLogUtils.INSTANCE.successOperationLog("icslite-download", "add",
                "Report verify error download task!");
        // Returns whatever the report thread reports for queuing the tasks.
        return VerifyErrReportThread.getINSTANCE().addVerifyErrTask(taskIds);
    }

    @Override
    public String pauseTask(List<String> taskIds) {
        // taskIds must not be null, or the loop throws NullPointerException. Each id is paused on
        // its own.
        for (String taskId : taskIds) {
            DownloadSingleServiceHandler.getInstance().pauseTask(taskId);
        }
        OperationLogUtils.INSTANCE.successOperationLog("icslite-download", "SELECT",
                "Pause the downloading tasks successful.");
        reStart();
        // Always returns SUCCESS, whatever happened to each task.
        return DownloadCode.SUCCESS.getDownloadCode();
    }

    @Override
    public String startTask(List<String> taskIds) {
        for (String taskId : taskIds) {
            DownloadSingleServiceHandler.getInstance().startTask(taskId);
        }
        OperationLogUtils.INSTANCE.successOperationLog("icslite-download", "STARTUP",
                "Start the download tasks successful.");
        reStart();
        return DownloadCode.SUCCESS.getDownloadCode();
    }

    @Override
    public String deleteTask(List<String> taskIds) {
        // Reverses the caller's list in place, so it must be mutable, and the caller sees it
        // reversed afterwards. For example, [a, b, c] is deleted in the order c, b, a.
        Collections.reverse(taskIds);
        for (String taskId : taskIds) {
            DownloadSingleServiceHandler.getInstance().deleteTask(taskId);
        }
        OperationLogUtils.INSTANCE.successOperationLog("icslite-download", "DELETE",
                "Tasks deleted successfully.");
        reStart();
        return DownloadCode.SUCCESS.getDownloadCode();
    }

    @Override
    public String deleteTaskByTrashBox(List<String> taskIds) {
        // Unlike the other delete paths, this one does not call reStart.
        for (String taskId : taskIds) {
            DownloadSingleServiceHandler.getInstance().deleteTaskByTrashBox(taskId);
        }
        OperationLogUtils.INSTANCE.successOperationLog("icslite-download", "DELETE",
                "Trash box task deleted successfully.");
        return DownloadCode.SUCCESS.getDownloadCode();
    }

    @Override
    public String directDeleteTask(List<String> taskIds) {
        for (String taskId : taskIds) {
            DownloadSingleServiceHandler.getInstance().directDeleteTask(taskId);
        }
        OperationLogUtils.INSTANCE.successOperationLog("icslite-download", "DELETE",
                "Downloading Tasks update download delete successfully.");
        reStart();
        return DownloadCode.SUCCESS.getDownloadCode();
    }

    @Override
    public String clearTasksByCategory(boolean isDelFile, String category, String startTime, String endTime) {
        // Loads the tasks matching the category and the time range, mainly to find their ids for
        // file deletion.
        List<DownloadSingleTaskDto> allList = DownloadQueryFacade.getInstance()
                .getAllList(category, startTime, endTime);
        if (CollectionUtils.isEmpty(allList)) {
            return DownloadCode.SUCCESS.getDownloadCode();
        }
        // Files are deleted while the task records still exist, because deleteAllDownloadFile
        // works from task ids; it also writes its own log entry.
        if (isDelFile) {
            deleteAllDownloadFile(allList.stream().map(DownloadSingleTaskDto::getTaskId).collect(Collectors.toList()));
        }
        // Records are removed using the same category and time filter, not the collected ids.
        DownloadSingleServiceHandler.getInstance().deleteAllTasksByCategory(category, startTime, endTime);
        OperationLogUtils.INSTANCE.successOperationLog("icslite-download", "DELETE",
                "Downloading tasks clear by category has successfully");
        return DownloadCode.SUCCESS.getDownloadCode();
    }

    @Override
    public boolean restoreTask(List<String> taskIds) {
        List<DownloadSingleTaskDto> completeTask = new ArrayList<>();
        List<DownloadSingleTaskDto> downloadingTask = new ArrayList<>();
        // Ids whose query returns null are skipped without any log.
        for (String taskId : taskIds) {
            DownloadSingleTaskDto taskDto = DownloadSingleServiceHandler.getInstance().queryTask(taskId);
            if (taskDto == null) {
                continue;
            }
            // A failed load or verify state takes priority over status. For example, a task whose
            // status is complete but whose loading status is verify-failed goes to the downloading
            // group and is restored as a download.
            if (StringUtils.equalsAny(taskDto.getLoadingStatus(), DOWNLOAD_LOAD_FAILED, DOWNLOAD_VERIFY_FAILED)) {
                downloadingTask.add(taskDto);
            } else if (StringUtils.equals(taskDto.getCurrentStatus(), DOWNLOAD_STATUS_COMPLETE)) {
                completeTask.add(taskDto);
            } else {
                downloadingTask.add(taskDto);
            }
        }
        if (CollectionUtils.isNotEmpty(completeTask)) {
            DownloadSingleServiceHandler.getInstance().restoreCompleteTask(completeTask);
        }
        // Stays true when there is nothing to restore as a download; the result of restoring
        // completed tasks is not checked.
        boolean isSuccess = true;
        if (CollectionUtils.isNotEmpty(downloadingTask)) {
            isSuccess = DownloadSingleServiceHandler.getInstance().restoreDownloadTask(downloadingTask);
        }
        OperationLogUtils.INSTANCE.successOperationLog("icslite-download", "CREATE",
                "Download task restored successfully.");
        reStart();
        return isSuccess;
    }

    @Override
    public boolean addTasks(List<DownloadSingleTaskDto> taskDtos) {
        // An empty or null list counts as success and writes no operation log.
        if (CollectionUtils.isEmpty(taskDtos)) {
            CodeCCUtils.INSTANCE.warnLog(log, "The taskDtos info is null, can't add tasks.");
            return true;
        }
        CodeCCUtils.INSTANCE.infoLog(log, "Add download task num: {0}", taskDtos.size());

        // 如果下载列表中不全是签名文件url的任务，就移除其中签名文件url的任务
        if (!taskDtos.stream().allMatch(this::isSignFile)) {
            taskDtos.removeIf(this::isSignFile);
        }

        initTasks(taskDtos);
        // Null entries that initTasks skipped are still in the list passed on here.
        boolean isSuccess = DownloadSingleServiceHandler.getInstance().addDownloadingTasks(taskDtos);
        OperationLogUtils.INSTANCE.successOperationLog("icslite-download", "CREATE",
                "The download tasks are added successfully.");
        reStart();
        return isSuccess;
    }

    /**
     * 判断是否为签名文件下载
     *
     * @param downloadSingleTaskDto 下载任务数据
     * @return 是否为签名文件
     */
    private boolean isSignFile(DownloadSingleTaskDto downloadSingleTaskDto) {
        // Matches the markers anywhere in the URL, not only at its end, so a query such as
        // "partNo=x002" counts as a sign file.
        return downloadSingleTaskDto != null && StringUtils.containsAny(downloadSingleTaskDto.getDownloadUrl(),
                "partNo=x001", "partNo=x002", ".asc", ".p7s");
    }

    @Override
    public List<String> addTasksReturnTaskIds(List<DownloadSingleTaskDto> taskDtos) {
        if (CollectionUtils.isEmpty(taskDtos)) {
            CodeCCUtils.INSTANCE.warnLog(log, "The offline taskDtos info is null, can't add tasks.");
            return Collections.emptyList();
        }
        // Unlike addTasks, sign-file entries are not filtered out on this path.
        initTasks(taskDtos);
        List<String> idList = DownloadSingleServiceHandler.getInstance().addOffLineTasks(taskDtos);
        OperationLogUtils.INSTANCE.successOperationLog("icslite-download", "CREATE",
                "The offline download tasks are added successfully.");
        reStart();
        return idList;
    }

    /**
     * 初始化下载任务列表数据信息
     *
     * @param taskDtos 下载任务列表
     */
    private void initTasks(List<DownloadSingleTaskDto> taskDtos) {
        // Null entries are logged and skipped but stay in the list.
        for (DownloadSingleTaskDto taskDto : taskDtos) {
            if (taskDto == null) {
                CodeCCUtils.INSTANCE.errorLog(log, "The task info is null, can't add task.");
                continue;
            }
            taskInit(taskDto);
        }
    }

    /**
     * 初始化下载任务数据信息
     *
     * @param taskDto 下载任务数据
     */
    private void taskInit(DownloadSingleTaskDto taskDto) {
        // A non-blank incoming id is kept; otherwise a random UUID string is assigned.
        taskDto.setTaskId(StringUtils.defaultIfBlank(taskDto.getTaskId(), UUID.randomUUID().toString()));
        // 装配任务创建时间
        taskDto.setCreateTime(System.currentTimeMillis());
        // 装配操作时间
        taskDto.setOperateTime(System.currentTimeMillis());
        // 兼容旧版本没有文件名时候使用
        taskDto.setFileName(defaultFileNameHandler(taskDto));
        if (!StringUtils.startsWithAny(taskDto.getDownloadUrl(), "http://", "https://")) {
            taskDto.setDownloadUrl("https:" + taskDto.getDownloadUrl());
        }
        // Unsupported URLs are still added, but they are paused and carry the URL error code and a
        // localized message.
        if (!DownloadManangeUtils.isSupportDownload(taskDto.getDownloadUrl())) {
            taskDto.setCurrentStatus(DOWNLOAD_STATUS_PAUSE);
            taskDto.setErrorCode(DownloadCode.DOWNLOAD_URL_ERROR.getDownloadCode());
            taskDto.setErrorMsg(I18nResources.INSTANCE.getValueByKey("download.url.error"));
        }
    }

    @Override
    public boolean restartTask(List<DownloadSingleTaskDto> taskDtos) {
        // The success log is written before any task runs, so it is recorded even if a restart
        // fails.
        boolean isSuccess = true;
        OperationLogUtils.INSTANCE.successOperationLog("icslite-download", "STARTUP",
                "Task re-downloading succeeded.");
        for (DownloadSingleTaskDto taskDto : taskDtos) {
            // Stops at the first failure, so later tasks are not restarted, yet reStart still
            // runs. An empty list returns true.
            isSuccess = DownloadSingleServiceHandler.getInstance().restartTask(taskDto.getTaskId());
            if (!isSuccess) {
                break;
            }
        }
        reStart();
        return isSuccess;
    }

    @Override
    public String deleteAllDownloadFile(List<String> taskIds) {
        // Only the downloaded files are removed; the task records stay, and reStart is not called.
        for (String taskId : taskIds) {
            DownloadSingleServiceHandler.getInstance().deleteDownloadFile(taskId);
        }
        OperationLogUtils.INSTANCE.successOperationLog("icslite-download", "DELETE",
                "Succeeded in deleting the object file.");
        return DownloadCode.SUCCESS.getDownloadCode();
    }

    /**
     * 处理缺省文件名
     *
     * @param taskDto 下载任务信息
     * @return 文件名称
     */
    private String defaultFileNameHandler(DownloadSingleTaskDto taskDto) {
        // 获取下载源文件地址
        String realUrl = DownloadManangeUtils.getRealUrl(taskDto.getDownloadUrl());
        // 获取下载源文件地址的请求部分
        String compareName = realUrl.startsWith("https://") ? realUrl.substring("https://".length())
                : realUrl.substring("http://".length());
        String fileName = getFileName(taskDto, realUrl);
        // 如果没有 "/",默认填充"index.html",
        // 如果没有文件名，也默认填充"index.html"
        if (StringUtils.indexOf(compareName, "/") == -1 || StringUtils.isBlank(fileName)) {
            return "index.html";
        }

        // 如果文件名超过110，则截取字符串
        if (StringUtils.length(fileName) > DownloadConstants.FILE_NAME_MAX_LIMIT) {
            // Keeps only the first FILE_NAME_MAX_LIMIT characters, so a long name can lose its
            // extension.
            fileName = fileName.substring(0, DownloadConstants.FILE_NAME_MAX_LIMIT);
        }
        return fileName;
    }

    /**
     * An explicit file name comes first, then the relative path from just after its first "/",
     * then a name taken from the URL. For example, "dir/sub/a.zip" gives "sub/a.zip". A path with
     * no "/" gives indexOf -1, so +1 = 0 and the whole path is kept.
     */
    private String getFileName(DownloadSingleTaskDto taskDto, String realUrl) {
        String fileName;
        if (StringUtils.isNotBlank(taskDto.getFileName())) {
            fileName = taskDto.getFileName();
        } else if (StringUtils.isNotBlank(taskDto.getRelativePath())) {
            // FileName为空从relativePath中截取
            fileName = StringUtils.substring(taskDto.getRelativePath(),
                    taskDto.getRelativePath().indexOf("/") + 1);
        } else {
            fileName = NetWorkUtil.getDownloadNameByUrl(realUrl);
            fileName = StringUtils.equals(fileName, "support") ? "houp" : fileName;
        }
        return fileName;
    }

    /**
     * Holds the single instance that getInstance returns.
     */
    private static class DownloadOperationServiceHandlerHolder {
        private static final DownloadOperationServiceHandler INSTANCE = new DownloadOperationServiceHandler();
    }
}
