/*
 * Finishes a completed download by turning it into a loaded library or a plain completed task, and
 * checks downloads against detached signature files. unZipAndLoadFile routes window and offline
 * tasks by file suffix, and online tasks by the path of the wanted entry inside the archive.
 * Loadable .hdx or .hwics files pass a disk space check, are extracted or copied into the default
 * library folder, and are handed to the library manager through reInit. loadFile later reads the
 * load outcome by path and settles the task. Each state change is persisted through
 * DownloadServiceHandler.updateTask.
 */
package com.huawei.support.icslite.business.download.service.impl;

import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_CATEGORY_COMPLETED;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_LOAD_FAILED;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_LOAD_LOADING;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_LOAD_SUCCESS;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_LOAD_WAITING;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_COMPLETE;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_VERIFY;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_TASK_OFFLINE;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_TASK_OTHER;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_TASK_WINDOW;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_VERIFY_FAILED;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_VERIFY_VERIFYING;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.common.service.SecurityLogUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.zipfile.ZipFileUtils;
import com.huawei.support.icslite.business.download.constant.DownloadConstants;
import com.huawei.support.icslite.business.download.constant.DownloadHoupErrorConstants;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.handler.DownloadCacheHandler;
import com.huawei.support.icslite.business.download.service.DownloadFileService;
import com.huawei.support.icslite.business.download.thread.VerifyFileDownloadThread;
import com.huawei.support.icslite.business.download.thread.VerifyThread;
import com.huawei.support.icslite.business.download.util.DownloadSingleUtils;
import com.huawei.support.icslite.business.download.util.WindowsUtils;
import com.huawei.support.icslite.business.downloadmanage.convert.TaskConverter;
import com.huawei.support.icslite.business.downloadmanage.util.DownloadManangeUtils;
import com.huawei.support.icslite.business.libmanage.dependency.LibManageDependency;
import com.huawei.support.icslite.business.libmanage.serviceimpl.LibManageServiceHandler;
import com.huawei.support.icslite.business.preferences.serviceimpl.DocumentSettingServiceHandler;
import com.huawei.support.icslite.common.utils.FileResourceUtils;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.download.dto.TaskDo;
import com.huawei.support.icslite.download.service.impl.DownloadServiceHandler;
import com.huawei.support.icslite.i18n.init.I18nResources;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.commons.io.FileUtils;

/**
 * 处理下载完成后的文件解压，加载逻辑
 *
 */
public class DownloadFileServiceHandler implements DownloadFileService {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(DownloadFileServiceHandler.class);

    /**
     * 获取实例
     *
     * @return DownloadFileServiceHandler
     */
    public static DownloadFileServiceHandler getInstance() {
        return DownloadFileServiceHandlerHolder.INSTANCE;
    }

    /**
     * Synchronized on the shared instance, so only one extraction and load runs at a time. The
     * other public methods here do not take this lock.
     */
    @Override
    public synchronized void unZipAndLoadFile(DownloadSingleTaskDto downloadSingleTaskDto) {
        String taskType = downloadSingleTaskDto.getTaskType();
        String downloadFilePath = downloadSingleTaskDto.getDownloadFilePath();
        // Window and offline tasks decide what to load from the downloaded file's own suffix.
        // Every other task type relies on the relative path of the wanted entry inside the
        // archive.
        if (StringUtils.equalsAny(taskType, DOWNLOAD_TASK_WINDOW, DOWNLOAD_TASK_OFFLINE)) {
            taskTypeOfWindow(downloadSingleTaskDto, downloadFilePath);
        } else {
            // 线上任务-异常任务 处理
            taskTypeOfOnline(downloadSingleTaskDto, downloadFilePath);
        }
    }

