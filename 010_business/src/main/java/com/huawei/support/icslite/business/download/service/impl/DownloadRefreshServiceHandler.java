/*
 * Drives periodic refreshing of download tasks through one lazily created singleton.
 * refreshDownloadingData checks each downloading task's threads for errors and refreshes it, then
 * advances tasks still loading. refreshWaitData moves waiting tasks to downloading up to a
 * concurrency cap. refreshStartDownload prepares each downloading task's target file once its size
 * is known: name, directory, disk space, preallocation and resume point. Before that, it copies
 * the size, name and sha256 from the task's probe thread. All state lives on the
 * DownloadSingleTaskDto objects handed out by DownloadInfoServiceHandler, and status changes are
 * persisted by converting the dto and passing it to DownloadServiceHandler.
 */
package com.huawei.support.icslite.business.download.service.impl;

import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_CATEGORY_COMPLETED;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_LOAD_LOADING;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_LOAD_SUCCESS;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_COMPLETE;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_DOWNLOADING;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_PAUSE;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_WAITING;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_TASK_OTHER;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.handler.FilePointTaskHandler;
import com.huawei.support.icslite.business.download.helper.DownloadRefreshHelper;
import com.huawei.support.icslite.business.download.service.DownloadRefreshService;
import com.huawei.support.icslite.business.download.thread.DownloadFileThread;
import com.huawei.support.icslite.business.download.thread.SingleTaskThread;
import com.huawei.support.icslite.business.download.util.DownloadSingleUtils;
import com.huawei.support.icslite.business.downloadmanage.convert.TaskConverter;
import com.huawei.support.icslite.business.downloadmanage.util.DownloadManangeUtils;
import com.huawei.support.icslite.business.virtualfolder.handler.VfNaviUpdateHandler;
import com.huawei.support.icslite.common.utils.FileResourceUtils;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.download.attr.DownloadCode;
import com.huawei.support.icslite.download.service.impl.DownloadServiceHandler;
import com.huawei.support.icslite.i18n.init.I18nResources;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * Interface function: 下载任务刷新处理
 */
public class DownloadRefreshServiceHandler implements DownloadRefreshService {

    private static final CommonLogger log = CommonLoggerFactory.getLogger(DownloadRefreshServiceHandler.class);

    /**
     * Matches backslash, slash, colon, asterisk, question mark, double quote, angle brackets and
     * pipe; handlerFileNameCharacter replaces each match with an underscore, so "a:b?.zip" becomes
     * "a_b_.zip".
     */
    private static final Pattern PATTERN = Pattern.compile("[\\\\/:\\*?\"<>|]");

    /**
     * Thread error codes treated as retryable: refreshErrorData pauses a task for one of these
     * only once the thread's failed count reaches the configured retry limit, while any other
     * non-blank code pauses it at once.
     */
    private static final Set<String> ERROR_SET = new HashSet<>(Arrays.asList(
        DownloadCode.ERROR.getDownloadCode(), DownloadCode.ERROR_CONNECT_FAILED.getDownloadCode(),
        DownloadCode.ERROR_DATA_FAILED.getDownloadCode(),
        DownloadCode.ERROR_FILE_NOT_EXISTS.getDownloadCode()
    ));

    /**
     * 获取实例对象
     *
     * @return 返回单例对象
     */
    public static DownloadRefreshServiceHandler getInstance() {
        // The holder class is initialised on first access, so the instance is built lazily and
        // exactly once by the class loader.
        return DownloadRefreshServiceHandlerHolder.INSTANCE;
    }

    /**
     * Interface function: loadingStatus加载处理
     *
     * @param downloadSingleTaskDto 任务对象
     */
    public void handlerLoad(DownloadSingleTaskDto downloadSingleTaskDto) {
        // 虚拟文件夹任务 下载后置任务
        if (StringUtils.equals(downloadSingleTaskDto.getTaskType(), DOWNLOAD_TASK_OTHER)) {
            // Tasks of the other type load no file; they are marked load-success and completed
            // only after the navigation update reports the task id done, otherwise they stay
            // loading and are checked again on the next refresh.
            if (VfNaviUpdateHandler.getInstance().isNaviCompleted(downloadSingleTaskDto.getTaskId())) {
                downloadSingleTaskDto.setLoadingStatus(DOWNLOAD_LOAD_SUCCESS);
                getInstance().changeToCompleteStatus(downloadSingleTaskDto);
            }
            return;
        }
        // Every non-other task hands its loading work to the file service.
        DownloadFileServiceHandler.getInstance().loadFile(downloadSingleTaskDto);
    }

