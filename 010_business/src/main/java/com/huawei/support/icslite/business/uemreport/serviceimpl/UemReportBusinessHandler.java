/*
 * Collects page-view (PV) and page-click (PP) records, stamps them with an event id, timestamp,
 * OS, time zone and application details, and buffers them in two static concurrent queues. Each
 * successful cache call bumps a per-queue counter, and when that counter reaches 500 a
 * synchronized batch step drains up to 500 records and posts them as JSON through
 * NetworkServiceHandler. Every post is gated by shouldReported, which needs a logged-in user and a
 * permission answer held in a one-entry Guava cache. reportAllCache flushes both queues whatever
 * their size, and asyReportAllCache runs that flush on the shared thread pool. The handler is
 * reached as a lazily created singleton through getInstance.
 */
package com.huawei.support.icslite.business.uemreport.serviceimpl;

import com.alibaba.fastjson2.JSON;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListener;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.constant.CommonThreadPoolConstants;
import com.huawei.support.icscbb.util.response.ResultCode;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.thread.ThreadPoolFactory;
import com.huawei.support.icslite.business.authorization.serviceimpl.UniportalAuthorizationBusinessHandler;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkServiceHandler;
import com.huawei.support.icslite.business.uemreport.constant.UemReportConstants;
import com.huawei.support.icslite.business.uemreport.dto.PpReportDTO;
import com.huawei.support.icslite.business.uemreport.dto.PvReportDTO;
import com.huawei.support.icslite.business.uemreport.enums.PageCodeEnum;
import com.huawei.support.icslite.business.uemreport.service.UemReportBusiness;
import com.huawei.support.icslite.common.resources.software.dto.SoftwareDto;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * <功能描述> UEM上报业务处理
 */
public class UemReportBusinessHandler implements UemReportBusiness {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(UemReportBusinessHandler.class);

    /**
     * Tracks how many records sit in pvCache so the size check avoids walking the queue; it is
     * raised in cachePv and lowered in reportCache by the number of records actually polled.
     */
    private final AtomicInteger pvCounter = new AtomicInteger(0);
    private final AtomicInteger ppCounter = new AtomicInteger(0);
    /**
     * Threshold and batch length: the 500th queued record triggers a send of up to 500 records.
     */
    private static final int BATCH_SIZE = 500;

    // 操作系统类型
    private static final String OS_NAME = System.getProperty("os.name");

    // 系统版本
    private static final String OS_VERSION = System.getProperty("os.version");

    // 时区
    private static final String TIME_ZON = getTimeZone();

    private static final String APP_NAME_PROPERTY = "appName";

    private static final String APP_VERSION_PROPERTY = "appVersion";

    // 应用名
    private static final String APP_NAME = getAppInfo(APP_NAME_PROPERTY);

    // 应用版本
    private static final String APP_VERSION = getAppInfo(APP_VERSION_PROPERTY);
    /**
     * Read once from configuration at class load and copied onto every initialized PV record.
     */
    private static final String APP_LANG = ConfigServiceHandler.getInstance().get("system.lang");

    // 上报缓存池
    private static final Queue<PvReportDTO> pvCache = new ConcurrentLinkedQueue<>();

    /**
     * Declared with the PV element type so both queues can share reportCache; it holds PpReportDTO
     * objects, which are PvReportDTO subtypes.
     */
    private static final Queue<PvReportDTO> ppCache = new ConcurrentLinkedQueue<>();

    private static final ThreadPoolExecutor COMMON_THREAD_POOL = ThreadPoolFactory.getThreadPool(
            CommonThreadPoolConstants.THREAD_PREFIX,
            CommonThreadPoolConstants.CORE_POOL_SIZE, CommonThreadPoolConstants.KEEP_ALIVE_SECONDS,
            CommonThreadPoolConstants.MAX_POOL_SIZE, CommonThreadPoolConstants.QUEUE_CAPACITY);

    private static final String UEM_REPORT_APPLY_KEY = "uemReportApply";

    /**
     * Keeps at most the single permission answer; the two constants it uses are compile-time
     * constants, so their later declaration does not leave them unset here.
     */
    private static final Cache<String, Boolean> UEM_REPORT_APPLY_CACHE_POOL = initCachePool();

    private static final long UEM_REPORT_APPLY_MAX_CACHE_SIZE = 1;