    /**
     * Settles a task after reInitFile has pointed the library manager at unZipFilePath. The
     * document id and load status are both looked up by that path, so the path stored on the DTO
     * must match the one the library manager was given.
     */
    @Override
    public void loadFile(DownloadSingleTaskDto downloadSingleTaskDto) {
        String unZipFilePath = downloadSingleTaskDto.getUnZipFilePath();
        // libmannage开始初始化，调用接口检查文件加载状态
        String docId = LibManageServiceHandler.getInstance().getDocIdByPath(unZipFilePath);
        String libLoadStatus = LibManageServiceHandler.getInstance().getLibLoadStatusByPath(unZipFilePath);
        // 判断docid是否存在 存在表示后续不需要额外加载流程,不存在需要确认后续加载状态
        if (StringUtils.isNotBlank(docId) && StringUtils.equals(libLoadStatus, "0-2")) {
            // 加载成功情况
            CodeCCUtils.INSTANCE.infoLog(log, "load file success, the task id is {0}",
                downloadSingleTaskDto.getTaskId());
            downloadSingleTaskDto.setLoadingStatus(DOWNLOAD_LOAD_SUCCESS);
            downloadSingleTaskDto.setDocId(docId);
            downloadSingleTaskDto.setCurrentStatus(DOWNLOAD_STATUS_COMPLETE);
            downloadSingleTaskDto.setCategory(DOWNLOAD_CATEGORY_COMPLETED);
            downloadSingleTaskDto.setOperateTime(System.currentTimeMillis());
            // When the configuration value is "0", the original downloaded file is removed once
            // the library is loaded. Any other value keeps it.
            if (StringUtils.equals(ConfigServiceHandler.getInstance().get("download.remain.origin.lib.status"), "0")) {
                String downloadPath = downloadSingleTaskDto.getDownloadFilePath();
                FileUtils.deleteQuietly(FileUtils.getFile(downloadPath));
            }
            File file = FileUtils.getFile(unZipFilePath);
            // The stored file name becomes the name of the loaded file, which can differ from the
            // downloaded archive's name.
            downloadSingleTaskDto.setFileName(file.getName());
            // The task leaves the download cache only on success. The failure branch below does
            // not remove it.
            DownloadCacheHandler.remove(downloadSingleTaskDto.getTaskId());
            DownloadServiceHandler.getInstance().updateTask(TaskConverter.INSTANCE.dtoToDo(downloadSingleTaskDto));
        } else {
            // 状态为0-1或0-0时不更新任务，等待下次查询
            if (StringUtils.equalsAny(libLoadStatus, "0-1", "0-0")) {
                return;
            }
            CodeCCUtils.INSTANCE.errorLog(log, "libManage Init completed. but can't get Docid.");
            // Sets the error message before the status fields, so the failure written below
            // carries its reason.
            setLibManageErrorMsg(libLoadStatus, downloadSingleTaskDto);
            downloadSingleTaskDto.setLoadingStatus(DOWNLOAD_LOAD_FAILED);
            downloadSingleTaskDto.setCurrentStatus(DOWNLOAD_STATUS_COMPLETE);
            // Deletes the extracted file from the library folder on failure. The original download
            // is not touched here.
            DownloadManangeUtils.deleteFile(FileUtils.getFile(unZipFilePath));
        }
        DownloadServiceHandler.getInstance().updateTask(TaskConverter.INSTANCE.dtoToDo(downloadSingleTaskDto));
    }

    /**
     * Picks the "repeat" message key only for the status "-3". Every other failing status,
     * including null, gets the generic "other" message.
     */
    private void setLibManageErrorMsg(String libLoadStatus, DownloadSingleTaskDto downloadSingleTaskDto) {
        String i18NKey = StringUtils.equals(libLoadStatus, "-3")
            ? "download.lib.loaded.error.repeat"
            : "download.lib.loaded.error.other";
        // 异常记录国际化消息
        downloadSingleTaskDto.setErrorMsg(I18nResources.INSTANCE.getValueByKey(i18NKey));
    }

    /**
     * 打开本地文件所在路径
     *
     * @param taskId  下载任务ID
     * @param openDir 0-打开文件所在文件夹 其他-直接打开文件
     * @return 打开成功
     */
    @Override
    public boolean openDir(String taskId, String openDir) {
        // 未获取到文件信息，直接返回，不做后续处理
        DownloadSingleTaskDto downloadSingleTaskDto = DownloadSingleServiceHandler.getInstance().queryTask(taskId);
        if (downloadSingleTaskDto == null) {
            CodeCCUtils.INSTANCE.errorLog(log, "Open dir, but relation id not exists.");
            return false;
        }

        // 检查文件名是否包含特定字符
        if (StringUtils.containsAny(downloadSingleTaskDto.getFileName(), new CharSequence[]{"|", "||", "\""})) {
            SecurityLogUtils.INSTANCE.securityLog("Download", "Open dir, but file name contains speical char.");
            return false;
        }

        // 获取文件路径并打开相应位置
        String filePath = getFilePath(downloadSingleTaskDto);
        File file = FileUtils.getFile(filePath);
        // Only "0" opens the containing folder. Any other value, including null, opens the file
        // itself. If the folder cannot be opened directly, openDefaultDirectory retries with a
        // folder derived from the task.
        if (StringUtils.equals(openDir, "0")) {
            if (WindowsUtils.openDirByPath(filePath, file)) {
                return true;
            }
            return openDefaultDirectory(downloadSingleTaskDto, file.getName());
        }
        return WindowsUtils.desktopOpenFile(file);
    }

