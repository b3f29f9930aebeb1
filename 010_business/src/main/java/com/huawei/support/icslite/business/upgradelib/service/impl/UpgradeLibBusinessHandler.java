/*
 * Keeps one process-wide cache that maps each loaded local library document that has newer
 * versions to its list of upgrade documents, and sets or clears that local document's update flag
 * through the libManageService bean. A refresh collects loaded HWICS and HDX content and filters
 * it per platform. It runs one callable per platform that has products on a shared thread pool and
 * merges their futures. Under a lock, it then clears the flags of the old keys, installs the new
 * map and flags the new keys. Reads regroup the cache into display rows and post progress messages
 * on the asynchronous event bus. A list of already-seen doc ids lets newly loaded documents clear
 * the flag of a lower version whose upgrade list contains them.
 */
package com.huawei.support.icslite.business.upgradelib.service.impl;

import com.google.common.eventbus.AsyncEventBus;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.service.impl.IcsContentPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.navi.util.SpringContextUtil;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.date.DateUtils;
import com.huawei.support.icscbb.util.eventbus.EventBusUtils;
import com.huawei.support.icscbb.util.http.exception.CustomSslException;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.thread.ThreadPoolFactory;
import com.huawei.support.icslite.business.libmanage.service.LibManageService;
import com.huawei.support.icslite.business.libmanage.utils.LibManageProcessUtils;
import com.huawei.support.icslite.business.upgradelib.concurrent.HdxUpgradeCallable;
import com.huawei.support.icslite.business.upgradelib.concurrent.IcsUpgradeCallable;
import com.huawei.support.icslite.business.upgradelib.constant.CommonUpgradeConstants;
import com.huawei.support.icslite.business.upgradelib.entity.convertors.UpgradeCompareConverter;
import com.huawei.support.icslite.business.upgradelib.entity.convertors.UpgradeDocInfoConverter;
import com.huawei.support.icslite.business.upgradelib.entity.dto.UpgradeDocInfoDto;
import com.huawei.support.icslite.business.upgradelib.entity.dto.UpgradeThreadParameterDto;
import com.huawei.support.icslite.business.upgradelib.entity.message.UpgradeLibProcessingMessage;
import com.huawei.support.icslite.business.upgradelib.service.UpgradeLibBusiness;
import com.huawei.support.icslite.business.upgradelib.util.UpgradeUtils;
import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;
import com.huawei.support.icslite.business.upgradelibcommon.libfilter.localfilter.LocalHdxLibFilter;
import com.huawei.support.icslite.business.upgradelibcommon.libfilter.localfilter.LocalIcsLibFilter;
import com.huawei.support.icslite.business.upgradelibcommon.util.CommonLibUpgradeUtils;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * upgrade lib business handler
 *
 */
public class UpgradeLibBusinessHandler implements UpgradeLibBusiness {
    private static final CommonLogger LOG =
        CommonLoggerFactory.getLogger(UpgradeLibBusinessHandler.class);

    /**
     * Shared filters that pick, from the compare list of all loaded content, the local libraries
     * that getLibParameterDto hands to the upgrade tasks.
     */
    private static final LocalHdxLibFilter LOCAL_HDX_LIB_FILTER = new LocalHdxLibFilter();

    private static final LocalIcsLibFilter LOCAL_ICS_LIB_FILTER = new LocalIcsLibFilter();

    /**
     * Second-precision text of the last refresh time. It is written only through the synchronized
     * setter and is sent with the finish message from getUpgradeDocs.
     */
    private static String lastUpdateTime;

    // upgrade lib task executor
    private final ThreadPoolExecutor upgradeLibExecutor = ThreadPoolFactory
        .getThreadPool(CommonUpgradeConstants.THREAD_NAME_UPGRADE_LIB,
            CommonUpgradeConstants.CORE_POOL_SIZE_UPGRADE_LIB, CommonUpgradeConstants.KEEP_ALIVE_SECONDS_UPGRADE_LIB,
            CommonUpgradeConstants.MAX_POOLSIZE_UPGRADE_LIB,
            CommonUpgradeConstants.QUEUE_CAPACITY_UPGRADE_LIB);