    /**
     * Expressed in minutes, 24 * 60 = 1440, so an answer unused for a day is dropped and
     * canReported asks the server again.
     */
    private static final long UEM_REPORT_APPLY_EXPIRE_TIME = 24 * 60L;

    private static Cache<String, Boolean> initCachePool() {
        RemovalListener<String, Boolean> listener = notification -> CodeCCUtils.INSTANCE
            .infoLog(log, "Privacy cache expire and is deleted");
        Cache<String, Boolean> cache = CacheBuilder.newBuilder()
            .maximumSize(UEM_REPORT_APPLY_MAX_CACHE_SIZE)
            .expireAfterAccess(UEM_REPORT_APPLY_EXPIRE_TIME, TimeUnit.MINUTES)
            .removalListener(listener)
            .build();
        return cache;
    }

    /**
     * 上报uem数据
     *
     * @param pvDataList
     * @return 是否上报成功
     */
    private boolean reportPv(List<PvReportDTO> pvDataList) {
        return reportToUem(pvDataList, UemReportConstants.UEM_PV_REPORT_URL_KEY, UemReportConstants.UEM_REPORT_PV_TYPE);
    }

    private boolean reportPp(List<PpReportDTO> ppDataList) {
        return reportToUem(ppDataList, UemReportConstants.UEM_PP_REPORT_URL_KEY, UemReportConstants.UEM_REPORT_PP_TYPE);
    }

    /**
     * Success needs all three of: a response, a SUCCESS result code and a data value of true; a
     * missing URL or a failed permission check returns false before any request is sent.
     */
    private boolean reportToUem(List<? extends PvReportDTO> pvDataList, String urlKey, String reportName) {
        if (!shouldReported()) {
            CodeCCUtils.INSTANCE.infoLog(log, "{0} ShouldReported is false, maybe logout or not allowed", reportName);
            return false;
        }
        String mainUrl = NetworkServiceHandler.getInstance().getMainUrl(urlKey);
        if (StringUtils.isBlank(mainUrl)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Get uem {0} report url is blank!", urlKey);
            return false;
        }

        Optional<ServiceResponse<Object>> queryResponse = NetworkServiceHandler.getInstance()
            .sendRequestBody(mainUrl, JSON.toJSONString(pvDataList), true);
        if (queryResponse.isPresent() && queryResponse.get().getCode() == ResultCode.SUCCESS.getReusltCode()
            && (Boolean) queryResponse.get().getData()) {
            CodeCCUtils.INSTANCE.infoLog(log, "Uem {0} report success.", reportName);
            return true;
        }
        CodeCCUtils.INSTANCE.errorLog(log, "Uem {0} report error.", reportName);
        return false;
    }

    @Override
    public boolean initPv(PvReportDTO pvData) {
        // A URL that maps to no known page stops initialization, so the caller learns the record
        // should not be reported and the remaining fields stay unset.
        if (!initPageCode(pvData)) {
            return false;
        }
        initUemReportEvent(pvData);
        initOsInfo(pvData);
        initAppInfo(pvData);
        return true;
    }

    /**
     * 从URL中知晓页面的UEMPgCode
     *
     * @param pvData pv dto
     * @return 是否成功设置pageCode
     */
    private boolean initPageCode(PvReportDTO pvData) {
        String url = pvData.getUrl();
        if (StringUtils.isBlank(url)) {
            return false;
        }
        // 去掉参数部分作为tag，首页需带上哈希部分
        String urlNotContainParams = getUrlContainHash(url);
        if (StringUtils.isBlank(urlNotContainParams)) {
            return false;
        }
        PageCodeEnum pageCodeEnum = PageCodeEnum.getPageCodeEnumByTag(urlNotContainParams);
        if (Objects.isNull(pageCodeEnum)) {
            CodeCCUtils.INSTANCE.errorLog(log, "InitPageCode url : {0}", url);
            return false;
        }
        pvData.setPageCode(pageCodeEnum.getPageCode());
        return true;
    }