    /**
     * 校验路径是否为文件夹，若路径存在但不是文件夹返回false
     *
     * @param downloadDir 路径
     * @return true  如果路径不存在或是一个目录
     */
    @Override
    public boolean verifyPathFolder(String downloadDir) {
        try {
            File file = FileUtils.getFile(downloadDir);
            // 文件夹路径存在时
            if (file.exists() && !file.isDirectory()) {
                throw new IOException("The provided path is not a directory");
            }
            return true;
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Failed to open directory, path is {0}", e, downloadDir);
            return false;
        }
    }

    @Override
    public void verifyFile(DownloadSingleTaskDto downloadSingleTaskDto) {
        String downloadUrl = downloadSingleTaskDto.getDownloadUrl();
        // The two signature files sit next to the downloaded file in the download directory, named
        // after it with .asc and .p7s appended.
        String ascFilePath =
            downloadSingleTaskDto.getDownloadDir() + File.separator + downloadSingleTaskDto.getFileName() + ".asc";
        String p7sFilePath =
            downloadSingleTaskDto.getDownloadDir() + File.separator + downloadSingleTaskDto.getFileName() + ".p7s";
        // 任务状态 初始 ：任务完成，开始校验文件
        downloadSingleTaskDto.setLoadingStatus(DOWNLOAD_VERIFY_VERIFYING);
        downloadSingleTaskDto.setCurrentStatus(DOWNLOAD_STATUS_VERIFY);
        // 依次下载两个校验文件，任一失败则不再继续
        if (isDownloadFailed(ascFilePath, downloadUrl, downloadSingleTaskDto) || isDownloadFailed(p7sFilePath,
            downloadUrl, downloadSingleTaskDto)) {
            return;
        }
        DownloadServiceHandler.getInstance().updateTask(TaskConverter.INSTANCE.dtoToDo(downloadSingleTaskDto));
        // The verifying status is persisted first, then the VerifyThread is handed to the executor
        // in DownloadSingleUtils, so this method returns before verification ends.
        DownloadSingleUtils.executeVerifyThread(new VerifyThread(downloadSingleTaskDto, ascFilePath, p7sFilePath));
    }

    /**
     * Same steps as verifyFile. The only difference is that it calls asyncVerify directly on a new
     * VerifyThread instead of submitting the thread to the executor.
     */
    @Override
    public void syncVerifyFile(DownloadSingleTaskDto downloadSingleTaskDto) {
        downloadSingleTaskDto.setLoadingStatus(DOWNLOAD_VERIFY_VERIFYING);
        downloadSingleTaskDto.setCurrentStatus(DOWNLOAD_STATUS_VERIFY);
        String downloadUrl = downloadSingleTaskDto.getDownloadUrl();
        String ascFilePath =
            downloadSingleTaskDto.getDownloadDir() + File.separator + downloadSingleTaskDto.getFileName() + ".asc";
        String p7sFilePath =
            downloadSingleTaskDto.getDownloadDir() + File.separator + downloadSingleTaskDto.getFileName() + ".p7s";
        // 依次下载两个校验文件，任一失败则不再继续
        if (isDownloadFailed(ascFilePath, downloadUrl, downloadSingleTaskDto) || isDownloadFailed(p7sFilePath,
            downloadUrl, downloadSingleTaskDto)) {
            return;
        }
        DownloadServiceHandler.getInstance().updateTask(TaskConverter.INSTANCE.dtoToDo(downloadSingleTaskDto));
        new VerifyThread(downloadSingleTaskDto, ascFilePath, p7sFilePath).asyncVerify();
    }

