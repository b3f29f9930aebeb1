/*
 * Answers the download list and count queries by reading waiting, downloading and loading tasks
 * from the in-memory DownloadCacheHandler, and completed, trash and all-task records from
 * DownloadServiceHandler, converted to DTOs by TaskConverter. The paged downloading query filters
 * by time when a bound is given, then handles no-permission errors, sorts, pages and finally
 * computes speeds. Handling a no-permission error can rewrite a task's error code to permission
 * expired or not logged in, retry the tasks after a token refresh, or log the user out.
 * countSpeedRate writes the shared total speed that getSecondBytes reads, and
 * loginValidCheckedTaskIds remembers which no-permission tasks already had a login check. A single
 * instance is shared through a holder class.
 */
package com.huawei.support.icslite.business.download.service.impl;

import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_DOWNLOADING;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.authorization.dto.UserPermissionInfoDto;
import com.huawei.support.icslite.business.authorization.serviceimpl.UniportalAuthorizationBusinessHandler;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.handler.DownloadCacheHandler;
import com.huawei.support.icslite.business.download.service.DownloadInfoService;
import com.huawei.support.icslite.business.downloadmanage.convert.TaskConverter;
import com.huawei.support.icslite.business.downloadmanage.service.impl.DownloadOperationServiceHandler;
import com.huawei.support.icslite.download.attr.DownloadCode;
import com.huawei.support.icslite.download.service.impl.DownloadServiceHandler;
import com.huawei.support.icslite.i18n.init.I18nResources;

import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * DownloadInfoServiceHandler
 * 下载列表查询实现类
 *
 */
public class DownloadInfoServiceHandler implements DownloadInfoService {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(DownloadInfoServiceHandler.class);

    /**
     * Sum of per-task speeds from the latest countSpeedRate call. A list query that finds no tasks
     * returns early and leaves the previous value in place.
     */
    private long secondSpeedByte = 0L;

    /**
     * IDs of no-permission tasks whose login state has already been checked. An ID is removed once
     * its task carries a non-blank error code other than no permission, so a later no-permission
     * error triggers a fresh check.
     */
    private Set<String> loginValidCheckedTaskIds = new HashSet<>();

    /**
     * 获取实例
     *
     * @return instance
     */
    public static DownloadInfoServiceHandler getInstance() {
        // The JVM initialises the holder class on the first call, which creates the instance
        // lazily without explicit locking.
        return DownloadListServiceHandlerHolder.INSTANCE;
    }

    @Override
    public List<DownloadSingleTaskDto> getWait() {
        return DownloadCacheHandler.getSingleTaskWaitDtos();
    }

    @Override
    public List<DownloadSingleTaskDto> getDownloading() {
        return DownloadCacheHandler.getDownloading();
    }

    @Override
    public List<DownloadSingleTaskDto> getLoadingDtoList() {
        return DownloadCacheHandler.getLoadingDtoList();
    }

    /**
     * 获取下载中列表数量
     *
     * @return 下载中数量
     */
    @Override
    public int getDownloadingListCount() {
        return DownloadCacheHandler.getDownloadingListCount();
    }

    /**
     * 获取下载中列表数量
     *
     * @return 下载中数量
     */
    @Override
    public int getDownloadingListCount(String startTime, String endTime) {
        return DownloadCacheHandler.getDownloadingListCount(startTime, endTime);
    }

    /**
     * 获取已完成列表数量
     *
     * @return 已完成数量
     */
    @Override
    public int getCompletedListCount(String startTime, String endTime) {
        return DownloadServiceHandler.getInstance().getCompletedListCount(startTime, endTime);
    }

    /**
     * 获取回收站列表数量
     *
     * @return 回收站数量
     */
    @Override
    public int getTrashBoxListCount() {
        return DownloadServiceHandler.getInstance().getTrashBoxListCount();
    }

    /**
     * 获得下载中任务列表
     *
     * @return 下载中任务
     */
    @Override
    public List<DownloadSingleTaskDto> getDownloadingList() {
        // 直接从下载中列表获取任务
        List<DownloadSingleTaskDto> downloadSingleTaskDtos = DownloadCacheHandler.getDownloadingList();
        // An empty or null list is returned unchanged, with no sort or speed calculation.
        if (CollectionUtils.isEmpty(downloadSingleTaskDtos)) {
            return downloadSingleTaskDtos;
        }

        // 使任务按顺序存储
        Collections.sort(downloadSingleTaskDtos);
        // 统计计算平均速率
        countSpeedRate(downloadSingleTaskDtos);

        return downloadSingleTaskDtos;
    }