    /**
     * Reads the parent's eid and page code, so those must already be set, as initPv does, for each
     * click to be linked to its page view by pageViewId.
     */
    public void initAppClickData(PpReportDTO ppData) {
        ppData.getClickDataSet().stream().forEach((appClickData) -> {
            appClickData.setEid(UUID.randomUUID().toString());
            appClickData.setPageViewId(ppData.getEid());
            appClickData.setPageCode(ppData.getPageCode());
            appClickData.setPageTitle(PageCodeEnum.getPageTitleByCode(ppData.getPageCode()).getPageTitle());
            // A missing uem_id falls back to the click's freshly generated eid, and a missing text
            // falls back to its name.
            if (StringUtils.isBlank(appClickData.getUem_id())) {
                appClickData.setUem_id(appClickData.getEid());
            }
            if (StringUtils.isBlank(appClickData.getText())) {
                appClickData.setText(appClickData.getName());
            }
        });
    }

    private void initUemReportEvent(PvReportDTO pvData) {
        pvData.setEid(UUID.randomUUID().toString());
        // Timestamp is epoch milliseconds stored as a string.
        pvData.setDtm(String.valueOf(System.currentTimeMillis()));
    }

    private void initOsInfo(PvReportDTO pvData) {
        pvData.setOsn(OS_NAME);
        pvData.setOsv(OS_VERSION);
        pvData.setTz(TIME_ZON);
    }

    private static String getTimeZone() {
        try {
            // 清除缓存的默认时区，重新读取系统时区
            TimeZone.setDefault(null);
            TimeZone tz = TimeZone.getDefault();
            return tz.getID();
        } catch (Exception ex) {
            CodeCCUtils.INSTANCE.errorLog(log, "GetTimeZone error", ex);
            return "";
        }
    }

    private void initAppInfo(PvReportDTO pvData) {
        pvData.setMan(APP_NAME);
        pvData.setMav(APP_VERSION);
        pvData.setLang(APP_LANG);
    }

    /**
     * Returns an empty string when no software information is available or when the key is neither
     * the name nor the version property.
     */
    private static String getAppInfo(String infoName) {
        SoftwareDto softwareInfo = IcsCommonServiceHandler.getInstance().getSoftwareInfo();
        if (softwareInfo == null) {
            return "";
        }
        if (StringUtils.equals(infoName, APP_NAME_PROPERTY)) {
            return softwareInfo.getSoftName();
        }
        if (StringUtils.equals(infoName, APP_VERSION_PROPERTY)) {
            return softwareInfo.getSoftVersion();
        }
        return "";
    }

