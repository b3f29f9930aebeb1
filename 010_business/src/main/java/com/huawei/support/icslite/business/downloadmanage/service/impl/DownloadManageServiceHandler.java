/*
 * Implements download management as a singleton that coordinates other download handlers and keeps
 * no task data of its own. At startup init walks every stored task. It reloads unfinished
 * completed tasks and skips trash-box tasks. Downloading tasks are restarted, unzipped, reloaded
 * or re-verified as their state requires, and the rest are queued before the task-management,
 * verify-error-report and CPU monitor threads start. Paged listing derives a page count and caps
 * the page number before querying. A static window of CPU samples and an atomic flag decide
 * whether to prompt about download rate, and a static login flag detects the change to logged-in.
 */
package com.huawei.support.icslite.business.downloadmanage.service.impl;

import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_CATEGORY_COMPLETED;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_CATEGORY_DOWNLOADING;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_CATEGORY_TRASH_BOX;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_LOAD_LOADING;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_LOAD_WAITING;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_DOWNLOADING;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_WAITING;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_VERIFY_VERIFYING;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.authorization.serviceimpl.UniportalAuthorizationBusinessHandler;
import com.huawei.support.icslite.business.download.constant.DownloadConstants;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.service.impl.DownloadFileServiceHandler;
import com.huawei.support.icslite.business.download.service.impl.DownloadInfoServiceHandler;
import com.huawei.support.icslite.business.download.service.impl.DownloadRefreshServiceHandler;
import com.huawei.support.icslite.business.download.service.impl.DownloadSingleServiceHandler;
import com.huawei.support.icslite.business.download.thread.VerifyThread;
import com.huawei.support.icslite.business.download.util.DownloadSingleUtils;
import com.huawei.support.icslite.business.downloadmanage.convert.TaskConverter;
import com.huawei.support.icslite.business.downloadmanage.dataquery.DownloadQueryFacade;
import com.huawei.support.icslite.business.downloadmanage.dto.DownloadExcelDto;
import com.huawei.support.icslite.business.downloadmanage.dto.DownloadPageDto;
import com.huawei.support.icslite.business.downloadmanage.dto.DownloadQueryDto;
import com.huawei.support.icslite.business.downloadmanage.dto.DownloadResponseDto;
import com.huawei.support.icslite.business.downloadmanage.service.DownloadManageService;
import com.huawei.support.icslite.business.downloadmanage.thread.CpuMonitorThread;
import com.huawei.support.icslite.business.downloadmanage.thread.DownloadTaskManageThread;
import com.huawei.support.icslite.business.downloadmanage.thread.VerifyErrReportThread;
import com.huawei.support.icslite.business.downloadmanage.util.CpuMonitorUtils;
import com.huawei.support.icslite.business.preferences.serviceimpl.DlLimitRateServiceHandler;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;

/**
 * 下载管理处理类
 */
public class DownloadManageServiceHandler implements DownloadManageService, DownloadConstants {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(DownloadManageServiceHandler.class);
    /**
     * Sliding window of CPU samples shared by all callers of isPopDownloadRateModal. Each call
     * appends one sample, and once the window is full allMatchMaxCpu drops the oldest on every
     * check, so in sequential use the size stays between CPU_RECORD_COUNT minus one and
     * CPU_RECORD_COUNT.
     */
    private final static List<Integer> CPU_LIST = new CopyOnWriteArrayList<>();
    // 是否需要弹框标识，使用原子类
    private final static AtomicBoolean IS_POP_OUT_TIPS = new AtomicBoolean(false);
    /**
     * Authorization state from the previous updateLoginState call; it starts false, so the first
     * authorized call after startup counts as a login.
     */
    private static boolean isLogin = false;

    public static DownloadManageServiceHandler getInstance() {
        return DownloadManageServiceHandlerHolder.Instance;
    }

    private static void setLogin(boolean login) {
        isLogin = login;
    }

    /**
     * Stored tasks are restored before the background threads start, so tasks handed to
     * addDownloadingTask are already registered when DownloadTaskManageThread begins.
     */
    @Override
    public void init() {
        CodeCCUtils.INSTANCE.infoLog(log, "DownloadManageServiceHandler init.");
        // 初始化任务信息
        initDownloadTask();
        // 启动下载任务管理线程
        DownloadTaskManageThread.getInstance().start();
        // 启动验证上报err线程
        VerifyErrReportThread.getINSTANCE().start();
        // 启动cpu监控线程
        CpuMonitorThread.getInstance().start();
    }