    // doc ids of the libs already loaded
    private final List<String> libLoadedCache = new CopyOnWriteArrayList<>();

    /**
     * Maps each lower-version local doc id to the unique ids of its upgrade docs, with the lower
     * doc's own unique id appended last. Refreshes put or overwrite entries and nothing here
     * removes them, so libHandler can still match entries left by earlier refreshes.
     */
    private final Map<String, List<String>> currentCacheUniqueIds = new ConcurrentHashMap<>();

    /**
     * Guards the walk over currentCache in getUpgradeDocs and the swap and marking in
     * updateUpgradeDocsCache. Both callers wait at most 10 seconds and then give up instead of
     * blocking.
     */
    private final ReentrantLock reentrantLock = new ReentrantLock();

    /**
     * Asynchronous bus for UpgradeLibProcessingMessage progress events, so posting does not wait
     * for subscribers.
     */
    private AsyncEventBus eventBus = EventBusUtils.INSTANCE.getEventBus();

    /**
     * cache as last returned by getUpgradeDocs, compared with currentCache
     */
    private Map<UpgradeDocInfoDto, List<UpgradeDocInfoDto>> preCache;

    /**
     * Maps each lower-version local doc to its upgrade docs, and element 0 of each list supplies
     * the doc id used for selection. updateUpgradeDocsCache replaces the whole map rather than
     * editing it.
     */
    private Map<UpgradeDocInfoDto, List<UpgradeDocInfoDto>> currentCache;

    /**
     * Private so the holder's INSTANCE is the only object. The cache starts empty so reads before
     * the first refresh yield no rows, while preCache stays null.
     */
    private UpgradeLibBusinessHandler() {
        this.currentCache = new HashMap<>();
    }

    /**
     * get instance
     *
     * @return {@link UpgradeLibBusinessHandler}
     */
    public static UpgradeLibBusinessHandler getInstance() {
        // The nested holder class is initialized on first access, so the instance is built lazily
        // and once, under the JVM's class-initialization lock.
        return UpgradeLibBusinessHandlerHolder.INSTANCE;
    }

    /**
     * set lastUpdateTime
     *
     * @param now lastUpdateTime
     */
    private static synchronized void setLastUpdateTime(LocalDateTime now) {
        // Synchronized on the class so that writes to the shared static field from concurrent
        // refreshes and reads do not interleave.
        lastUpdateTime = now.format(DateUtils.SECOND_TIME_FORMATTER);
    }