    private String getUrlContainHash(String url) {
        try {
            URI uri = new URI(url);
            String path = uri.getPath();
            // Every libcompare sub-path collapses to one tag, so all its pages share a single page
            // code.
            if (StringUtils.startsWith(path, "/icslite/libcompare")) {
                path = "/icslite/libcompare";
            }
            // 说明在首页，需要拼接Fragment部分
            if (StringUtils.equals(path, "/icslite/")) {
                return path + "#" + uri.getFragment();
            }
            return path;
        } catch (URISyntaxException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "URISyntaxException url is : {0}", e, url);
            return "";
        }
    }

    @Override
    public boolean cachePv(PvReportDTO pvData) {
        boolean hasAdded = pvCache.add(pvData);
        // The counter is raised only when the add succeeded, keeping it in step with the queue.
        if (hasAdded && pvCounter.incrementAndGet() >= BATCH_SIZE) {
            processPvBatch();
        }
        return hasAdded;
    }

    @Override
    public boolean cachePp(PpReportDTO ppData) {
        boolean hasAdded = ppCache.add(ppData);
        // A click on the library comparison page is also counted as a page view: the same object
        // gets a fresh eid and goes into pvCache as well, and since it was already added to
        // ppCache, that queue sees the new eid too.
        if (StringUtils.equals(ppData.getPageCode(), PageCodeEnum.LIB_COMPARE_PAGE_TAG.getPageCode())) {
            ppData.setEid(UUID.randomUUID().toString());
            cachePv(ppData);
        }

        if (hasAdded && ppCounter.incrementAndGet() >= BATCH_SIZE) {
            processPpBatch();
        }
        return hasAdded;
    }

    @Override
    public boolean shouldReported() {
        boolean isLogin = UniportalAuthorizationBusinessHandler.getInstance().isLogin();
        if (!isLogin) {
            return false;
        }
        return canReported();
    }

    /**
     * 判断版权数据是否可以上报
     *
     * @return true是能，false否
     */
    @Override
    public boolean canReported() {
        // Both true and false answers are cached, so a refusal holds until the entry expires or
        // cleanUemReportApplyCachePool clears it; each read also resets the expiry timer.
        if (UEM_REPORT_APPLY_CACHE_POOL.size() > 0) {
            Boolean cachedApply = UEM_REPORT_APPLY_CACHE_POOL.getIfPresent(UEM_REPORT_APPLY_KEY);
            if (cachedApply != null) {
                return cachedApply;
            }
        }
        // 获取主机信息
        String mainUrl =
            NetworkServiceHandler.getInstance().getMainUrl(UemReportConstants.UEM_REPORT_CAN_APPLY_URL_KEY);
        if (StringUtils.isBlank(mainUrl)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Get uem report can apply url is blank!");
            return false;
        }

        // Sent with a null body and false as the third argument, unlike reportToUem, which passes
        // true.
        Optional<ServiceResponse<Object>> queryResponse = NetworkServiceHandler.getInstance().sendRequestBody(mainUrl,
            null, false);
        if (queryResponse.isPresent() && queryResponse.get().getCode() == ResultCode.SUCCESS.getReusltCode()
            && (Boolean) queryResponse.get().getData()) {
            UEM_REPORT_APPLY_CACHE_POOL.put(UEM_REPORT_APPLY_KEY, true);
            return true;
        }
        UEM_REPORT_APPLY_CACHE_POOL.put(UEM_REPORT_APPLY_KEY, false);
        return false;
    }


    private synchronized void processPvBatch() {
        // Re-checked under the lock because several threads can pass the threshold at once; for
        // example, the 500th and 501st adds both call in, the first drains 500 and drops the
        // counter to 1, and the second then returns.
        if (pvCounter.get() < BATCH_SIZE) {
            return;
        }
        reportCache(BATCH_SIZE, pvCache, pvCounter, this::reportPv);
    }

    private synchronized void processPpBatch() {
        if (ppCounter.get() < BATCH_SIZE) {
            return;
        }
        reportCache(BATCH_SIZE, ppCache, ppCounter, this::reportPp);
    }

    public synchronized void reportAllCache() {
        // Uses the current queue sizes rather than BATCH_SIZE, so everything queued at that moment
        // is sent in one request per type, with PP records before PV records.
        reportCache(ppCache.size(), ppCache, ppCounter, this::reportPp);
        reportCache(pvCache.size(), pvCache, pvCounter, this::reportPv);
    }

    public void asyReportAllCache() {
        // The flush runs on the shared pool, and the caller then waits 300 ms before returning; an
        // interrupt during that wait is only logged.
        COMMON_THREAD_POOL.execute(() -> reportAllCache());
        try {
            TimeUnit.MILLISECONDS.sleep(300);
        } catch (InterruptedException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Uem pv report asyReportAllCache  sleep error", e);
        }
    }

    public void cleanUemReportApplyCachePool() {
        if (UEM_REPORT_APPLY_CACHE_POOL.size() > 0) {
            UEM_REPORT_APPLY_CACHE_POOL.invalidateAll();
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized <T extends PvReportDTO> void reportCache(
        int reportSize, Queue<PvReportDTO> cache, AtomicInteger counter, Function<List<T>, Boolean> reportFunction) {
        // Polls up to reportSize records and skips nulls when the queue runs short, then lowers
        // the counter by the number actually taken; the taken records are not put back whatever
        // the report function returns.
        List<PvReportDTO> batchReport = new ArrayList<>(reportSize);
        for (int i = 0; i < reportSize; i++) {
            PvReportDTO data = cache.poll();
            if (data != null) {
                batchReport.add(data);
            }
        }
        counter.addAndGet(-batchReport.size());
        if (!batchReport.isEmpty()) {
            // The unchecked cast is what lets one method feed both reportPv and reportPp.
            reportFunction.apply((List<T>)batchReport);
        }
    }

    /**
     * 获取实例
     *
     * @return UEM上报业务处理实例
     */
    public static UemReportBusinessHandler getInstance() {
        // The holder class is loaded on the first call, so the instance and its queues are created
        // lazily and only once.
        return UemReportBusinessHandlerHolder.INSTANCE;
    }

    private static class UemReportBusinessHandlerHolder {
        private static final UemReportBusinessHandler INSTANCE = new UemReportBusinessHandler();

        private UemReportBusinessHandlerHolder() {
        }
    }
}