    @Override
    public void refreshDownloadingData() {
        // The error scan runs first and may pause and persist the task; the helper refresh is
        // still called for that task afterwards.
        DownloadInfoServiceHandler.getInstance().getDownloading().forEach(downloadSingleTaskDto -> {
            refreshErrorData(downloadSingleTaskDto);
            DownloadRefreshHelper.getInstance().refreshDownloadSingleDto(downloadSingleTaskDto);
        });
        // Only tasks whose loading status is still LOADING go to handlerLoad; finished or failed
        // loads are skipped.
        DownloadInfoServiceHandler.getInstance().getLoadingDtoList().stream()
            .filter(downloadSingleTaskDto -> StringUtils.equals(downloadSingleTaskDto.getLoadingStatus(),
            DOWNLOAD_LOAD_LOADING)).forEach(this::handlerLoad);
    }

    @Override
    public void refreshStartDownload() {
        DownloadInfoServiceHandler.getInstance().getDownloading().forEach(this::refreshStartDownload);
    }

    @Override
    public void refreshWaitData(int maxSyncDownloadCount) {
        // Verifying tasks count against the cap too: with a cap of 5, 3 downloading and 1
        // verifying, supplementCount is 1 and one waiting task is started; subtractExact throws
        // ArithmeticException instead of wrapping on overflow.
        int downloadingSize = DownloadInfoServiceHandler.getInstance().getDownloadingCount()
            + DownloadInfoServiceHandler.getInstance().getVerifyingCount();
        int supplementCount = Math.subtractExact(maxSyncDownloadCount, downloadingSize);
        if (supplementCount <= 0) {
            return;
        }
        // 获取去 supplementCount 个任务
        DownloadInfoServiceHandler.getInstance().getWait().stream()
            .limit(supplementCount).forEach(downloadSingleTaskDto -> {
                // Status and begin time are set before readyAndStart, then the dto is persisted so
                // the store shows the task as downloading.
                downloadSingleTaskDto.setCurrentStatus(DOWNLOAD_STATUS_DOWNLOADING);
                downloadSingleTaskDto.setTaskBeginTime(System.currentTimeMillis());
                DownloadRefreshHelper.getInstance().readyAndStart(downloadSingleTaskDto);
                // 等待任务更新为下载中
                this.updateTask(downloadSingleTaskDto);
            });
    }

    // 开始下载任务数据
    private void refreshStartDownload(DownloadSingleTaskDto downloadSingleTaskDto) {
        long fileSize = downloadSingleTaskDto.getFileSize();
        // Only tasks with a known positive size that are not yet started are prepared; a size of 0
        // means the probe thread has not reported yet, which initTaskProcess handles below.
        if (fileSize > 0 && !downloadSingleTaskDto.isStart()) {
            String realFileName = downloadSingleTaskDto.getFileName();
            // 判断是否缺省
            if (!StringUtils.equalsIgnoreCase(
                downloadSingleTaskDto.getIsDefaultName(),
                "1")) {
                // 默认name 为判断是重命名
                realFileName = DownloadSingleUtils.getRealFileName(
                    downloadSingleTaskDto.getFileName(),
                    downloadSingleTaskDto.getDownloadDir()
                );
            }
            // 下载前检查下载文件夹不存在则直接创建
            handlerDownloadDirNotExist(downloadSingleTaskDto.getDownloadDir());
            String filePath = downloadSingleTaskDto.getDownloadDir() + File.separator + realFileName;
            File downloadFile = FileUtils.getFile(filePath);

            // 1.若空间不足且非续传场景，提示空间不足，不建立任务
            if (!(checkDiskFreeForDownloadTask(downloadSingleTaskDto) || downloadFile.isFile())) {
                updateNoDiskTask(downloadSingleTaskDto);
                return;
            }

            // 2.若指定下载目录不存在，新建
            if (!isExistsDownloadDir(downloadSingleTaskDto)) {
                updateTaskError(downloadSingleTaskDto,
                    DownloadCode.ERROR_FILE_CREATE_FAILED.getDownloadCode(),
                    I18nResources.INSTANCE.getValueByKey("download.error.file.create"));
                return;
            }
            // The order matters: the name is fixed and the file preallocated, then the resume
            // point is set, then downloading starts, and isStart is set last so later refreshes
            // skip this whole block.
            this.initTaskData(downloadSingleTaskDto, realFileName);
            // 处理续传文件
            FilePointTaskHandler.initPoint(downloadSingleTaskDto);
            DownloadRefreshHelper.getInstance().startDownload(downloadSingleTaskDto);
            downloadSingleTaskDto.setStart(Boolean.TRUE);
        }
        // Runs on every refresh, but returns at once for tasks already started.
        this.initTaskProcess(downloadSingleTaskDto);
    }