    /**
     * Returns true when the task has been marked failed. Any existing copy of the signature file
     * is deleted first, and a failed delete is reported with its own error code before any
     * download starts.
     */
    private boolean isDownloadFailed(String filePath, String downloadUrl,
        DownloadSingleTaskDto downloadSingleTaskDto) {
        if (!DownloadManangeUtils.deleteFile(FileUtils.getFile(filePath))) {
            // 删除文件失败，设置任务为下载校验准备失败
            handlerVerifyError(downloadSingleTaskDto, DownloadHoupErrorConstants.VERIFY_FILE_DELETE_ERROR);
            return true;
        }
        if (downloadVerifyFile(downloadUrl, filePath)) {
            return false;
        }
        handlerVerifyError(downloadSingleTaskDto, DownloadHoupErrorConstants.VERIFY_FILE_DOWNLOAD_ERROR);
        return true;
    }

    private void handlerVerifyError(DownloadSingleTaskDto downloadSingleTaskDto, String errorCode) {
        // Only the second element of the array returned by errorHandler is used, as the
        // user-facing message.
        String[] errors = DownloadManangeUtils.errorHandler(errorCode);
        downloadSingleTaskDto.setErrorMsg(errors[1]);
        // The task is marked complete with a failed verification, so it stops here and is not
        // loaded.
        downloadSingleTaskDto.setCurrentStatus(DOWNLOAD_STATUS_COMPLETE);
        downloadSingleTaskDto.setLoadingStatus(DOWNLOAD_VERIFY_FAILED);
        DownloadServiceHandler.getInstance().updateTask(TaskConverter.INSTANCE.dtoToDo(downloadSingleTaskDto));
    }

    private boolean downloadVerifyFile(String downloadUrl, String filePath) {
        // Future.get blocks the calling thread until the download thread finishes. Only the exact
        // result "success" counts. Any other result, an interruption or an execution exception
        // gives false.
        Future<String> downloadByFilePath =
            DownloadSingleUtils.executeDownloadVerifyThread(new VerifyFileDownloadThread(downloadUrl, filePath));
        try {
            return StringUtils.equals(downloadByFilePath.get(), "success");
        } catch (InterruptedException | ExecutionException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Thread download verify file has exception", e);
        }
        return false;
    }

    /**
     * Fallback for openDir. The derived folder must exist and be a directory, and each failure is
     * thrown as an IOException so one catch block logs it and returns false.
     */
    private boolean openDefaultDirectory(DownloadSingleTaskDto downloadSingleTaskDto, String libName) {
        if (StringUtils.isBlank(libName)) {
            CodeCCUtils.INSTANCE.errorLog(log, "LibName is blank");
            return false;
        }
        String defaultPath = getDefaultPath(downloadSingleTaskDto, libName);
        try {
            File file = FileUtils.getFile(defaultPath);
            if (!file.exists()) {
                throw new IOException("Directory does not exist");
            }
            if (!file.isDirectory()) {
                throw new IOException("The provided path is not a directory");
            }
            return WindowsUtils.desktopOpenFile(file);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Failed to open directory, path is {0}", e, defaultPath);
            return false;
        }
    }

    /**
     * For a loaded library, the folder is found by cutting libName off the end of unZipFilePath.
     * For example, "D:\lib\a.hdx" (12 chars) minus "a.hdx" (5 chars) gives substring(0, 7),
     * "D:\lib\", with the trailing separator kept. This assumes libName is exactly the last part
     * of that path. Other tasks use the download directory.
     */
    private String getDefaultPath(DownloadSingleTaskDto downloadSingleTaskDto, String libName) {
        String loadStatus = downloadSingleTaskDto.getLoadingStatus();
        if (StringUtils.equals(loadStatus, DOWNLOAD_LOAD_SUCCESS)) {
            // A blank path returns "", which openDefaultDirectory then rejects because no such
            // directory exists.
            if (StringUtils.isBlank(downloadSingleTaskDto.getUnZipFilePath())) {
                // 库加载完成，没有文件路径，理论不存在，增加防御式
                return "";
            }
            int folderPathLength = downloadSingleTaskDto.getUnZipFilePath().length() - libName.length();
            return downloadSingleTaskDto.getUnZipFilePath().substring(0, folderPathLength);
        } else {
            return downloadSingleTaskDto.getDownloadDir();
        }
    }

