/*
 * Keeps a count of offline download tasks and merges tasks fetched from a remote support service
 * into the local offline-download store. supportDownloadTaskNum is reset from the local store's
 * URL count after init, deletes and queries; during a login-triggered update the remote count is
 * added on top. getWillDownloadUrls pulls at most QUERY_MAX_COUNT remote tasks under a lock. It
 * drops those whose URL host lacks a whitelisted suffix, stores the rest locally with fresh IDs,
 * and returns the local list. Every remote call goes through getServiceMap, which turns a closed
 * switch, missing URL or failure code into DownloadException.
 */
package com.huawei.support.icslite.business.offlinedownload.service.impl;

import com.alibaba.fastjson2.JSON;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.http.exception.DownloadException;
import com.huawei.support.icscbb.util.json.JsonUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.constant.UrlDataConstants;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkConnServiceHandler;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkServiceHandler;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.util.DownloadSingleUtils;
import com.huawei.support.icslite.business.downloadmanage.service.impl.DownloadOperationServiceHandler;
import com.huawei.support.icslite.business.offlinedownload.constant.OfflineDownloadSingleConstants;
import com.huawei.support.icslite.business.offlinedownload.dto.OfflineDownloadUrlDto;
import com.huawei.support.icslite.business.offlinedownload.dto.assember.DtoAssembler;
import com.huawei.support.icslite.business.offlinedownload.service.OfflineDownloadSingleService;
import com.huawei.support.icslite.config.service.impl.CustomizeConfigServiceHandler;
import com.huawei.support.icslite.offlinedownload.dto.OfflineDownloadUrlDo;
import com.huawei.support.icslite.offlinedownload.service.impl.OfflineDownloadServiceHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.compress.utils.Lists;

/**
 * 离线下载实现
 *
 */
public class OfflineDownloadSingleServiceHandler implements OfflineDownloadSingleService {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(OfflineDownloadSingleServiceHandler.class);

    /**
     * 允许下载的域名后缀白名单
     */
    private static final List<String> WHITE_DOMAIN_LIST =
            StringUtils.isBlank(CustomizeConfigServiceHandler.getInstance().getGranulationName())
                    ? Arrays.asList(UrlDataConstants.HOST_DOMAIN, ".vendor-cn.example",
                    ".vendor-ru.example")
                    : Collections.singletonList(UrlDataConstants.HOST_DOMAIN);

    /**
     * 支持的离线下载任务个数
     */
    private final AtomicInteger supportDownloadTaskNum = new AtomicInteger(0);

    /**
     * 可重入锁
     */
    private final ReentrantLock reentrantLock = new ReentrantLock();

    /**
     * 正在从支持域更新supportDownloadTaskNum的标志位
     */
    private final AtomicBoolean isRunning = new AtomicBoolean(false);

    /**
     * OfflineDownloadSingleServiceHandler
     */
    private OfflineDownloadSingleServiceHandler() {
    }

    /**
     * OfflineDownloadSingleServiceHandler
     *
     * @return OfflineDownloadSingleServiceHandler
     */
    public static OfflineDownloadSingleServiceHandler getInstance() {
        // The JVM initializes the holder class once, on the first call, so every caller shares
        // this one instance without explicit locking.
        return OfflineDownloadSingleServiceHandlerHolder.INSTANCE;
    }

    @Override
    public void init() {
        CodeCCUtils.INSTANCE.infoLog(LOG, "OfflineDownloadSingleServiceHandler init.");
        // Seeds the count from the local store only; the remote count is added later by
        // updateSupportDownloadTasksNum.
        int offlineDownloadNum = OfflineDownloadServiceHandler.getInstance().getDownloadUrlsNum();
        supportDownloadTaskNum.set(offlineDownloadNum);
    }

    @Override
    public void createTb() {
        OfflineDownloadServiceHandler.getInstance().createTb();
    }

    @Override
    public int getSupportDownloadTasksNum() {
        return supportDownloadTaskNum.get();
    }

    @Override
    public int getSupportDownloadTasksNumDto() {
        // If a remote update is running, waits a single 500 ms and then returns the count as it
        // stands, which may still hold only the local value; there is no loop until the flag
        // clears.
        if (isRunning.get()) {
            try {
                TimeUnit.MILLISECONDS.sleep(500L);
            } catch (InterruptedException e) {
                // After an interruption the current count is still returned.
                CodeCCUtils.INSTANCE.errorLog(LOG, "getSupportDownloadTasksNumDto InterruptedException exception");
            }
        }
        return supportDownloadTaskNum.get();
    }