    /**
     * Returns early for an existing directory; otherwise it tries mkdirs and only logs the
     * outcome, and mkdirs fails when the path exists as a regular file.
     */
    private void handlerDownloadDirNotExist(String downloadDir) {
        File dirFile = FileUtils.getFile(downloadDir);
        if (dirFile.exists()) {
            if (dirFile.isDirectory()) {
                return;
            }
        }
        if (dirFile.mkdirs()) {
            CodeCCUtils.INSTANCE.infoLog(log, "Download file dir path mkdirs success");
        } else {
            CodeCCUtils.INSTANCE.errorLog(log, "Download file dir path mkdirs fail. path is : {0}", downloadDir);
        }
    }

    private void refreshErrorData(DownloadSingleTaskDto downloadSingleTaskDto) {
        // The first non-null thread with a qualifying error decides the outcome and the loop
        // returns, so only that thread's code and message are recorded. With a limit of "3", a
        // retryable code at failed count 2 is ignored; at 3 the task pauses. A non-integer config
        // value makes parseInt throw NumberFormatException.
        for (DownloadFileThread thread : downloadSingleTaskDto.getThreads()) {
            if (thread == null) {
                continue;
            }
            String errorCode = thread.getErrorCode();
            // 存在错误码 处理
            if (!StringUtils.isBlank(errorCode) && (!ERROR_SET.contains(errorCode) ||
                (thread.getFailedCount() >= Integer.parseInt(
                    ConfigServiceHandler.getInstance().get("download.max.retry.times.v2"))
                ))) {
                // This must run before the error code is set, because countSpendTime adds nothing
                // once the dto carries an error code.
                this.countSpendTime(downloadSingleTaskDto);
                downloadSingleTaskDto.setErrorCode(errorCode);
                downloadSingleTaskDto.setErrorMsg(thread.getErrorMessage());
                downloadSingleTaskDto.setCurrentStatus(DOWNLOAD_STATUS_PAUSE);
                // 更新任务信息
                this.updateTask(downloadSingleTaskDto);
                CodeCCUtils.INSTANCE.errorLog(log,
                    "Failed to create the download file or download failure retry times exceeded.");
                return;
            }
        }
    }

    @Override
    public void countSpendTime(DownloadSingleTaskDto downloadSingleTaskDto) {
        // 计算下载总耗时
        long taskBeginTime = downloadSingleTaskDto.getTaskBeginTime();
        // Elapsed time since the begin time is added to the running total: begin 10,000 ms, now
        // 13,500 ms and prior spend 2,000 ms give 5,500 ms. A begin time of 0 means the task never
        // started.
        if (taskBeginTime == 0) {
            return;
        }
        // 存在错误码或加载状态时不计时
        if(!StringUtils.isAllBlank(downloadSingleTaskDto.getErrorCode(), downloadSingleTaskDto.getLoadingStatus())) {
            return;
        }

        long singleSpend = Math.subtractExact(System.currentTimeMillis(), taskBeginTime);
        downloadSingleTaskDto.setSpendTime(singleSpend + downloadSingleTaskDto.getSpendTime());
    }