    /**
     * 获得下载中任务列表带分页
     *
     * @param pageNo 页码
     * @param pageSize 每页条数
     * @return 下载中任务
     */
    @Override
    public List<DownloadSingleTaskDto> getDownloadingList(int pageNo, int pageSize, String startTime, String endTime) {
        // 直接从下载中列表获取任务
        List<DownloadSingleTaskDto> downloadSingleTaskDtos;
        // Only when both bounds are null is the unfiltered list used. If just one is given, the
        // time-filtered overload receives a null bound.
        if (ObjectUtils.allNull(startTime, endTime)) {
            downloadSingleTaskDtos = DownloadCacheHandler.getDownloadingList();
        } else {
            downloadSingleTaskDtos = DownloadCacheHandler.getDownloadingList(startTime, endTime);
        }
        if (CollectionUtils.isEmpty(downloadSingleTaskDtos)) {
            return downloadSingleTaskDtos;
        }
        // Runs before paging, so error codes are corrected on every task in the range, not just
        // the visible page. It mutates the DTOs in place.
        handlerNoPermissionTask(downloadSingleTaskDtos);
        // 使任务按顺序存储
        Collections.sort(downloadSingleTaskDtos);
        // A value of -1 for either argument turns paging off and returns the whole sorted list.
        if (pageNo != -1 && pageSize != -1) {
            // The result is a subList view of the sorted list.
            downloadSingleTaskDtos = pagination(pageSize, pageNo, downloadSingleTaskDtos);
        }

        // 统计计算平均速率
        countSpeedRate(downloadSingleTaskDtos);

        return downloadSingleTaskDtos;
    }