    @Override
    public void updateSupportDownloadTasksNum(String status) {
        // 如果有颗粒物规则 则以本地数据库为落地 无需支持域提供离线下载任务
        if (StringUtils.isNotBlank(CustomizeConfigServiceHandler.getInstance().getGranulationName())) {
            // With a granulation name configured, the count is left exactly as it was, with no
            // local reset and no remote query.
            return;
        }

        // Resetting to the local count first keeps the remote number below from stacking onto an
        // earlier sum.
        supportDownloadTaskNum.set(OfflineDownloadServiceHandler.getInstance().getDownloadUrlsNum());

        // 状态置为true 更新成功 置为false
        if (StringUtils.equals(OfflineDownloadSingleConstants.UNIPORTAL_AUTHORIZATION_LOGIN, status)
            && isRunning.compareAndSet(false, true)) {
            // Reached only when the status is the login value and compareAndSet won, so at most
            // one thread queries the remote count at a time; losers keep the local-only count set
            // above.
            try {
                int num = getOfflineDlTaskNumFromSupport();
                // Example: 3 local URLs and a remote count of 5 leave the count at 8.
                supportDownloadTaskNum.addAndGet(num);
            } catch (DownloadException e) {
                // On failure the count stays at the local value set before the query.
                CodeCCUtils.INSTANCE.errorLog(LOG, "updateSupportDownloadTasksNum fail! appear download exception");
            } finally {
                // Cleared in finally so later updates can run and getSupportDownloadTasksNumDto
                // stops waiting.
                isRunning.set(false);
            }
        }
    }

    @Override
    public String deleteDownloadTasks(List<String> taskIds) {
        // A null or empty list counts as success and writes no operation log.
        if (CollectionUtils.isEmpty(taskIds)) {
            return OfflineDownloadSingleConstants.SUCCESS_DELETE_RESULT_CODE;
        }
        int successNum = OfflineDownloadServiceHandler.getInstance().deleteDownloadTasks(taskIds);
        OperationLogUtils.INSTANCE.successOperationLog(OfflineDownloadSingleConstants.MODULE_NAME,
                OfflineDownloadSingleConstants.DELETE_OPERATION_TYPE,
                String.format(Locale.ENGLISH, "deleteDownloadTasks success: %s", successNum));
        String resultCode;
        int taskIdSize = taskIds.size();
        // Example: 5 ids with 3 deleted gives 2 and the fail code; any nonzero difference,
        // including a negative one, is treated as failure. subtractExact throws
        // ArithmeticException on int overflow instead of wrapping.
        int exceptionSize = Math.subtractExact(taskIdSize, successNum);
        if (exceptionSize == 0) {
            resultCode = OfflineDownloadSingleConstants.SUCCESS_DELETE_RESULT_CODE;
        } else {
            resultCode = OfflineDownloadSingleConstants.FAIL_DELETE_RESULT_CODE;
            OperationLogUtils.INSTANCE.failOperationLog(OfflineDownloadSingleConstants.MODULE_NAME,
                    OfflineDownloadSingleConstants.DELETE_OPERATION_TYPE,
                    String.format(Locale.ENGLISH, "deleteDownloadTasks success: %s", successNum));
        }
        // Resets to the local count only, dropping any remote part added by an earlier update.
        supportDownloadTaskNum.set(OfflineDownloadServiceHandler.getInstance().getDownloadUrlsNum());
        return resultCode;
    }

    @Override
    public Map<String, List<OfflineDownloadUrlDto>> getWillDownloadUrls() {
        Map<String, List<OfflineDownloadUrlDto>> resultMap = new HashMap<>();
        try {
            // Waits up to MAX_WAIT_TIME seconds; on timeout it logs and falls through to return
            // the local list without fetching remote tasks.
            if (!reentrantLock.tryLock(OfflineDownloadSingleConstants.MAX_WAIT_TIME, TimeUnit.SECONDS)) {
                CodeCCUtils.INSTANCE.errorLog(LOG,
                        "GetSupportDownloadUrlTasks fail! Already wait 10 second, not get lock.");
            } else {
                addSupportOfflineDlTasks();
            }
        } catch (InterruptedException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "GetSupportDownloadUrlTasks fail!", e);
        } catch (DownloadException e) {
            // A remote failure returns empty "code" and "data" lists instead of the local tasks;
            // the normal result carries only the "data" key.
            resultMap.put("code", new ArrayList<>());
            resultMap.put("data", new ArrayList<>());
            CodeCCUtils.INSTANCE.errorLog(LOG, "GetSupportDownloadUrlTasks appear download exception, get fail!", e);
            return resultMap;
        } finally {
            // The finally block also runs after a failed or interrupted tryLock, where calling
            // unlock would throw IllegalMonitorStateException.
            if (reentrantLock.isHeldByCurrentThread()) {
                reentrantLock.unlock();
            }
        }
        List<OfflineDownloadUrlDo> offlineDownloadUrlDos =
                OfflineDownloadServiceHandler.getInstance().getWillDownloadUrls();