    /**
     * A null or empty stored list means nothing to restore; otherwise each task is handled in the
     * order the list returns.
     */
    private void initDownloadTask() {
        List<DownloadSingleTaskDto> downloadSingleTaskDtoList = DownloadInfoServiceHandler.getInstance().getAllList();
        if (CollectionUtils.isEmpty(downloadSingleTaskDtoList)) {
            return;
        }

        for (DownloadSingleTaskDto downloadSingleTaskDto : downloadSingleTaskDtoList) {
            handlerDownloadSingleTaskDto(downloadSingleTaskDto);
        }
    }

    /**
     * Restores one stored task. A completed task only gets its file reloaded if loading never
     * finished, and a trash-box task is left alone; neither is queued. A downloading task that
     * isErrorTask flags is restarted and not queued here. Every other task, including any category
     * not matched above, has a downloading current status reset to waiting and persisted, then
     * goes to addDownloadingTask.
     */
    private void handlerDownloadSingleTaskDto(DownloadSingleTaskDto downloadSingleTaskDto) {
        if (StringUtils.equals(downloadSingleTaskDto.getCategory(), DOWNLOAD_CATEGORY_COMPLETED)) {
            if (StringUtils.equalsAny(downloadSingleTaskDto.getLoadingStatus(), DOWNLOAD_LOAD_LOADING,
                    DOWNLOAD_LOAD_WAITING)) {
                // 加载未完成时重新加载文件
                DownloadFileServiceHandler.getInstance().loadFile(downloadSingleTaskDto);
            }
            return;
        } else if (StringUtils.equals(downloadSingleTaskDto.getCategory(), DOWNLOAD_CATEGORY_TRASH_BOX)) {
            // 该类任务不初始化
            return;
        } else if (StringUtils.equals(downloadSingleTaskDto.getCategory(), DOWNLOAD_CATEGORY_DOWNLOADING)) {
            // isErrorTask may clear the DTO's loading status before restartTask receives it.
            if (isErrorTask(downloadSingleTaskDto)) {
                // 重新下载
                DownloadOperationServiceHandler.getInstance()
                        .restartTask(Collections.singletonList(downloadSingleTaskDto));
                return;
            }
            // Read once, so each check below compares the value stored at startup even if a
            // handler changes the DTO's loading status.
            String loadingStatus = downloadSingleTaskDto.getLoadingStatus();
            if (StringUtils.equals(loadingStatus, DOWNLOAD_LOAD_WAITING)) {
                // 解压并加载文件
                DownloadFileServiceHandler.getInstance().unZipAndLoadFile(downloadSingleTaskDto);
            }
            if (StringUtils.equals(loadingStatus, DOWNLOAD_LOAD_LOADING)) {
                // 重新进行加载
                DownloadRefreshServiceHandler.getInstance().handlerLoad(downloadSingleTaskDto);
            }
            if (StringUtils.equals(loadingStatus, DOWNLOAD_VERIFY_VERIFYING)) {
                // 之前老版本的正在校验文件
                handlerOlderVerifying(downloadSingleTaskDto);
            }
        }
        // 状态为1的任务改为2并更新
        if (StringUtils.equals(downloadSingleTaskDto.getCurrentStatus(), DOWNLOAD_STATUS_DOWNLOADING)) {
            downloadSingleTaskDto.setCurrentStatus(DOWNLOAD_STATUS_WAITING);
            DownloadSingleServiceHandler.getInstance().updateTask(downloadSingleTaskDto);
        }
        // Queueing comes after the status update, so the DTO handed over already carries the
        // waiting status.
        DownloadSingleServiceHandler.getInstance().addDownloadingTask(downloadSingleTaskDto);
    }

    /**
     * A task whose source type is not "sw" gets an empty loading status and goes straight to
     * complete. For "sw" tasks the signature and certificate-chain paths are the download file
     * path plus .asc and .p7s. For example, directory /data/dl and file a.zip give
     * /data/dl/a.zip.asc and /data/dl/a.zip.p7s where the separator is /. Verification then runs
     * on a VerifyThread through executeVerifyThread.
     */
    private void handlerOlderVerifying(DownloadSingleTaskDto downloadSingleTaskDto) {
        // 之前老版本的正在校验文件,重新刷新状态
        if (!StringUtils.equals("sw",
                DownloadSingleUtils.getSourceType(downloadSingleTaskDto.getDownloadUrl(),
                        downloadSingleTaskDto.getTaskType()))) {
            // 非sw的直接改为完成状态
            downloadSingleTaskDto.setLoadingStatus("");
            DownloadRefreshServiceHandler.getInstance().changeToCompleteStatus(downloadSingleTaskDto);
            return;
        }
        String sign = downloadSingleTaskDto.getDownloadDir() + File.separator + downloadSingleTaskDto.getFileName()
                + ".asc";
        String certChain = downloadSingleTaskDto.getDownloadDir() + File.separator + downloadSingleTaskDto.getFileName()
                + ".p7s";
        VerifyThread verifyThread = new VerifyThread(downloadSingleTaskDto, sign, certChain);
        DownloadSingleUtils.executeVerifyThread(verifyThread);
    }