    /**
     * get the cached upgrade documents
     *
     * @return lower version documents
     */
    @Override
    public List<List<UpgradeDocInfoDto>> getUpgradeDocs(String docId) {
        // Returns an empty list when the lock is not obtained within 10 seconds or the wait is
        // interrupted, which the caller cannot tell apart from an empty cache.
        List<List<UpgradeDocInfoDto>> result = new ArrayList<>();
        try {
            // Holds the doc ids at list position 0 whose selection flag this call has already
            // cleared.
            Set<String> docIdsSet = new LinkedHashSet<>();
            if (!reentrantLock.tryLock(10L,
                TimeUnit.SECONDS)) {
                CodeCCUtils.INSTANCE.errorLog(LOG,
                    "getUpgradeDocs fail! Already wait 10 second, not get lock.");
                return result;
            }
            for (Map.Entry<UpgradeDocInfoDto, List<UpgradeDocInfoDto>> entry : currentCache
                .entrySet()) {
                // For each entry, the first upgrade doc carries the selection flag. The first
                // entry with a given doc id there clears the flag, and later entries sharing that
                // id skip the reset, so a flag set by an earlier match stays set. For example, a
                // request for L1 with entry L1 -> [U9, U8] selects U9.
                UpgradeDocInfoDto topUpgradeDto = entry.getValue().get(0);
                String highestDocId = topUpgradeDto.getDocId();
                if (!docIdsSet.contains(highestDocId)) {
                    topUpgradeDto.setSelected(false);
                    docIdsSet.add(highestDocId);
                }
                if (StringUtils.isNotBlank(docId) && StringUtils.equals(entry.getKey().getDocId(),
                    docId)) {
                    topUpgradeDto.setSelected(true);
                }
                // The row shape depends on the platform of the first upgrade doc, and anything
                // other than HDX (case-insensitive) goes through the ICS grouping.
                handlerUpgradeResultList(topUpgradeDto.getLibPlatFormType(), entry.getKey(), entry.getValue(),
                    result);
            }
            UpgradeUtils.sortLibName(result);
            // Records what was just handed out so isDifferentWithPreCache can tell whether a later
            // refresh changed it. A refresh installs a new map instead of editing this one, so the
            // stored reference keeps the old contents.
            preCache = currentCache;
            // The time is only filled in here when no refresh has run yet, so the finish message
            // always carries a time.
            if (StringUtils.isBlank(lastUpdateTime)) {
                CodeCCUtils.INSTANCE.warnLog(LOG,
                    "GetUpgradeDocs currentCache lastUpdateTime is null");
                setLastUpdateTime(LocalDateTime.now());
            }
            eventBus
                .post(new UpgradeLibProcessingMessage(CommonUpgradeConstants.LOCAL_DOCS_UPGRADE_END_PERCENT,
                    CommonUpgradeConstants.LOCAL_DOCS_UPGRADE_FINISH, null, lastUpdateTime));
        } catch (InterruptedException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "GetUpgradeDocs fail!", e);
        } finally {
            // This check is needed because the timeout path returns without the lock, and unlock
            // by a non-owner throws IllegalMonitorStateException.
            if (reentrantLock.isHeldByCurrentThread()) {
                reentrantLock.unlock();
            }
        }
        return result;
    }

    /**
     * For HDX this builds a single row with the lower doc first and then every upgrade doc in list
     * order, so L with [U2, U1] gives [L, U2, U1].
     */
    private void handlerUpgradeResultList(String libPlatFormType, UpgradeDocInfoDto lowerUpgradeDocInfoDto,
        List<UpgradeDocInfoDto> upgradeDocInfoDtoList, List<List<UpgradeDocInfoDto>> result) {
        if (StringUtils.equalsIgnoreCase(libPlatFormType, "HDX")) {
            List<UpgradeDocInfoDto> hdxUpgradeDocInfos = new ArrayList<>();
            hdxUpgradeDocInfos.add(lowerUpgradeDocInfoDto);
            hdxUpgradeDocInfos.addAll(upgradeDocInfoDtoList);
            result.add(hdxUpgradeDocInfos);
        } else {
            addIcsDocInfo(lowerUpgradeDocInfoDto, upgradeDocInfoDtoList, result);
        }
    }

    /**
     * Upgrade docs with network info each get their own two-element row, and the rest share one
     * row behind the lower doc. For example, L with [A(network), B, C] adds [L, A] during the loop
     * and then [L, B, C].
     */
    private void addIcsDocInfo(UpgradeDocInfoDto lowerUpgradeDocInfoDto,
        List<UpgradeDocInfoDto> upgradeDocInfoDtoList, List<List<UpgradeDocInfoDto>> result) {
        List<UpgradeDocInfoDto> icsUpgradeDocInfos = new ArrayList<>();
        icsUpgradeDocInfos.add(lowerUpgradeDocInfoDto);
        upgradeDocInfoDtoList.forEach(upgradeDocInfoDto -> {
            if (!CollectionUtils.isEmpty(upgradeDocInfoDto.getNetworkInfoList())) {
                List<UpgradeDocInfoDto> networkUpgradeList = new ArrayList<>();
                networkUpgradeList.add(lowerUpgradeDocInfoDto);
                networkUpgradeList.add(upgradeDocInfoDto);
                result.add(networkUpgradeList);
            } else {
                icsUpgradeDocInfos.add(upgradeDocInfoDto);
            }
        });
        // A size of 1 means only the lower doc is present because every upgrade had network info,
        // so no shared row is added.
        if (icsUpgradeDocInfos.size() > 1) {
            result.add(icsUpgradeDocInfos);
        }
    }

    /**
     * update the upgrade docs cache
     *
     * @param lang lang
     * @param domainType domainType
     * @return boolean, if false, setUpdate flag fail
     */
    @Override
    public boolean updateUpgradeDocsCache(String lang, String domainType,
        boolean isNeedUpgradePercent) {
        // sumSize totals product names across both platforms. curSize is handed to both parameter
        // objects and compared with sumSize for the result code.
        AtomicInteger curSize = new AtomicInteger(0);
        AtomicInteger sumSize = new AtomicInteger(0);
        // Both parameter objects are built before refreshUpgradeDocsCache runs, so sumSize already
        // holds the combined count when the tasks are sized.
        UpgradeThreadParameterDto hdxParameterDto = getLibParameterDto("HDX", sumSize, lang,
            domainType, curSize);
        UpgradeThreadParameterDto icsParameterDto = getLibParameterDto("HWICS", sumSize, lang,
            domainType, curSize);
        // obtain convergent data
        Map<UpgradeDocInfoDto, List<UpgradeDocInfoDto>> upgradeDocInfoDtoListMap = refreshUpgradeDocsCache(
            hdxParameterDto, icsParameterDto, isNeedUpgradePercent, sumSize);
        // The slow gathering runs before the lock is taken, so readers wait only during the swap
        // and marking.
        try {
            if (!reentrantLock.tryLock(10L,
                TimeUnit.SECONDS)) {
                CodeCCUtils.INSTANCE.errorLog(LOG,
                    "UpdateUpgradeDocsCache fail! Already wait 10 second, not get lock.");
                return false;
            }
            // The old keys must be unmarked while currentCache still points at the previous map.
            // Doing this after the swap would unmark the new keys instead.
            preUpgradeInfoRemoveMark();
            currentCache = upgradeDocInfoDtoListMap;
            List<String> failDocIds = new ArrayList<>();
            // Records unique ids and sets the update flag for every key of the new map, collecting
            // doc ids whose flag was not stored.
            saveUniqueIdsAndMark(upgradeDocInfoDtoListMap, failDocIds, isNeedUpgradePercent);
            setLastUpdateTime(LocalDateTime.now());
            if (isNeedUpgradePercent) {
                // Reports the error code when curSize ends below sumSize, for example 4 against 5,
                // and success otherwise.
                String code = curSize.get() < sumSize.get() ? CommonUpgradeConstants.RESULT_ERROR_CODE
                    : CommonUpgradeConstants.RESULT_SUCCESS_CODE;
                eventBus
                    .post(new UpgradeLibProcessingMessage(CommonUpgradeConstants.LOCAL_DOCS_UPGRADE_END_PERCENT,
                        CommonUpgradeConstants.LOCAL_DOCS_UPGRADE, code, null));
            }
            // A marking failure still leaves the new cache installed and the time updated, and
            // only the return value reports it.
            if (CollectionUtils.isNotEmpty(failDocIds)) {
                CodeCCUtils.INSTANCE.warnLog(LOG, "MarkUpgradeDocs failed docIds is: {0}",
                    failDocIds.toString());
                return false;
            }
        } catch (InterruptedException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "UpdateUpgradeDocsCache fail!", e);
            // Restores the interrupt flag that was cleared when tryLock threw, so callers further
            // up still see the interrupt.
            Thread.currentThread().interrupt();
            return false;
        } finally {
            if (reentrantLock.isHeldByCurrentThread()) {
                reentrantLock.unlock();
            }
        }
        return true;
    }

    /**
     * Clears the update flag for every key of the outgoing cache. Failures are only logged and do
     * not stop the refresh.
     */
    private void preUpgradeInfoRemoveMark() {
        Set<UpgradeDocInfoDto> upgradeDocInfoDtos = currentCache.keySet();
        if (CollectionUtils.isEmpty(upgradeDocInfoDtos)) {
            return;
        }
        List<String> failDocIds = new ArrayList<>();
        upgradeDocInfoDtos.forEach(upgradeDocInfoDto -> {
            String docId = upgradeDocInfoDto.getDocId();
            boolean isMark = setUpdate(docId, false);
            if (!isMark) {
                failDocIds.add(docId);
            }
        });
        if (CollectionUtils.isNotEmpty(failDocIds)) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "PerUpGradeInfoRemoveMark failed docIds is: {0}",
                failDocIds.toString());
        }
    }

    /**
     * Looks up the libManageService bean on each call, and its boolean result is taken as whether
     * the flag was stored.
     */
    private boolean setUpdate(String docId, boolean isUpdate) {
        LibManageService libManageService = (LibManageService)SpringContextUtil
            .getBean("libManageService");
        return libManageService.setUpdate(docId, isUpdate);
    }

    private void saveUniqueIdsAndMark(Map<UpgradeDocInfoDto, List<UpgradeDocInfoDto>> upgradeDocInfoDtoListMap,
        List<String> failDocIds, boolean isNeedUpgradePercent) {
        upgradeDocInfoDtoListMap.forEach((key, upgradeDocInfoDtos) -> handlerDocMark(key.getDocId(),
            key.getUniqueId(), upgradeDocInfoDtos, failDocIds, isNeedUpgradePercent));
    }

    /**
     * Unique ids are recorded before marking, so they are kept even when setUpdate fails and the
     * doc id goes to failDocIds. A success is logged only for runs without progress reporting.
     */
    private void handlerDocMark(String lowVersionLocalDocId, String uniqueId,
        List<UpgradeDocInfoDto> upgradeDocInfoDtos, List<String> failDocIds, boolean isNeedUpgradePercent) {
        putUniqueIds(uniqueId, lowVersionLocalDocId, upgradeDocInfoDtos);
        boolean isMark = setUpdate(lowVersionLocalDocId, true);
        if (!isMark) {
            failDocIds.add(lowVersionLocalDocId);
        }
        if (isMark && !isNeedUpgradePercent) {
            CodeCCUtils.INSTANCE.infoLog(LOG,
                "UpdateUpgradeDocsCache  docId : {0} set update success", lowVersionLocalDocId);
        }
    }

    /**
     * Builds the list in upgrade order and appends the lower doc's unique id last, and libHandler
     * relies on that last position to skip the lower doc itself. For example, upgrades u2 and u1
     * under lower u0 are stored as [u2, u1, u0].
     */
    private void putUniqueIds(String lowVersionLocalUniqueId, String lowVersionLocalDocId,
        List<UpgradeDocInfoDto> upgradeDocInfoDtos) {
        List<String> uniqueIds = new ArrayList<>();
        upgradeDocInfoDtos.forEach(upgradeDocInfoDto -> {
            String uniqueId = upgradeDocInfoDto.getUniqueId();
            uniqueIds.add(uniqueId);
        });
        uniqueIds.add(lowVersionLocalUniqueId);
        currentCacheUniqueIds.put(lowVersionLocalDocId, uniqueIds);
    }

    private Map<UpgradeDocInfoDto, List<UpgradeDocInfoDto>> refreshUpgradeDocsCache(
        UpgradeThreadParameterDto hdxParameterDto, UpgradeThreadParameterDto icsParameterDto,
        boolean isNeedUpgradePercent, AtomicInteger sumSize) {
        // When progress is requested and no product was found, this reports completion at once and
        // returns an empty map, which the caller installs after unmarking the old keys.
        if (isNeedUpgradePercent && sumSize.get() == 0) {
            eventBus.post(
                new UpgradeLibProcessingMessage(CommonUpgradeConstants.LOCAL_DOCS_UPGRADE_END_PERCENT,
                    CommonUpgradeConstants.NO_LOCAL_DOCS_UPGRADE, CommonUpgradeConstants.RESULT_SUCCESS_CODE, null));
            return new HashMap<>();
        }
        Future<Map<UpgradeDocInfoDto, List<UpgradeDocInfoDto>>> hdxLibFuture = null;
        // A platform gets a task only when it has product names, otherwise its future stays null.
        // Each task is given the combined count plus one, so 2 HDX and 3 HWICS products give 6 to
        // both tasks.
        if (hdxParameterDto.isNeedThread()) {
            hdxParameterDto.setSumSize(sumSize.get() + 1);
            hdxLibFuture = upgradeLibExecutor
                .submit(new HdxUpgradeCallable(hdxParameterDto, isNeedUpgradePercent));
        }
        Future<Map<UpgradeDocInfoDto, List<UpgradeDocInfoDto>>> icsLibFuture = null;
        if (icsParameterDto.isNeedThread()) {
            icsParameterDto.setSumSize(sumSize.get() + 1);
            icsLibFuture = upgradeLibExecutor
                .submit(new IcsUpgradeCallable(icsParameterDto, isNeedUpgradePercent));
        }
        // The two futures, either of which may be null, are merged into the single map that
        // becomes the new cache.
        return UpgradeUtils.convergenceFutureList(hdxLibFuture, icsLibFuture);
    }

    /**
     * get UpgradeThreadParameterDto
     *
     * @param lang lang
     * @param domainType domainType
     * @param curSize curSize
     * @return UpgradeThreadParameterDto
     */
    private UpgradeThreadParameterDto getLibParameterDto(String libPlatFormType, AtomicInteger sumSize,
        String lang, String domainType, AtomicInteger curSize) {
        // Adds this platform's product-name count to the shared sumSize and enables a task only
        // when that list is non-empty. The full compare list, the filtered map and the unique ids
        // of all loaded content go to the task in every case.
        UpgradeThreadParameterDto upgradeThreadParameterDto = new UpgradeThreadParameterDto();
        upgradeThreadParameterDto.setLang(lang).setDomainType(domainType).setCurSize(curSize);
        List<UpgradeDocInfoDto> allContentDo = getContentDoByLibPlatFormType(libPlatFormType);
        List<CompareLibDto> compareLibDtos = UpgradeCompareConverter.INSTANCE
            .convertCompareLibList(allContentDo);
        Map<String, List<CompareLibDto>> localContentDtoMap = new HashMap<>();
        // Only HWICS and HDX have filters, so any other type leaves the map empty and needs no
        // task.
        if (StringUtils.equalsIgnoreCase(libPlatFormType, "HWICS")) {
            localContentDtoMap = LOCAL_ICS_LIB_FILTER.filterLocalIcsLib(compareLibDtos);
        }
        if (StringUtils.equalsIgnoreCase(libPlatFormType, "HDX")) {
            localContentDtoMap = LOCAL_HDX_LIB_FILTER.filterLocalHdxLib(compareLibDtos);
        }
        boolean isNeedThread = false;
        if (MapUtils.isNotEmpty(localContentDtoMap)) {
            List<String> prodNames = CommonLibUpgradeUtils.getProductNames(localContentDtoMap);
            if (!CollectionUtils.isEmpty(prodNames)) {
                upgradeThreadParameterDto.setProdNames(prodNames);
                sumSize.getAndAdd(prodNames.size());
                isNeedThread = true;
            }
        }
        upgradeThreadParameterDto.setNeedThread(isNeedThread);
        upgradeThreadParameterDto.setAllLocalContentDo(compareLibDtos);
        upgradeThreadParameterDto.setLocalUpgradeContentMap(localContentDtoMap);
        upgradeThreadParameterDto.setLocalUniqueIdSet(getUniqueIdSet(allContentDo));
        return upgradeThreadParameterDto;
    }

    /**
     * peek calls setUniqueId on each dto before it is read, so the dtos in allContentDo are
     * changed in place to carry their unique id. Equal ids collapse into one set entry.
     */
    private Set<String> getUniqueIdSet(List<UpgradeDocInfoDto> allContentDo) {
        return allContentDo.stream()
            .peek(UpgradeDocInfoDto::setUniqueId)
            .map(UpgradeDocInfoDto::getUniqueId)
            .collect(Collectors.toSet());
    }

    /**
     * get HWICS/HDX/ALL ContentDuList
     *
     * @param libPlatFormType libPlatFormType
     * @return List
     */
    public List<UpgradeDocInfoDto> getContentDoByLibPlatFormType(String libPlatFormType) {
        // Only content whose path is reported as loaded is included. The HashSet drops dtos that
        // are equal under their equals method and leaves the returned order unspecified. A type
        // that matches neither name nor the all-platform constant returns an empty list.
        Set<UpgradeDocInfoDto> contentDtoSet = new HashSet<>();
        if (StringUtils.equalsAnyIgnoreCase(libPlatFormType, "HWICS", CommonUpgradeConstants.ALL_LIB_PLAT_FORM_TYPE)) {
            List<IcsContentDo> icsContentDos = IcsContentPoolServiceHandler.getInstance()
                .getAll("", "")
                .stream()
                .filter(icsContentDo -> LibManageProcessUtils
                    .isLoaded("ICS", icsContentDo.getPath()))
                .collect(Collectors.toList());
            for (IcsContentDo icsContentDo : icsContentDos) {
                contentDtoSet.add(
                    UpgradeDocInfoConverter.INSTANCE.icsContentDoToUpgradeDocInfoDto(icsContentDo));
            }
        }
        if (StringUtils.equalsAnyIgnoreCase(libPlatFormType, "HDX", CommonUpgradeConstants.ALL_LIB_PLAT_FORM_TYPE)) {
            List<HdxContentDo> hdxContentDos = HdxContentPoolServiceHandler.getInstance()
                .getAll("", "")
                .stream()
                .filter(hdxContentDo -> LibManageProcessUtils
                    .isLoaded("HDX", hdxContentDo.getPath()))
                .collect(Collectors.toList());
            for (HdxContentDo hdxContentDo : hdxContentDos) {
                contentDtoSet.add(
                    UpgradeDocInfoConverter.INSTANCE.hdxContentDoToUpgradeDocInfoDto(hdxContentDo));
            }
        }
        return new ArrayList<>(contentDtoSet);
    }

    /**
     * judgment pre and current currentCache
     *
     * @return true false
     */
    @Override
    public boolean isDifferentWithPreCache() {
        // Both empty or null means no change, and an empty preCache with a filled currentCache
        // means a change. If preCache has entries and currentCache is empty, the size check below
        // returns true.
        if (MapUtils.isEmpty(preCache) && MapUtils.isEmpty(currentCache)) {
            return false;
        }
        if (MapUtils.isEmpty(preCache) && !MapUtils.isEmpty(currentCache)) {
            return true;
        }
        if (preCache.size() != currentCache.size()) {
            return true;
        }
        // Sizes are equal at this point, so any current key that is missing from preCache, or
        // whose list differs in length or in any position (order included), counts as a change.
        for (Map.Entry<UpgradeDocInfoDto, List<UpgradeDocInfoDto>> entry : currentCache.entrySet()) {
            List<UpgradeDocInfoDto> preUpgradeDocInfoDtos = preCache.get(entry.getKey());
            if (CollectionUtils.isEmpty(preUpgradeDocInfoDtos)) {
                return true;
            }
            List<UpgradeDocInfoDto> currentUpgradeDocInfoDtos = entry.getValue();
            if (preUpgradeDocInfoDtos.size() != currentUpgradeDocInfoDtos.size()) {
                return true;
            }
            for (int index = 0; index < currentUpgradeDocInfoDtos.size(); index++) {
                if (!currentUpgradeDocInfoDtos.get(index).equals(preUpgradeDocInfoDtos.get(index))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void lowerDocsCancelUpgradeMark() {
        // Treats every loaded doc whose id is not yet in libLoadedCache as newly loaded and lets
        // each one clear the flags of the lower docs it upgrades.
        List<UpgradeDocInfoDto> allContentDo =
            getContentDoByLibPlatFormType(CommonUpgradeConstants.ALL_LIB_PLAT_FORM_TYPE);
        List<UpgradeDocInfoDto> incrementalList = allContentDo.stream()
            .filter(upgradeDocInfoDto -> !libLoadedCache.contains(upgradeDocInfoDto.getDocId()))
            .collect(Collectors.toList());
        if (incrementalList.isEmpty()) {
            return;
        }
        incrementalList.forEach(this::libHandler);
    }

    /**
     * Clears the update flag of every cached lower doc whose upgrade ids contain this doc's unique
     * id, then records the doc as seen.
     */
    private void libHandler(UpgradeDocInfoDto upgradeDocInfoDto) {
        if (MapUtils.isEmpty(currentCacheUniqueIds)) {
            return;
        }
        upgradeDocInfoDto.setUniqueId();
        String uniqueId = upgradeDocInfoDto.getUniqueId();
        if (StringUtils.isBlank(uniqueId)) {
            return;
        }
        for (Map.Entry<String, List<String>> uniqueIdListEntry : currentCacheUniqueIds.entrySet()) {
            List<String> upgradeUniqueIds = uniqueIdListEntry.getValue();
            String lowVersionLocalDocId = uniqueIdListEntry.getKey();
            if (CollectionUtils.isEmpty(upgradeUniqueIds)
                || StringUtils.equals(uniqueId, upgradeUniqueIds.get(upgradeUniqueIds.size() - 1))) {
                continue;
            }
            // Exists in the upgrade list
            boolean isContainUniqueId = upgradeUniqueIds.contains(uniqueId);
            if (!isContainUniqueId) {
                continue;
            }
            // cancel mark
            boolean isCancelMark = setUpdate(lowVersionLocalDocId, false);
            if (!isCancelMark) {
                CodeCCUtils.INSTANCE.infoLog(LOG,
                    "LibHandler  lowVersionLocalDocId : {0} set update fail", lowVersionLocalDocId);
            }
        }
        // Reached only past the early returns, so a doc skipped because no ids are cached or its
        // unique id is blank is retried on the next call.
        libLoadedCache.add(upgradeDocInfoDto.getDocId());
    }

    @Override
    public void initLoadedDocIds() {
        CodeCCUtils.INSTANCE.infoLog(LOG, "UpgradeLibBusinessHandler initLoadedDocIds.");
        // Runs on the upgrade pool, so this returns before the list is filled. A
        // lowerDocsCancelUpgradeMark call in the meantime may treat already loaded docs as new.
        upgradeLibExecutor.execute(() -> {
            Set<String> allDocId = new HashSet<>();
            allDocId.addAll(HdxContentPoolServiceHandler.getInstance().getAllDocId());
            allDocId.addAll(IcsContentPoolServiceHandler.getInstance().getAllDocId());
            libLoadedCache.addAll(allDocId);
        });
    }

    /**
     * schedule updateUpgradeDocsCacheRunnable
     */
    public void updateUpgradeDocsCacheRunnable() {
        CodeCCUtils.INSTANCE.infoLog(LOG, "Schedule start updateUpgradeDocsCacheRunnable");
        boolean isUpgradeDocsCache = false;
        try {
            // Scheduled refresh over every language and domain without progress events, so each
            // doc that is marked successfully is logged instead.
            isUpgradeDocsCache = updateUpgradeDocsCache("all", "all", false);
        } catch (CustomSslException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "UpdateUpgradeDocsCache has CustomSslException", e);
        }
        if (!isUpgradeDocsCache) {
            CodeCCUtils.INSTANCE.warnLog(LOG,
                "UpdateUpgradeDocsCacheRunnable failed because : libManageService.setUpdate failed ");
        }
    }

    @Override
    public boolean delLibLoadedCache(String docId) {
        // Removing the id makes lowerDocsCancelUpgradeMark treat that doc as newly loaded again
        // the next time it is found loaded.
        boolean isRemove = libLoadedCache.remove(docId);
        if (!isRemove) {
            CodeCCUtils.INSTANCE.debugLog(LOG, "DelLibLoadedCache fail, docId: {0}", docId);
        }
        return isRemove;
    }

    /**
     * upgradeLibBusinessHandler
     *
     */
    public static class UpgradeLibBusinessHandlerHolder {
        /**
         * Created when the holder class is first initialized, which happens on the first
         * getInstance call.
         */
        private static final UpgradeLibBusinessHandler INSTANCE = new UpgradeLibBusinessHandler();
    }
}