        OperationLogUtils.INSTANCE.successOperationLog(OfflineDownloadSingleConstants.MODULE_NAME,
                OfflineDownloadSingleConstants.QUERY_OPERATION_TYPE,
                "Query offline download task : {0}", new Object[]{offlineDownloadUrlDos.size()});
        // Recounts after the remote merge so the count includes tasks just added.
        supportDownloadTaskNum.set(OfflineDownloadServiceHandler.getInstance().getDownloadUrlsNum());
        resultMap.put("data", DtoAssembler.INSTANCE.dosToDtos(offlineDownloadUrlDos));
        return resultMap;
    }

    private void addSupportOfflineDlTasks() throws DownloadException {
        // 查询支持域离线下载任务数量
        int queryNum = Math.min(getOfflineDlTaskNumFromSupport(), OfflineDownloadSingleConstants.QUERY_MAX_COUNT);
        if (queryNum <= 0) {
            return;
        }
        List<OfflineDownloadUrlDo> offlineDownLoadUrlDos = getOfflineDlTasksFromSupport(queryNum);
        if (CollectionUtils.isNotEmpty(offlineDownLoadUrlDos)) {
            // Filters in place before storing, so only tasks on whitelisted domains reach the
            // local store.
            offlineDownLoadUrlDos.removeIf(this::isNotMatchDomain);
            OfflineDownloadServiceHandler.getInstance().addDownloadTasks(offlineDownLoadUrlDos);
        }
    }

    private boolean isNotMatchDomain(OfflineDownloadUrlDo offlineDownloadUrlDo) {
        // A URL with no extractable domain is treated as non-matching and dropped.
        String domainString = DownloadSingleUtils.getDomainString(offlineDownloadUrlDo.getDownloadUrl());
        if (StringUtils.isBlank(domainString)) {
            return true;
        }
        // Case-insensitive suffix test: host "dl.vendor-cn.example" passes ".vendor-cn.example".
        // The list has three suffixes without a granulation name, otherwise only HOST_DOMAIN.
        return WHITE_DOMAIN_LIST.stream().noneMatch(endSuffix -> StringUtils.endsWithIgnoreCase(domainString,
                endSuffix));
    }

    @Override
    public Map<String, Integer> addSupportDownloadTasks(List<DownloadSingleTaskDto> downloadSingleTaskDtos) {
        // Only the first DOWNLOAD_LIST_MAX entries are passed on; the rest are ignored in this
        // call.
        int endIndex = Math.min(downloadSingleTaskDtos.size(), OfflineDownloadSingleConstants.DOWNLOAD_LIST_MAX);
        List<String> isWillDeleteTaskIds = DownloadOperationServiceHandler.getInstance()
                .addTasksReturnTaskIds(downloadSingleTaskDtos.subList(0, endIndex));
        // Counts the task IDs that were actually added to the download queue; those same IDs are
        // then removed from the offline table.
        int successNum = isWillDeleteTaskIds.size();

        // 删除离线下载表中已加入下载的任务
        String resultCode = deleteDownloadTasks(isWillDeleteTaskIds);
        // A partial delete is only logged; the counts are still returned.
        if (StringUtils.equals(resultCode, OfflineDownloadSingleConstants.FAIL_DELETE_RESULT_CODE)) {
            CodeCCUtils.INSTANCE.errorLog(LOG,
                    "when addSupportDownLoadTasks offlineDownloadSingleService.deleteDownloadTasks fail");
        }
        // failNum is however many URLs remain in the local store after deletion, not the number of
        // adds that failed in this call.
        int failNum = OfflineDownloadServiceHandler.getInstance().getDownloadUrlsNum();
        Map<String, Integer> resultMap = new HashMap<>();
        resultMap.put(OfflineDownloadSingleConstants.SUCCESS_NUM, successNum);
        resultMap.put(OfflineDownloadSingleConstants.FAIL_NUM, failNum);
        return resultMap;
    }

    private int getOfflineDlTaskNumFromSupport() throws DownloadException {
        Map<String, Object> serviceMap = getServiceMap(OfflineDownloadSingleConstants.OFFLINE_DOWNLOAD_COUNT_KEY, "");
        // A no-permission response carries an empty string here, which yields 0; non-numeric text
        // makes parseInt throw NumberFormatException, which is not caught in this class.
        String numStr = serviceMap.get(OfflineDownloadSingleConstants.DATA).toString();
        if (StringUtils.isBlank(numStr)) {
            return 0;
        }
        return Integer.parseInt(numStr);
    }

    private List<OfflineDownloadUrlDo> getOfflineDlTasksFromSupport(int size) throws DownloadException {
        Map<String, Object> serviceMap =
                getServiceMap(OfflineDownloadSingleConstants.OFFLINE_DOWNLOAD_LIST_KEY, "?size=" + size);
        // The data value is serialized back to JSON text so fastjson can bind it into typed
        // objects.
        String tasksJson = JSON.toJSONString(serviceMap.get(OfflineDownloadSingleConstants.DATA));
        if (StringUtils.isBlank(tasksJson)) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "Not Offline download task of Support.");
            return Lists.newArrayList();
        }
        List<OfflineDownloadUrlDo> offlineDownLoadUrlDos =
                JSON.parseArray(tasksJson, OfflineDownloadUrlDo.class);
        if (CollectionUtils.isEmpty(offlineDownLoadUrlDos)) {
            return Lists.newArrayList();
        }
        // 为每个任务生成新的任务ID
        offlineDownLoadUrlDos.forEach(offlineDownLoadUrlDo ->
                offlineDownLoadUrlDo.setTaskId(UUID.randomUUID().toString()));
        // Each task carries a fresh random UUID, so task IDs from the remote side are never reused
        // locally.
        return offlineDownLoadUrlDos;
    }

    private Map<String, Object> getServiceMap(String key, String param) throws DownloadException {
        // A closed network switch raises DownloadException before any URL lookup or request.
        if (NetworkConnServiceHandler.getInstance().isClosed()) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "The network connection switch is not turned on.");
            throw new DownloadException("The network connection switch is not turned on.");
        }
        String mainUrl = NetworkServiceHandler.getInstance().getMainUrl(key);
        if (StringUtils.isBlank(mainUrl)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Get main url is fail.");
            throw new DownloadException("Get main url is fail.");
        }
        // The parameter is appended raw, for example "?size=20" for the list call or nothing for
        // the count call.
        String finalUrl = mainUrl + param;
        Map<String, String> networkMap = NetworkServiceHandler.getInstance()
                .getNetworkData(finalUrl, OfflineDownloadSingleConstants.OFFLINE_DOWNLOAD_BUSINESS);
        // The fail code raises DownloadException, so callers drop the whole remote step.
        if (StringUtils.equals(OfflineDownloadSingleConstants.NETWORK_CODE_FAIL,
            networkMap.get(OfflineDownloadSingleConstants.NETWORK_CODE))) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Get net work data is fail,return code -1.");
            throw new DownloadException("Get net work data is fail,return code -1.");
        }
        // No-permission is not an error; the empty DATA value makes callers see zero tasks.
        if (StringUtils.equals(OfflineDownloadSingleConstants.NETWORK_CODE_NO_PERMISSION,
            networkMap.get(OfflineDownloadSingleConstants.NETWORK_CODE))) {
            Map<String, Object> serviceMap = new HashMap<>();
            serviceMap.put(OfflineDownloadSingleConstants.DATA, "");
            CodeCCUtils.INSTANCE.errorLog(LOG, "Get net work data is no permission,return code -3.");
            return serviceMap;
        }
        String networkDataJson = networkMap.get(OfflineDownloadSingleConstants.NETWORK_DATA_JSON);
        // On success the response JSON becomes the map whose DATA entry both callers read.
        return JsonUtils.stringToMap(networkDataJson);
    }

    /**
     * 静态holder
     *
     */
    private static class OfflineDownloadSingleServiceHandlerHolder {
        /**
         * Built when the holder class is first loaded, which happens on the first getInstance
         * call.
         */
        private static final OfflineDownloadSingleServiceHandler INSTANCE =
                new OfflineDownloadSingleServiceHandler();
    }
}