    /**
     * Decides whether a stored downloading task has lost its files. Waiting or verifying tasks are
     * errors when the downloaded file is missing. Loading tasks are errors when the unzip path is
     * blank, which also clears the loading status, or when the unzipped file is missing. Any other
     * loading status returns false without touching the file system.
     */
    private boolean isErrorTask(DownloadSingleTaskDto downloadSingleTaskDto) {
        String loadingStatus = downloadSingleTaskDto.getLoadingStatus();
        // 当前状态为0，3，直接判断下载文件是否存在
        if (StringUtils.equalsAny(loadingStatus, DOWNLOAD_LOAD_WAITING, DOWNLOAD_VERIFY_VERIFYING)
                && !FileUtils.getFile(downloadSingleTaskDto.getDownloadFilePath()).exists()) {
            return true;
        }

        // 当前状态值为1需要进行判断文件路径是否正常
        if (StringUtils.equals(loadingStatus, DOWNLOAD_LOAD_LOADING)) {
            // 当文件路径为空时视为异常任务
            if (StringUtils.isBlank(downloadSingleTaskDto.getUnZipFilePath())) {
                downloadSingleTaskDto.setLoadingStatus("");
                return true;
            } else {
                // 当文件路径存在时判断文件是否存在
                return !FileUtils.getFile(downloadSingleTaskDto.getUnZipFilePath()).exists();
            }
        }
        return false;
    }

    @Override
    public void createTb() {
        DownloadSingleServiceHandler.getInstance().createTb();
    }

    /**
     * Counts matching rows first; a count of zero returns an empty page without fetching rows or
     * permission info. Otherwise the requested page number is capped at the page count and written
     * back into the query DTO before getPageList, so the fetched rows match realPageNo. Example:
     * 45 rows, page size 20 and page 5 requested give 3 pages and page 3.
     */
    @Override
    public DownloadPageDto getDownloadListByCategory(DownloadQueryDto downloadQueryDto) {
        int listCount = DownloadQueryFacade.getInstance().getListCount(downloadQueryDto);
        int pageSize = downloadQueryDto.getPageSize();
        if (listCount == 0) {
            return DownloadPageDto.builder().build();
        }

        int pageCount = getPageCount(pageSize, listCount);
        int realPageNo = getRealPageNo(downloadQueryDto.getPageNo(), pageCount);
        downloadQueryDto.setPageNo(realPageNo);
        return DownloadPageDto.builder()
                .realPageNo(realPageNo)
                .pageCount(pageCount)
                .totalCount(listCount)
                .list(DownloadQueryFacade.getInstance().getPageList(downloadQueryDto))
                .userPermissionInfo(UniportalAuthorizationBusinessHandler.getInstance().getUserPermissionInfoWithCache())
                .build();
    }

    private int getRealPageNo(int pageNo, int pageCount) {
        return Math.min(pageNo, pageCount);
    }

    /**
     * Integer ceiling division: (total - 1) / size rounded down, plus one. With 40 rows and size
     * 20, 39/20 rounds down to 1, giving 2; 41 rows give 3. The dividend has scale zero, so the
     * quotient stays whole. A page size of zero makes divide throw ArithmeticException.
     */
    private int getPageCount(int pageSize, int totalCount) {
        BigDecimal result = new BigDecimal(totalCount)
                .subtract(BigDecimal.ONE)
                .divide(new BigDecimal(pageSize), RoundingMode.DOWN)
                .add(BigDecimal.ONE);
        return result.intValue();
    }

    @Override
    public boolean isUse() {
        return DownloadTaskManageThread.getInstance().isUse();
    }

    /**
     * Only a change from not authorized to authorized triggers updateNoLoginInData; repeated
     * authorized calls and logouts do not. The new state is stored afterwards either way.
     */
    @Override
    public void updateLoginState(boolean isAuthorized) {
        // 上次非登录，本次登录时更新未登录期间的任务数据
        if (!isLogin && isAuthorized) {
            DownloadSingleServiceHandler.getInstance().updateNoLoginInData();
        }
        setLogin(isAuthorized);
    }