    @Override
    public void changeToStartStatus(DownloadSingleTaskDto downloadSingleTaskDto) {
        // 更新last Status
        downloadSingleTaskDto.setLastStatus(downloadSingleTaskDto.getCurrentStatus());
        // 如果当前url不受支持，则直接设置错误状态
        if (!DownloadManangeUtils.isSupportDownload(downloadSingleTaskDto.getDownloadUrl())) {
            // An unsupported URL pauses the task with a URL error instead of queueing it.
            downloadSingleTaskDto.setCurrentStatus(DOWNLOAD_STATUS_PAUSE);
            downloadSingleTaskDto.setErrorCode(DownloadCode.DOWNLOAD_URL_ERROR.getDownloadCode());
            downloadSingleTaskDto.setErrorMsg(
                I18nResources.INSTANCE.getValueByKey("download.url.error"));
        } else {
            // A supported URL is set to WAITING, where refreshWaitData can later pick it up.
            downloadSingleTaskDto.setCurrentStatus(DOWNLOAD_STATUS_WAITING);
        }
        downloadSingleTaskDto.setNextStatus("");
        // Clearing isStart makes refreshStartDownload prepare the file again once the task is
        // downloading.
        downloadSingleTaskDto.setStart(Boolean.FALSE);
        // 更新并记录操作记录
        DownloadServiceHandler.getInstance().updateTaskAndRecordOperate(TaskConverter.INSTANCE.dtoToDo(downloadSingleTaskDto));
    }

    @Override
    public void changeToCompleteStatus(DownloadSingleTaskDto downloadSingleTaskDto) {
        // 下载完成
        downloadSingleTaskDto.setCurrentStatus(DOWNLOAD_STATUS_COMPLETE);
        // Completion is persisted with plain updateTask, with no operation record, unlike
        // changeToStartStatus.
        downloadSingleTaskDto.setCategory(DOWNLOAD_CATEGORY_COMPLETED);
        downloadSingleTaskDto.setOperateTime(System.currentTimeMillis());
        DownloadServiceHandler.getInstance().updateTask(TaskConverter.INSTANCE.dtoToDo(downloadSingleTaskDto));
    }

    // 检查下载目录所在磁盘剩余空间是否足够存放下载文件
    private boolean checkDiskFreeForDownloadTask(DownloadSingleTaskDto downloadSingleTaskDto) {
        long fileSize = downloadSingleTaskDto.getFileSize();
        int hit = downloadSingleTaskDto.getDownloadDir().indexOf(":");
        // This keeps the directory text up to and including the first colon, e.g. "D:\dl" gives
        // "D:"; a directory without a drive letter is measured itself.
        String diskChar = hit < 0 ? downloadSingleTaskDto.getDownloadDir()
            : downloadSingleTaskDto.getDownloadDir().substring(0, hit + 1);
        long freeDiskSpace = DownloadManangeUtils.getFreeDisk(diskChar);
        // The comparison is strict: 100 MB free for a 100 MB file counts as not enough.
        return freeDiskSpace - fileSize > 0;
    }

    private void updateNoDiskTask(DownloadSingleTaskDto downloadSingleTaskDto) {
        downloadSingleTaskDto.setCurrentStatus(DOWNLOAD_STATUS_PAUSE);
        downloadSingleTaskDto.setErrorCode(DownloadCode.ERROR_NO_FREE_DISK.getDownloadCode());
        // The localized message is formatted with the disk name under Locale.ROOT, so the numbers
        // and symbols it contains do not follow the system locale.
        downloadSingleTaskDto.setErrorMsg(String.format(Locale.ROOT,
            I18nResources.INSTANCE.getValueByKey("download.error.no.free.disk"),
            FileResourceUtils.getDiskName(downloadSingleTaskDto.getDownloadDir())));
        CodeCCUtils.INSTANCE.errorLog(log, "Insufficient disk space for download task");
        this.updateTask(downloadSingleTaskDto);
    }

    // 检查下载目录是否存在，不存在创建
    private boolean isExistsDownloadDir(DownloadSingleTaskDto downloadSingleTaskDto) {
        File folder = FileUtils.getFile(downloadSingleTaskDto.getDownloadDir());
        // Any existing path passes this check, including a regular file with that name.
        if (folder.exists()) {
            return true;
        }
        // 尝试创建文件夹
        if (!folder.mkdirs()) {
            CodeCCUtils.INSTANCE.errorLog(log, "Failed to create the download directory.");
            return false;
        }
        return true;
    }