    /**
     * Synchronized on the singleton because concurrent list requests share
     * loginValidCheckedTaskIds. Marks are cleared first, even when logged out, and then permission
     * expiry is checked before login validity.
     */
    private synchronized void handlerNoPermissionTask(List<DownloadSingleTaskDto> downloadSingleTaskDtos) {
        // 任务错误已不是无权限时，允许再次检测登录态
        downloadSingleTaskDtos.stream().forEach(downloadSingleTaskDto -> {
            // A blank error code does not clear the mark, so a task with no error code keeps its
            // checked state.
            if (!StringUtils.equals(downloadSingleTaskDto.getErrorCode(),
                    DownloadCode.ERROR_NO_PERMISSION.getDownloadCode())
                    && StringUtils.isNotBlank(downloadSingleTaskDto.getErrorCode())) {
                loginValidCheckedTaskIds.remove(downloadSingleTaskDto.getTaskId());
            }
        });
        // When logged out, the no-permission tasks are left as they are.
        if (!UniportalAuthorizationBusinessHandler.getInstance().isLogin()) {
            return;
        }
        List<String> noPermissionTaskIds = downloadSingleTaskDtos.stream()
                .filter(downloadSingleTaskDto -> StringUtils.equals(downloadSingleTaskDto.getErrorCode(),
                        DownloadCode.ERROR_NO_PERMISSION.getDownloadCode()))
                .map(DownloadSingleTaskDto::getTaskId)
                .collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(noPermissionTaskIds)) {
            checkUserPermission(downloadSingleTaskDtos, noPermissionTaskIds);
            // 检查登录态是否失效
            checkLoginValid(downloadSingleTaskDtos, noPermissionTaskIds);
        }
    }

    /**
     * 查询当前用户权限是否过期
     */
    private static void checkUserPermission(List<DownloadSingleTaskDto> downloadSingleTaskDtos,
                                            List<String> noPermissionTaskIds) {
        // The cached permission info is used, and a null result leaves every task untouched.
        UserPermissionInfoDto userPermissionInfo = UniportalAuthorizationBusinessHandler.getInstance()
                .getUserPermissionInfoWithCache();
        // When permission has expired, every no-permission task is relabelled as permission
        // expired. The ID list still holds those tasks, so checkLoginValid processes them as well.
        if (userPermissionInfo != null && userPermissionInfo.isHaveExpired()) {
            downloadSingleTaskDtos.stream()
                    .filter(task -> StringUtils.equals(task.getErrorCode(), DownloadCode.ERROR_NO_PERMISSION
                            .getDownloadCode()))
                    .forEach(task -> {
                        task.setErrorCode(DownloadCode.ERROR_PERMISSION_EXPIRED.getDownloadCode());
                        task.setErrorMsg(I18nResources.INSTANCE.getValueByKey("download.error.permission.expired"));
                    });
            CodeCCUtils.INSTANCE.infoLog(log,
                    "User permission is have expired, affecting the number of tasks: {0}, task ID list: {1}",
                    new Object[]{noPermissionTaskIds.size(), noPermissionTaskIds});
        }
    }

    private void checkLoginValid(List<DownloadSingleTaskDto> downloadSingleTaskDtos, List<String> noPermissionTaskIds) {
        boolean isNeedCheck = noPermissionTaskIds.stream().
                anyMatch(taskId -> loginValidCheckedTaskIds.add(taskId));
        if (!isNeedCheck) {
            // 之前任务无权限，已检测过登录态有效性，不再检测
            return;
        }

        // A successful token refresh retries the listed tasks through startTask. Otherwise the
        // user is logged out and those tasks are marked as not logged in.
        boolean isRefreshedToken = UniportalAuthorizationBusinessHandler.getInstance().isRefreshedToken();
        if (isRefreshedToken) {
            // 刷新token成功，重试无权限任务
            DownloadOperationServiceHandler.getInstance().startTask(noPermissionTaskIds);
        } else {
            CodeCCUtils.INSTANCE.infoLog(log, "Check login invalidation, start log out");
            // The logout happens before the DTOs are relabelled, so the returned list shows the
            // no-login error in this same call.
            UniportalAuthorizationBusinessHandler.getInstance().csLogOut();
            // 标记任务为未登录
            downloadSingleTaskDtos.stream().forEach(downloadSingleTaskDto -> {
                if (noPermissionTaskIds.contains(downloadSingleTaskDto.getTaskId())) {
                    downloadSingleTaskDto.setErrorCode(DownloadCode.ERROR_NO_LOGIN_IN.getDownloadCode());
                    downloadSingleTaskDto.setErrorMsg(I18nResources.INSTANCE.getValueByKey("download.error.no.login"));
                }
            });
        }
        // Marks every ID, so later polls skip the check until a task's error code changes away
        // from no permission.
        noPermissionTaskIds.forEach(taskId -> loginValidCheckedTaskIds.add(taskId));
    }

    /**
     * 获得下载完毕列表
     *
     * @return 下载完毕任务
     */
    @Override
    public List<DownloadSingleTaskDto> getCompletedList(int pageNo, int pageSize, String startTime, String endTime) {
        // 查询已完成任务
        return TaskConverter.INSTANCE.toDtoList(DownloadServiceHandler.getInstance()
                .getCompletedList(pageNo, pageSize, startTime, endTime));
    }

    /**
     * 获取回收站列表
     *
     * @return 回收站任务
     */
    @Override
    public List<DownloadSingleTaskDto> getTrashBoxList() {
        // Reads the persisted trash records through DownloadServiceHandler instead of the cache.
        return TaskConverter.INSTANCE.toDtoList(DownloadServiceHandler.getInstance().getTrashBoxList());
    }

    @Override
    public List<DownloadSingleTaskDto> getTrashBoxList(int pageNo, int pageSize) {
        return TaskConverter.INSTANCE.toDtoList(DownloadServiceHandler.getInstance().getTrashBoxList(pageNo,
                pageSize));
    }

    /**
     * 获取所有任务列表
     *
     * @return 所有任务
     */
    @Override
    public List<DownloadSingleTaskDto> getAllList() {
        // 查询所有任务
        return TaskConverter.INSTANCE.toDtoList(DownloadServiceHandler.getInstance().queryAllTask());
    }

    /**
     * This count and the counts that follow come from the cache. The completed and trash counts
     * above come from DownloadServiceHandler.
     */
    @Override
    public int getWaitCount() {
        return DownloadCacheHandler.getWaitCount();
    }

    @Override
    public int getLoadingCount() {
        return DownloadCacheHandler.getLoadingCount();
    }

    @Override
    public int getVerifyingCount() {
        return DownloadCacheHandler.getVerifyingCount();
    }

    @Override
    public int getDeletingCount() {
        return DownloadCacheHandler.getDeletingCount();
    }

    @Override
    public int getDownloadingCount() {
        return DownloadCacheHandler.getDownloadingCount();
    }

    @Override
    public int getSignVerifyingCount() {
        return DownloadCacheHandler.getSignVerifyingCount();
    }

    /**
     * 分页处理
     *
     * @param pageSize pageSize
     * @param pageNo pageNo
     * @param dtos dtos
     * @return List<DownloadSingleTaskDto>
     */
    private List<DownloadSingleTaskDto> pagination(int pageSize, int pageNo,
                                                   List<DownloadSingleTaskDto> dtos) {
        // 总条数
        int totalCount = dtos.size();
        int remainder = totalCount % pageSize;
        int pageCount = totalCount / pageSize + (remainder > 0 ? 1 : 0); // 计算总页数
        // Example: 23 tasks, pageSize 10, pageNo 3 gives remainder 3, pageCount 3, startIndex 20,
        // endIndex 30, and the last page is trimmed to subList(20, 23). pageSize must be non-zero
        // and pageNo between 1 and pageCount, or the modulo or subList throws. The exact
        // operations throw ArithmeticException on int overflow.
        int startIndex = Math.subtractExact(pageNo, 1) * pageSize;
        int endIndex = Math.multiplyExact(pageSize, pageNo);
        // With no remainder every page is full, so endIndex never exceeds the list size for pages
        // in range.
        if (remainder == 0) {
            return dtos.subList(startIndex, endIndex);
        } else {
            // Only the last page is clipped to totalCount. An earlier page still ends at endIndex.
            return dtos.subList(startIndex, (pageNo == pageCount) ? totalCount : endIndex);
        }
    }

    /**
     * 计算当前下载速率 （B/秒）
     *
     * @param downloadSingleTaskDtos 下载中任务列表
     */
    private void countSpeedRate(List<DownloadSingleTaskDto> downloadSingleTaskDtos) {
        // For each task, speed is the bytes gained between the first and last sample, times 1000,
        // divided by the time span between them. For example, sizes 1000 to 501000 over times 0 to
        // 2000 give 500000 * 1000 / 2000 = 250000 B/s.
        long sumBytes = 0L;
        for (DownloadSingleTaskDto downloadSingleTaskDto : downloadSingleTaskDtos) {
            // 当前状态为下载中且无加载状态时，计算速率
            if (StringUtils.equals(DOWNLOAD_STATUS_DOWNLOADING, downloadSingleTaskDto.getCurrentStatus())
                    && !StringUtils.isNotBlank(downloadSingleTaskDto.getLoadingStatus())) {
                Deque<Long> fileSize = downloadSingleTaskDto.getDownloadSizes();
                Deque<Long> times = downloadSingleTaskDto.getTimes();
                // A task with no samples is skipped, so it keeps its previous speedRate and does
                // not count toward the total.
                if (fileSize.isEmpty() || times.isEmpty()) {
                    continue;
                }
                long speedTime = times.getLast() - times.getFirst();
                // A zero time span, such as a single sample, yields 0 instead of dividing by zero.
                long byteNum = speedTime == 0 ? 0L : (fileSize.getLast() - fileSize.getFirst()) * 1000L / speedTime;
                // Any negative result, where the last sample is smaller than the first, is clamped
                // to 0.
                if (byteNum < 0) {
                    byteNum = 0L;
                }
                sumBytes += byteNum;
                downloadSingleTaskDto.setSpeedRate(String.valueOf(byteNum));
                // The displayed size is taken from the newest sample.
                downloadSingleTaskDto.setDownloadSize(fileSize.getLast());
            }
        }
        // Overwrites the total. On the paged path it is called after pagination, so only tasks on
        // the returned page are summed.
        secondSpeedByte = sumBytes;
    }

    @Override
    public long getSecondBytes() {
        // Returns the total from the most recent downloading-list call, not a fresh calculation.
        return secondSpeedByte;
    }

    /**
     * 单例内部类
     */
    private static class DownloadListServiceHandlerHolder {
        /**
         * Created once when the holder class is initialised.
         */
        private static final DownloadInfoServiceHandler INSTANCE = new DownloadInfoServiceHandler();
    }
}