    /**
     * Takes one CPU sample per call. While fewer than CPU_RECORD_COUNT samples exist, it returns
     * false. With a full window, every sample must exceed CPU_MAX_RATE and the current bytes per
     * second must be strictly above the configured rate; then the flag is set and true is
     * returned. Each later call then returns false at the first check, so in sequential use the
     * prompt is reported on one call only.
     */
    @Override
    public boolean isPopDownloadRateModal() {
        // 已确定需要弹框时不再计算CPU使用率
        if (IS_POP_OUT_TIPS.get()) {
            return false;
        }
        CPU_LIST.add(CpuMonitorUtils.getInstance().getCpu());
        if (CPU_LIST.size() < DownloadConstants.CPU_RECORD_COUNT) {
            return false;
        }

        // 如果cpu使用率没有达到要求直接不弹出提示框
        if (!allMatchMaxCpu()) {
            return false;
        }

        // 1、cpu均超过70%
        // 2、当前下载大于配置速度才弹出
        boolean isExtraRate = Long.compare(DownloadInfoServiceHandler.getInstance()
                .getSecondBytes(), DlLimitRateServiceHandler.getInstance().getConfigRate()) == 1;
        if (isExtraRate) {
            // compareAndSet leaves the flag as it is if another caller already set it; the return
            // below reads the flag, not isExtraRate.
            IS_POP_OUT_TIPS.compareAndSet(false, true);
            CodeCCUtils.INSTANCE.infoLog(log, "Need pop download rate modal");
        }
        return IS_POP_OUT_TIPS.get();
    }

    /**
     * Only category and time range are set on the new query DTO; the setters return the DTO, so
     * they chain.
     */
    @Override
    public List<DownloadExcelDto> getExportList(String category, String startTime, String endTime) {
        DownloadQueryDto downloadQueryDto = new DownloadQueryDto();
        downloadQueryDto.setCategory(category)
                .setStartTime(startTime)
                .setEndTime(endTime);
        return DownloadQueryFacade.getInstance().getExportList(downloadQueryDto);
    }

    /**
     * Checks that every sample is strictly above CPU_MAX_RATE, then removes the sample at index 0
     * whatever the outcome. Each later check is therefore judged on a window moved on by one
     * sample.
     */
    private boolean allMatchMaxCpu() {
        // CPU使用率大于70%就达标了，全部达标才弹框
        boolean isMatch = CPU_LIST.stream().allMatch(cpuSize -> cpuSize > DownloadConstants.CPU_MAX_RATE);
        // 无论是否达标都移除最早的一次记录
        CPU_LIST.remove(0);
        return isMatch;
    }

    /**
     * The success operation log entry is written before delegating, and the result is whatever
     * DownloadFileServiceHandler.openDir returns.
     */
    @Override
    public boolean openDir(String taskId, String openDir) {
        OperationLogUtils.INSTANCE.successOperationLog("icslite-download", "OPENED",
                "Open the directory for downloading file successful.");

        return DownloadFileServiceHandler.getInstance().openDir(taskId, openDir);
    }

    @Override
    public DownloadResponseDto queryTask(String taskId) {
        // Looks up the stored task by id and maps it to the response DTO through TaskConverter.
        return TaskConverter.INSTANCE.singleTaskDtoToResponseTaskDto(DownloadSingleServiceHandler.getInstance().queryTask(taskId));
    }

    @Override
    public boolean validatedDownloadPathDir(String taskDownloadPath) {
        return DownloadFileServiceHandler.getInstance().verifyPathFolder(taskDownloadPath);
    }

    @Override
    public Map<String, Set<String>> validatedRepeatedTask(List<String> taskDownloadUrlList) {
        return DownloadSingleServiceHandler.getInstance().validatedRepeatedTask(taskDownloadUrlList);
    }

    @Override
    public boolean validateDiskExists(String taskDownloadPath) {
        return IcsCommonServiceHandler.getInstance().isExistDisk(taskDownloadPath);
    }

    @Override
    public boolean checkTaskDto(DownloadSingleTaskDto downloadSingleTaskDto) {
        return DownloadSingleServiceHandler.getInstance().checkTaskDto(downloadSingleTaskDto);
    }

    /**
     * Holds the single instance; its static field is initialized when getInstance first touches
     * this class, so creation is lazy and happens once under the JVM's class initialization.
     */
    private static class DownloadManageServiceHandlerHolder {
        private static final DownloadManageServiceHandler Instance = new DownloadManageServiceHandler();
    }
}