    private String getFilePath(DownloadSingleTaskDto downloadSingleTaskDto) {
        String loadingStatus = downloadSingleTaskDto.getLoadingStatus();
        // Loaded libraries point at the extracted copy, except for DOWNLOAD_TASK_OTHER tasks.
        // Those, and every task that is not loaded, use the download directory joined with the
        // file name.
        if (StringUtils.equals(loadingStatus, DOWNLOAD_LOAD_SUCCESS)
            && !StringUtils.equals(downloadSingleTaskDto.getTaskType(), DOWNLOAD_TASK_OTHER)) {
            return downloadSingleTaskDto.getUnZipFilePath();
        }
        return downloadSingleTaskDto.getDownloadDir() + File.separator + downloadSingleTaskDto.getFileName();
    }

    /**
     * 离线任务解压和加载处理
     *
     * @param downloadSingleTaskDto downloadSingleTaskDto
     * @param downloadFilePath downloadFilePath
     */
    private void taskTypeOfWindow(DownloadSingleTaskDto downloadSingleTaskDto, String downloadFilePath) {
        String downloadFileName = downloadSingleTaskDto.getFileName();
        // Only the suffix of the downloaded file name is compared, ignoring case. For example,
        // "pack.ZIP" is still treated as an archive.
        String suffixFileName = DownloadManangeUtils.getSuffixFileName(downloadFileName);
        // 如果是zip，解压后，加载
        if (StringUtils.equalsIgnoreCase(suffixFileName, ".zip")) {
            // 检查解压后文件是否为.hdx或.hwics
            zipFileLoad(downloadSingleTaskDto, downloadFilePath);
            return;
        }

        // 如果是.hdx或.hwics，直接加载
        if (StringUtils.equalsAnyIgnoreCase(suffixFileName, ".hdx", ".hwics")) {
            hdxFileAndHwicsFileLoad(downloadSingleTaskDto, downloadFilePath, downloadFileName);
            return;
        }

        // 不需要加载时，更新下载任务状态
        noLoadingRequired(downloadSingleTaskDto);
    }

    /**
     * 线上任务、线上弹窗任务的解压和加载处理
     *
     * @param downloadSingleTaskDto downloadSingleTaskDto
     * @param downloadFilePath downloadFilePath
     */
    private void taskTypeOfOnline(DownloadSingleTaskDto downloadSingleTaskDto, String downloadFilePath) {
        // Online tasks are not checked by their own suffix. The relative path names the single
        // archive entry to extract and load.
        String relativeHdxPath = downloadSingleTaskDto.getRelativePath();
        // 如果文件相对路径不为空，则执行辅助加载动作
        if (StringUtils.isBlank(relativeHdxPath)) {
            // 无法加载，加载状态置空
            handlerRelativePathEmpty(downloadSingleTaskDto);
        } else {
            String suffixFileNameInZip = DownloadManangeUtils.getSuffixFileName(relativeHdxPath);
            // 判断文件后缀是否需要加载
            if (StringUtils.equalsAnyIgnoreCase(suffixFileNameInZip, ".hdx", ".hwics")) {
                handlerLoadLib(downloadSingleTaskDto, downloadFilePath, relativeHdxPath);
            } else {
                noLoadingRequired(downloadSingleTaskDto);
            }
        }
    }

    // 处理库载入逻辑
    private void handlerLoadLib(DownloadSingleTaskDto downloadSingleTaskDto, String downloadFilePath,
        String relativeHdxPath) {
        // 加载状态初始化
        downloadSingleTaskDto.setLoadingStatus(DOWNLOAD_LOAD_WAITING);
        DownloadServiceHandler.getInstance().updateTask(TaskConverter.INSTANCE.dtoToDo(downloadSingleTaskDto));
        onlineTaskUnZipAndLoad(downloadSingleTaskDto, downloadFilePath, relativeHdxPath);
    }

    // 处理 获取不到相对路径情况
    private void handlerRelativePathEmpty(DownloadSingleTaskDto downloadSingleTaskDto) {
        // Leaves the task in the download cache, unlike noLoadingRequired.
        downloadSingleTaskDto.setCurrentStatus(DOWNLOAD_STATUS_COMPLETE);
        downloadSingleTaskDto.setLoadingStatus("");
        downloadSingleTaskDto.setCategory(DOWNLOAD_CATEGORY_COMPLETED);
        DownloadServiceHandler.getInstance().updateTask(TaskConverter.INSTANCE.dtoToDo(downloadSingleTaskDto));
        OperationLogUtils.INSTANCE.successOperationLog("icslite-download", "UPDATE",
            "The relative path does not exist and cannot be loaded");
    }