    // 根据单任务线程的结果初始化任务信息
    private void initTaskProcess(DownloadSingleTaskDto downloadSingleTaskDto) {
        // 已经开始下载则不处理
        if (downloadSingleTaskDto.isStart()) {
            return;
        }
        SingleTaskThread singleTaskThread = downloadSingleTaskDto.getSingleTaskThread();
        if (singleTaskThread == null) {
            return;
        }
        // Nothing is read until the probe thread is over; until then the task waits for a later
        // refresh.
        if (!singleTaskThread.isOver()) {
            return;
        }
        String errorCode = singleTaskThread.getErrorCode();
        if (StringUtils.isNotBlank(errorCode)) {
            // A probe error pauses the task with the thread's own code and message.
            this.updateTaskError(downloadSingleTaskDto, errorCode, singleTaskThread.getErrorMsg());
            return;
        }
        if (!singleTaskThread.isInit()) {
            return;
        }
        // The probe results are copied onto the dto; on the next refresh the positive size lets
        // refreshStartDownload enter its start block.
        long fileSize = singleTaskThread.getFileSize();
        downloadSingleTaskDto.setFileSize(singleTaskThread.getFileSize());
        downloadSingleTaskDto.setFileName(singleTaskThread.getFileName());
        downloadSingleTaskDto.setSha256(singleTaskThread.getSha256());
        FilePointTaskHandler.initPointSize(downloadSingleTaskDto, fileSize);
    }

    // 初始化任务数据
    private void initTaskData(DownloadSingleTaskDto downloadSingleTaskDto, String realFileName) {
        // The "1" flag marks the name as resolved. The resolved name is persisted before special
        // characters are replaced, so the sanitized name exists only on the dto until the next
        // update.
        downloadSingleTaskDto.setIsDefaultName("1");
        downloadSingleTaskDto.setFileName(realFileName);
        this.updateTask(downloadSingleTaskDto);

        // 替换文件名特殊字符
        this.handlerFileNameCharacter(downloadSingleTaskDto);

        // The file path is read after sanitizing, so the file is created under the replaced name.
        this.initDownloadFile(downloadSingleTaskDto.getDownloadFilePath(), downloadSingleTaskDto.getFileSize());
        // 重置错误信息并记录任务起始时间
        downloadSingleTaskDto.setErrorCode("");
        downloadSingleTaskDto.setErrorMsg("");
        // A begin time already set, for example by refreshWaitData, is kept, so spend time counts
        // from the first start.
        if (downloadSingleTaskDto.getTaskBeginTime() == 0) {
            downloadSingleTaskDto.setTaskBeginTime(System.currentTimeMillis());
        }
    }

    // 初始化下载文件
    private void initDownloadFile(String downloadFilePath, long fileSize) {
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(downloadFilePath, "rw")) {
            // setLength preallocates the file to the expected size, or truncates a longer existing
            // file; an IOException is only logged and the task still goes on to start.
            randomAccessFile.setLength(fileSize);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Create task file, occur error.", e);
        }
    }

    private void handlerFileNameCharacter(DownloadSingleTaskDto downloadSingleTaskDto) {
        Matcher matcher = PATTERN.matcher(downloadSingleTaskDto.getFileName());
        // The trim after replacement drops leading and trailing whitespace left in the name.
        downloadSingleTaskDto.setFileName(matcher.replaceAll("_").trim());
    }

    /**
     * Shared by every failure path: it pauses the task, records the code and message, and persists
     * the task.
     */
    private void updateTaskError(DownloadSingleTaskDto downloadSingleTaskDto, String errorCode, String errorMsg) {
        downloadSingleTaskDto.setCurrentStatus(DOWNLOAD_STATUS_PAUSE);
        downloadSingleTaskDto.setErrorCode(errorCode);
        downloadSingleTaskDto.setErrorMsg(errorMsg);
        this.updateTask(downloadSingleTaskDto);
    }

    // 更新任务
    private void updateTask(DownloadSingleTaskDto downloadSingleTaskDto) {
        // Every persist converts the dto to its stored form through TaskConverter, so the
        // persisted object reflects the dto only at the moment of this call.
        DownloadServiceHandler.getInstance().updateTask(TaskConverter.INSTANCE.dtoToDo(downloadSingleTaskDto));
    }

    private static class DownloadRefreshServiceHandlerHolder {
        private static final DownloadRefreshServiceHandler INSTANCE = new DownloadRefreshServiceHandler();
    }
}