    private void zipFileLoad(DownloadSingleTaskDto downloadSingleTaskDto, String downloadFilePath) {
        // Reads a file name from the archive without extracting it. Only that name's suffix
        // decides whether the archive is loaded, and the same name is later used to find the
        // extracted file.
        String unZipFileName = DownloadManangeUtils.readZipFile(downloadFilePath);
        String suffixFileNameInZip = DownloadManangeUtils.getSuffixFileName(unZipFileName);
        // 判断文件后缀是否需要加载
        if (StringUtils.equalsAnyIgnoreCase(suffixFileNameInZip, ".hdx", ".hwics")) {
            // 加载状态初始化
            downloadSingleTaskDto.setLoadingStatus(DOWNLOAD_LOAD_WAITING);

            DownloadServiceHandler.getInstance().updateTask(TaskConverter.INSTANCE.dtoToDo(downloadSingleTaskDto));

            windowTaskUnZipAndLoad(downloadSingleTaskDto, downloadFilePath, unZipFileName);
            return;
        }
        noLoadingRequired(downloadSingleTaskDto);
    }

    /**
     * An empty loading status marks a completed task with nothing to load. The task is persisted
     * and then removed from the download cache.
     */
    private void noLoadingRequired(DownloadSingleTaskDto downloadSingleTaskDto) {
        // 空情况
        downloadSingleTaskDto.setCurrentStatus(DOWNLOAD_STATUS_COMPLETE);
        downloadSingleTaskDto.setLoadingStatus("");
        downloadSingleTaskDto.setCategory(DOWNLOAD_CATEGORY_COMPLETED);
        DownloadServiceHandler.getInstance().updateTask(TaskConverter.INSTANCE.dtoToDo(downloadSingleTaskDto));
        DownloadCacheHandler.remove(downloadSingleTaskDto.getTaskId());
    }

    private void hdxFileAndHwicsFileLoad(DownloadSingleTaskDto downloadSingleTaskDto, String downloadFilePath,
        String downloadFileName) {
        // .hdx或.hwics，直接加载
        // 加载状态初始化
        downloadSingleTaskDto.setLoadingStatus(DOWNLOAD_LOAD_WAITING);
        // The WAITING state is persisted before the disk check. A check failure then overwrites it
        // with a failed status.
        TaskDo taskDo = TaskConverter.INSTANCE.dtoToDo(downloadSingleTaskDto);
        DownloadServiceHandler.getInstance().updateTask(taskDo);
        // 检查磁盘空间
        if (unMatchDiskFree(downloadSingleTaskDto, downloadFilePath)) {
            // 磁盘空间不足，直接返回
            return;
        }
        //  复制文件到指定目录
        File copyFileDir =
            FileUtils.getFile(DocumentSettingServiceHandler.getInstance().getDefaultLibPath());
        File downloadFile = FileUtils.getFile(downloadFilePath);
        try {
            // copyFileToDirectory keeps the file's name, so the library path built below from
            // downloadFileName points at the copy. Unlike archive entries, the name is not passed
            // through getRealFileName.
            FileUtils.copyFileToDirectory(downloadFile, copyFileDir);
        } catch (IOException e) {
            // A copy failure is final. The task is marked complete, with a failed load and a file
            // exception message.
            downloadSingleTaskDto.setCurrentStatus(DOWNLOAD_STATUS_COMPLETE);
            downloadSingleTaskDto.setLoadingStatus(DOWNLOAD_LOAD_FAILED);
            downloadSingleTaskDto.setErrorMsg(
                I18nResources.INSTANCE.getValueByKey("download.lib.loaded.error.file.exception"));
            taskDo = TaskConverter.INSTANCE.dtoToDo(downloadSingleTaskDto);
            DownloadServiceHandler.getInstance().updateTask(taskDo);
            CodeCCUtils.INSTANCE.errorLog(log, "copy file error", e);
            return;
        }
        // 复制的文件
        String copyFilePath =
            DocumentSettingServiceHandler.getInstance().getDefaultLibPath() + File.separator + downloadFileName;

        reInitFile(copyFilePath, downloadSingleTaskDto);
    }

    private void windowTaskUnZipAndLoad(DownloadSingleTaskDto downloadSingleTaskDto, String downloadFilePath,
        String unZipFileName) {
        if (unMatchDiskFree(downloadSingleTaskDto, downloadFilePath)) {
            // 磁盘空间不足，直接返回
            return;
        }
        // Each task extracts into its own subfolder of the default library folder, named after the
        // task id. unZipProcess moves the wanted file out and deletes that folder.
        String tempFileDir = DocumentSettingServiceHandler.getInstance().getDefaultLibPath() + File.separator
            + downloadSingleTaskDto.getTaskId();
        // The unzip result is passed on unchanged, and loadProcess only uses it after unZipProcess
        // has already run. A failed unzip still gets its temporary folder cleaned up before the
        // task is failed.
        final boolean isUnZip = ZipFileUtils.unZip(downloadFilePath, tempFileDir);
        // 处理解压后文件
        final String realFileName = unZipProcess(tempFileDir, unZipFileName);
        // 加载默认库目录下的解压文件
        loadProcess(realFileName, isUnZip, downloadSingleTaskDto);
    }


    private void onlineTaskUnZipAndLoad(DownloadSingleTaskDto downloadSingleTaskDto, String downloadFilePath,
        String relativeHdxPath) {
        if (unMatchDiskFree(downloadSingleTaskDto, downloadFilePath)) {
            // 磁盘空间不足，直接返回
            return;
        }
        String tempFileDir = DocumentSettingServiceHandler.getInstance().getDefaultLibPath() + File.separator
            + downloadSingleTaskDto.getTaskId();
        // relativeHdxPath: 压缩包内的相对路径，如 "dir/sub/name.hdx"
        final boolean isUnZip = ZipFileUtils.unZipForExpectFile(downloadFilePath, tempFileDir, relativeHdxPath);
        // The path is split on "/" only. With no slash, lastIndex is -1 and substring(0) keeps the
        // whole path, so "name.hdx" stays "name.hdx".
        int lastIndex = relativeHdxPath.lastIndexOf("/");
        // unZipFileName: 如 "name.hdx"
        final String unZipFileName = relativeHdxPath.substring(lastIndex + 1);
        // 处理解压后文件
        final String realFileName = unZipProcess(tempFileDir, unZipFileName);
        // 加载默认库目录下的解压文件
        loadProcess(realFileName, isUnZip, downloadSingleTaskDto);
    }

    // 校验磁盘空间是否足够
    private boolean unMatchDiskFree(DownloadSingleTaskDto downloadSingleTaskDto, String downloadFilePath) {
        File file = FileUtils.getFile(downloadFilePath);
        // A missing download file counts as size 0, so the check then only needs some free space.
        long fileSize = 0;
        if (file.exists()) {
            // 获取文件大小（字节）
            fileSize = file.length();
        }
        // 检查默认库目录所在磁盘的剩余空间
        String defaultLibPath = DocumentSettingServiceHandler.getInstance().getDefaultLibPath();
        if (StringUtils.isNotBlank(defaultLibPath)) {
            File defaultLibFile = FileUtils.getFile(defaultLibPath);
            // 若路径已删除则创建文件夹
            if (!defaultLibFile.exists()) {
                boolean createPathResult = defaultLibFile.mkdirs();
                if (createPathResult) {
                    CodeCCUtils.INSTANCE.infoLog(log, "mkDefLibPathDirs success");
                } else {
                    CodeCCUtils.INSTANCE.errorLog(log, "mkDefLibPathDirs fail. path is : {0}", defaultLibPath);
                }
            }
        }
        // 剩余空间需大于文件大小的4倍
        boolean isFreeDisK =
                (FileResourceUtils.getFreeDisk(defaultLibPath) * 1024L * 1024L - fileSize * 4L) > 0L;
        if (!isFreeDisK) {
            downloadSingleTaskDto.setLoadingStatus(DOWNLOAD_LOAD_FAILED);
            downloadSingleTaskDto.setCurrentStatus(DOWNLOAD_STATUS_COMPLETE);
            // The message pattern is filled in with Locale.ROOT, with the disk name of the default
            // library folder as its argument.
            downloadSingleTaskDto.setErrorMsg(String.format(Locale.ROOT,
                I18nResources.INSTANCE.getValueByKey("download.lib.loaded.error.space.not.enough"),
                FileResourceUtils.getDiskName(DocumentSettingServiceHandler.getInstance().getDefaultLibPath())));
            DownloadServiceHandler.getInstance().updateTask(TaskConverter.INSTANCE.dtoToDo(downloadSingleTaskDto));
            CodeCCUtils.INSTANCE.errorLog(log, "{0} Insufficient disk space", downloadSingleTaskDto.getFileName());
            // Returning true means the task has already been failed and persisted, so callers just
            // stop.
            return true;
        }
        return false;
    }

    private void loadProcess(String realFileName, boolean isUnZip, DownloadSingleTaskDto downloadSingleTaskDto) {
        // A false unzip result is always reported with the "more than max size" message, whatever
        // the cause of the failure.
        if (!isUnZip) {
            // 状态处理
            downloadSingleTaskDto.setLoadingStatus(DOWNLOAD_LOAD_FAILED);
            downloadSingleTaskDto.setCurrentStatus(DOWNLOAD_STATUS_COMPLETE);
            downloadSingleTaskDto.setErrorMsg(
                I18nResources.INSTANCE.getValueByKey("download.lib.loaded.error.file.unzip.more.than.max.size"));
            DownloadServiceHandler.getInstance().updateTask(TaskConverter.INSTANCE.dtoToDo(downloadSingleTaskDto));
            CodeCCUtils.INSTANCE.errorLog(log, "unZip file error");
            return;
        }
        // The realFileName returned by unZipProcess is joined to the default library folder,
        // matching where unZipProcess moved the file.
        String unZipFilePath = DocumentSettingServiceHandler.getInstance().getDefaultLibPath() + File.separator
            + realFileName;
        reInitFile(unZipFilePath, downloadSingleTaskDto);
    }

    /**
     * The order matters. The path and LOADING status are set and the mapping is added before the
     * task is persisted, and only then is the library manager re-initialised. loadFile later finds
     * the document by this same path.
     */
    private void reInitFile(String unZipFilePath, DownloadSingleTaskDto downloadSingleTaskDto) {
        downloadSingleTaskDto.setUnZipFilePath(unZipFilePath);
        downloadSingleTaskDto.setLoadingStatus(DOWNLOAD_LOAD_LOADING);
        addDocMappingRelation(unZipFilePath, downloadSingleTaskDto);
        DownloadServiceHandler.getInstance().updateTask(TaskConverter.INSTANCE.dtoToDo(downloadSingleTaskDto));
        // 重新初始化库管理以加载文件
        LibManageServiceHandler.getInstance().reInit();
    }

    /**
     * 任务类型为3时，添加老docid和新docid之间的映射关系
     *
     * @param unZipFilePath         解压后的文件
     * @param downloadSingleTaskDto 下载任务相关信息
     */
    private void addDocMappingRelation(String unZipFilePath, DownloadSingleTaskDto downloadSingleTaskDto) {
        // The old-to-new document mapping is recorded only for library upgrade tasks, using the
        // old document id on the DTO.
        if (StringUtils.equals(downloadSingleTaskDto.getTaskType(), DownloadConstants.LIB_UPGRADE_TASK)) {
            LibManageDependency.getInstance()
                .addDocMappingRelation(unZipFilePath, downloadSingleTaskDto.getOldDocId());
        }
    }

    private String unZipProcess(String tempFileDir, String unZipFileName) {
        // 处理解压后文件
        String fromFile = tempFileDir + File.separator + unZipFileName;
        // The final name comes from getRealFileName against the default library folder, so it can
        // differ from the entry name inside the archive.
        String realFileName =
            DownloadSingleUtils.getRealFileName(unZipFileName,
                DocumentSettingServiceHandler.getInstance().getDefaultLibPath());
        File origFile = FileUtils.getFile(fromFile);
        File toFile =
            FileUtils.getFile(DocumentSettingServiceHandler.getInstance().getDefaultLibPath() + File.separator
                + realFileName);
        try {
            // A failed rename is only logged. The returned name is still used by the caller as if
            // the file had arrived.
            boolean isSuccess = origFile.renameTo(toFile);
            if (!isSuccess) {
                CodeCCUtils.INSTANCE.errorLog(log, "renameTo error.");
            }
        } finally {
            // 删除临时文件夹
            FileUtils.deleteQuietly(FileUtils.getFile(tempFileDir));
        }
        return realFileName;
    }

    /**
     * Holder idiom: JVM class initialisation creates INSTANCE once, when getInstance first touches
     * this class.
     */
    private static class DownloadFileServiceHandlerHolder {
        private static final DownloadFileServiceHandler INSTANCE = new DownloadFileServiceHandler();
    }
}
