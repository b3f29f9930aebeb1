/*
 * Compares two documents of a library and serves the comparison results as navigation trees, for
 * both whole documents and single pid pages. Requests first look for finished result files on disk
 * and for running tasks in two in-memory maps, and they start a new comparison task only when
 * neither exists. Each task is registered on a shared async event bus and submitted to a shared
 * thread pool. Later calls read the task futures to report status. Deletion methods post cancel
 * keys on the bus, prune the maps and remove result folders under one root path.
 */
package com.huawei.support.icslite.business.libcompare.service.impl;

import com.google.common.eventbus.AsyncEventBus;
import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageAdapter;
import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageInstance;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.service.impl.IcsContentPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.navi.constant.NaviCommonConstants;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.eventbus.EventBusUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.thread.ThreadPoolFactory;
import com.huawei.support.icscbb.util.xml.dom.XmlDom4jUtils;
import com.huawei.support.icslite.business.hdx.navi.handle.HdxNaviPathHandle;
import com.huawei.support.icslite.business.libcompare.constant.LibCompareConstants;
import com.huawei.support.icslite.business.libcompare.constant.LibCompareStatusConstants;
import com.huawei.support.icslite.business.libcompare.dao.LibCompareNaviDaoHandler;
import com.huawei.support.icslite.business.libcompare.dto.LibCompareDto;
import com.huawei.support.icslite.business.libcompare.dto.LibCompareIcsParamDto;
import com.huawei.support.icslite.business.libcompare.dto.LibCompareParamDto;
import com.huawei.support.icslite.business.libcompare.service.LibCompareBusiness;
import com.huawei.support.icslite.business.libcompare.task.CompareNaviTask;
import com.huawei.support.icslite.business.libcompare.task.LibCompareTask;
import com.huawei.support.icslite.business.libcompare.util.LibCompareUtils;
import com.huawei.support.icslite.business.libloadprocess.dto.LibLoadProcessDto;
import com.huawei.support.icslite.business.libloadprocess.service.impl.LibLoadProcessServiceHandler;
import com.huawei.support.icslite.business.upgrade.serviceimpl.UpgradeBusinessHandler;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.wsf.core.HWEncoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.springframework.lang.Nullable;

/**
 * Stateless apart from the two task maps, so every caller shares one instance obtained through
 * getInstance.
 */
public class LibCompareBusinessHandler implements LibCompareBusiness {

    /**
     * Shared logger used by all error and warning paths in this class.
     */
    private static final CommonLogger log = CommonLoggerFactory.getLogger(LibCompareBusinessHandler.class);

    /**
     * Root folder for all comparison output, computed once at class load. removeTask and
     * deleteIcsCompareFileByDocId delete sub-folders of it, and getLocalDataMap builds its paths
     * from it.
     */
    private static final String COMPARE_PREFIX = IcsCommonServiceHandler.getInstance().getDefaultResPath()
            +LibCompareConstants.COMPARE_NAVE_PREFIX;

    /**
     * Joins the two ids in every task key; for example ids "A" and "B" give "A@B". The order
     * matters, so "B@A" is a different key.
     */
    private static final String KEY_SEPARATOR = "@";

    /**
     * 比较任务使用的异步事件总线。
     */
    private final AsyncEventBus eventBus = EventBusUtils.INSTANCE.getEventBus();


    /**
     * 存储正在进行中和已完成比较的任务，key值由docId+@+targetDocId组成
     */
    private final Map<String, List<Future<Boolean>>> compareMap = new ConcurrentHashMap<>();

    /**
     * 存储正在进行中的和完成比较的ics的pid比较任务，key值由docId+position+@+targetDocId+targetPosition组成
     */
    private final Map<String, Future<Boolean>> singleTaskCompareMap = new ConcurrentHashMap<>();

    /**
     * Pool shared by the long-lived navi task and every comparison task submitted by initTask and
     * getComparePidMappers.
     */
    private final ThreadPoolExecutor compareNaviExecutor;

    /**
     * Single background task created in the constructor. addTaskToSet feeds it work, and it
     * receives posts on the event bus.
     */
    private final CompareNaviTask compareNaviTask;

    /**
     * Provides the Java home path handed to every task this class creates.
     */
    private final IcsLiteStorageAdapter icsLiteStorageAdapter;


    /**
     * Private so that only the holder class builds the instance. A missing or non-numeric pool
     * size in the config makes Integer.parseInt throw, which fails the holder's class
     * initialisation.
     */
    private LibCompareBusinessHandler() {
        // 初始化线程池
        compareNaviExecutor = ThreadPoolFactory.getThreadPool("libCompareExecutor",
                2,
                600,
                2,
                Integer.parseInt(ConfigServiceHandler.getInstance()
                        .get("lib.compare.pool.size")));

        // The storage adapter must be set before the next line, because the navi task needs its
        // Java home path.
        icsLiteStorageAdapter = IcsLiteStorageInstance.getInstance();
        compareNaviTask = new CompareNaviTask(icsLiteStorageAdapter.getJavaHomePath());
        // Registering on the bus before execute lets the task receive posts as soon as it starts
        // running.
        eventBus.register(compareNaviTask);
        // Uses execute, not submit, so no future is kept for this task and its status is never
        // checked.
        compareNaviExecutor.execute(compareNaviTask);
    }

    /**
     * Holder idiom: the JVM builds INSTANCE lazily and thread-safely the first time getInstance
     * touches this class.
     */
    private static class LibCompareBusinessHandlerHolder {
        private static final LibCompareBusinessHandler INSTANCE = new LibCompareBusinessHandler();
    }

    /**
     * Always returns the same instance, which holds the shared maps and pool.
     */
    public static LibCompareBusinessHandler getInstance() {
        return LibCompareBusinessHandlerHolder.INSTANCE;
    }

    /**
     * Flow for an ICS pair: the docs must exist and be loaded, navi files are created on demand, a
     * finished result is returned if present, and otherwise a compare task is started or a running
     * one is reported.
     */
    @Override
    public Map<String, String> getFirstLevelNavi(String docId, String targetDocId) {
        // The return value is ignored; the call still drops finished futures and emptied entries
        // from compareMap.
        checkInCacheMap(docId, targetDocId);

        IcsContentDo sourceIcsInfo = IcsContentPoolServiceHandler.getInstance().get(docId);
        IcsContentDo targetIcsInfo = IcsContentPoolServiceHandler.getInstance().get(targetDocId);

        // A missing content record on either side stops the request before any file work.
        if (ObjectUtils.isEmpty(sourceIcsInfo) || ObjectUtils.isEmpty(targetIcsInfo)) {
            return Collections.singletonMap(LibCompareConstants.RESULT_MAP_STATUS,
                    LibCompareStatusConstants.DOC_NOT_EXIST_ERROR);
        }

        // 比较前，需要先判断两个xml是否都有加载完成，如果没有，则直接返回
        if (!isLoaded(docId) || !isLoaded(targetDocId)) {
            // Both documents must finish loading before their navi files can be created or
            // compared.
            return Collections.singletonMap(LibCompareConstants.RESULT_MAP_STATUS,
                    LibCompareStatusConstants.LIB_COMPARE_NAVI_INIT);
        }

        // 如果没有目录树，则生成目录树
        String sourceNaviPath = LibCompareUtils.getIcsNaviPath(docId);
        // Creates the per-document navi only when its file is absent, so repeated calls do not
        // rebuild it.
        if (!FileUtils.getFile(sourceNaviPath).exists()) {
            CodeCCUtils.INSTANCE.infoLog(log, "compare ics. create navi.xml");
            LibCompareNaviDaoHandler.createIcsNavi(docId);
        }
        String targetNaviPath = LibCompareUtils.getIcsNaviPath(targetDocId);
        if (!FileUtils.getFile(targetNaviPath).exists()) {
            CodeCCUtils.INSTANCE.infoLog(log, "compare ics. create navi.xml");
            LibCompareNaviDaoHandler.createIcsNavi(targetDocId);
        }

        // Empty unless both compare files exist and both give non-blank strings; otherwise it
        // carries left, right and a success status.
        Map<String, String> resultMap = getLocalDataMap(docId, targetDocId, LibCompareConstants.RES_TYPE_ICS);

        // Each direction has its own file: (docId, targetDocId) for the source side and
        // (targetDocId, docId) for the target side. Both must report success.
        String sourceCompareNaviPath = LibCompareUtils.getLibNaviPath(docId, targetDocId);
        String targetCompareNaviPath = LibCompareUtils.getLibNaviPath(targetDocId, docId);

        // Both root elements must carry a success status. Any other combination falls through to
        // start or report a task.
        if (isCompared(sourceCompareNaviPath) && isCompared(targetCompareNaviPath)) {
            CodeCCUtils.INSTANCE.infoLog(log, "complete compare ics.");
            return resultMap;
        }

        // An empty map means no usable local result exists, so a new library-level comparison task
        // is queued.
        if (MapUtils.isEmpty(resultMap)) {
            // 此处需要做比较
            CodeCCUtils.INSTANCE.infoLog(log, "start compare ics init.");
            LibCompareParamDto libCompareParamDto = new LibCompareParamDto();
            libCompareParamDto.setDocId(docId);
            libCompareParamDto.setTargetDocId(targetDocId);
            libCompareParamDto.setCompareType(LibCompareConstants.ICS_COMPARE_TYPE_LIB);
            libCompareParamDto.setDocPath(sourceIcsInfo.getPath());
            libCompareParamDto.setTargetDocPath(targetIcsInfo.getPath());
            // The key is docId@targetDocId, the same order that checkInCacheMap looks for in its
            // first step.
            String key = createMapKey(libCompareParamDto.getDocId(),
                    libCompareParamDto.getTargetDocId());
            initTask(libCompareParamDto, key);
            resultMap.put(LibCompareConstants.RESULT_MAP_STATUS, LibCompareStatusConstants.LIB_COMPARE_INIT);
        } else {
            // Local data exists but the status files are not yet both successful. The success
            // status from getLocalDataMap is overwritten while the left and right data are kept.
            resultMap.put(LibCompareConstants.RESULT_MAP_STATUS, LibCompareStatusConstants.LIB_NOW_COMPARING);
        }
        return resultMap;
    }

    /**
     * Looks only at the first load record. A failed navi status counts as loaded as well, so
     * comparison is not blocked forever after a failed load.
     */
    private boolean isLoaded(String docId) {
        List<LibLoadProcessDto> targetLibLoadInfos = LibLoadProcessServiceHandler.getInstance()
                .getProcessDoByDocId(docId, "ICS");
        return CollectionUtils.isNotEmpty(targetLibLoadInfos) &&
                StringUtils.equalsAny(targetLibLoadInfos.get(0).getNaviStatus(),
                        NaviCommonConstants.NAVI_PID_STATUS_SUCCESS, NaviCommonConstants.NAVI_PID_STATUS_FAILED);
    }

    /**
     * A missing or unparsable file counts as not compared, and the path is logged.
     */
    private boolean isCompared(String naviPath) {
        Document document = XmlDom4jUtils.getDocument(naviPath);
        // 如果navi异常，结束比较
        if (Objects.isNull(document)) {
            CodeCCUtils.INSTANCE.errorLog(log,
                    "IsCompared, navi is not exist. naviPath: {0}.",
                    new Object[] {naviPath});
            return false;
        }
        // Compared case-insensitively against the root element's status attribute.
        return StringUtils.equalsIgnoreCase(
                document.getRootElement().attributeValue("status"),
                LibCompareStatusConstants.LIB_COMPARE_SUCCESS);
    }

    /**
     * Flow for an HDX pair: reuse local results, then cached task state, and only then start a new
     * task.
     */
    @Override
    public Map<String, String> getTwoNavi(String docId, String targetDocId) {
        // HDX reads only the first level of each compare file, unlike ICS which reads every node.
        Map<String, String> resultMap = getLocalDataMap(docId, targetDocId,
                "HDX");
        if (MapUtils.isNotEmpty(resultMap)) {
            return resultMap;
        }

        // checkInCacheMap returns an empty map only when compareMap has no entries left after
        // pruning. A new HDX task therefore starts only when no other comparison is being tracked;
        // otherwise the caller gets success, comparing or the other-comparing status.
        resultMap = checkInCacheMap(docId, targetDocId);
        if (MapUtils.isNotEmpty(resultMap)) {
            return resultMap;
        }

        // Ids without the HDX prefix get the empty map back, with no status.
        if (!StringUtils.startsWith(docId, "HDX")) {
            return resultMap;
        }

        // Returns null when either HDX content record is missing, and that becomes the
        // doc-not-exist status.
        LibCompareParamDto libCompareParamDto = getLibCompareParamDto(docId,
                targetDocId);
        if (libCompareParamDto == null) {
            return Collections.singletonMap(LibCompareConstants.RESULT_MAP_STATUS,
                    LibCompareStatusConstants.DOC_NOT_EXIST_ERROR);
        }

        // Uses docId@targetDocId as the key, the same as the ICS path, so both kinds share
        // compareMap.
        String key = createMapKey(libCompareParamDto.getDocId(), libCompareParamDto.getTargetDocId());
        initTask(libCompareParamDto, key);
        return Collections.singletonMap(LibCompareConstants.RESULT_MAP_STATUS,
                LibCompareStatusConstants.LIB_COMPARE_INIT);
    }

    /**
     * 若已有比较信息，直接返回；若没有，开始比较，然后返回状态
     */
    @Override
    public Map<String, String> getComparePidMappers(LibCompareIcsParamDto libCompareParamDto) {
        // The pid variant keys tasks by id and position together, because one document pair can
        // have many pid comparisons.
        String sourceDocId = libCompareParamDto.getDocId();
        String sourcePosition = libCompareParamDto.getPosition();
        String targetDocId = libCompareParamDto.getTargetDocId();
        String targetPosition = libCompareParamDto.getTargetPosition();
        // Finished pid results are served straight from disk when both side files exist.
        Map<String, String> resultMap = getLocalPidDataMap(sourceDocId, sourcePosition, targetDocId, targetPosition);
        if (MapUtils.isNotEmpty(resultMap)) {
            return resultMap;
        }

        // 判断任务是否存在
        String key = createMapKey(sourceDocId + sourcePosition, targetDocId + targetPosition);
        // Key is docId+position@targetDocId+targetPosition, for example "D1"+"p1" and "D2"+"p2"
        // give "D1p1@D2p2".
        Future<Boolean> hisFuture = singleTaskCompareMap.get(key);
        if (ObjectUtils.isNotEmpty(hisFuture)) {
            // A task that is still running is reported as comparing and is not started again.
            if (!hisFuture.isDone()) {
                resultMap = new HashMap<>();
                resultMap.put(LibCompareConstants.RESULT_MAP_STATUS, LibCompareStatusConstants.LIB_NOW_COMPARING);
                return resultMap;
            }
            // The finished future is dropped and the disk is read again. The result can be an
            // empty map if the task left no files.
            singleTaskCompareMap.remove(key);
            return getLocalPidDataMap(sourceDocId, sourcePosition, targetDocId, targetPosition);
        }

        // Null when either ICS content record is missing.
        LibCompareParamDto icsPidCompareParam = getIcsPidCompareParam(libCompareParamDto);
        if (icsPidCompareParam == null) {
            return Collections.singletonMap(LibCompareConstants.RESULT_MAP_STATUS,
                    LibCompareStatusConstants.DOC_NOT_EXIST_ERROR);
        }

        // ics pid比较任务只保留最新的一个
        Iterator<Map.Entry<String, Future<Boolean>>> iterator = singleTaskCompareMap.entrySet().iterator();
        // Only the newest pid task is kept. Each older key is posted on the bus before its entry
        // is removed, so registered tasks can react to their own key.
        while (iterator.hasNext()) {
            eventBus.post(iterator.next().getKey());
            iterator.remove();
        }

        // The same pool runs the navi task and library tasks, so a pid task may wait behind them.
        LibCompareTask libCompareTask = new LibCompareTask(icsLiteStorageAdapter.getJavaHomePath(),
                eventBus,
                icsPidCompareParam);
        // Registration comes before submit so the task can see bus posts from its first moment.
        eventBus.register(libCompareTask);
        Future<Boolean> compareFuture = compareNaviExecutor.submit(libCompareTask);
        // Stored under the position-aware key so the next poll for this pair finds it.
        singleTaskCompareMap.put(key, compareFuture);
        return Collections.singletonMap(LibCompareConstants.RESULT_MAP_STATUS,
                LibCompareStatusConstants.LIB_COMPARE_INIT);
    }

    /**
     * 获取ics比较参数
     */
    private LibCompareParamDto getIcsPidCompareParam(LibCompareIcsParamDto libCompareParamDto) {
        // Builds the pid task parameters. Positions and doc paths come from the request, and navi
        // paths come from each side's pid.
        String docId = libCompareParamDto.getDocId();
        String targetDocId = libCompareParamDto.getTargetDocId();
        LibCompareParamDto compareParamDto = new LibCompareParamDto().setDocId(docId).setTargetDocId(targetDocId);
        IcsContentDo icsContentDo = IcsContentPoolServiceHandler.getInstance().get(docId);
        IcsContentDo targetIcsContentDo = IcsContentPoolServiceHandler.getInstance().get(targetDocId);

        // A null return tells the caller to answer with the doc-not-exist status.
        if (Objects.isNull(icsContentDo) || Objects.isNull(targetIcsContentDo)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Get ics content do by doc id has error, check docId {0} {1}",
                    new Object[] {docId, targetDocId});
            return null;
        }
        compareParamDto.setPosition(libCompareParamDto.getPosition());
        compareParamDto.setDocPath(icsContentDo.getPath());
        // The pid navi paths are chosen per side: docId with pid, and targetDocId with targetPid.
        compareParamDto.setNaviPath(LibCompareNaviDaoHandler.getPidNaviPath(docId, libCompareParamDto.getPid()));
        compareParamDto.setTargetPosition(libCompareParamDto.getTargetPosition());
        compareParamDto.setTargetDocPath(targetIcsContentDo.getPath());
        compareParamDto.setTargetNaviPath(LibCompareNaviDaoHandler.getPidNaviPath(targetDocId,
                libCompareParamDto.getTargetPid()));
        compareParamDto.setResType(LibCompareConstants.RES_TYPE_ICS);
        compareParamDto.setCompareType(LibCompareConstants.ICS_COMPARE_TYPE_PID);
        return compareParamDto;
    }

    /**
     * 获取当前hdx或ics页面中已经比较完成的数据
     */
    private Map<String, String> getLocalDataMap(String sourceDocId, String targetDocId, String resType) {
        // Both compare files live under one pair-specific prefix, named after each doc id plus
        // ".xml" by getCompareNaviPath.
        String prefix = LibCompareUtils.getComparePrefix(COMPARE_PREFIX, sourceDocId,
                targetDocId);
        String sourceCompareNaviPath = getCompareNaviPath(prefix, sourceDocId);
        String targetCompareNaviPath = getCompareNaviPath(prefix, targetDocId);
        Map<String, String> resultMap = new HashMap<>();
        // Both files must exist; if either is missing the result is an empty map, which callers
        // treat as not yet compared.
        if (!FileUtils.getFile(targetCompareNaviPath).exists() ||
                !FileUtils.getFile(sourceCompareNaviPath).exists()) {
            return resultMap;
        }
        // 只要有 1 个文件内容为空则不返回数据
        String strategy = StringUtils.equalsIgnoreCase(resType, LibCompareConstants.RES_TYPE_ICS) ?
                LibCompareConstants.STRATEGY_ALL_NODE : LibCompareConstants.STRATEGY_FIRST_LEVEL;

        // The empty position asks the DAO for data from the tree root, using the strategy chosen
        // above.
        String sourceStr = LibCompareNaviDaoHandler.getNaviStr(strategy, "",
                sourceCompareNaviPath);
        String targetStr = LibCompareNaviDaoHandler.getNaviStr(strategy, "",
                targetCompareNaviPath);

        // A blank string on either side returns the empty map, even when both files exist.
        if (StringUtils.isAnyBlank(sourceStr, targetStr)) {
            return resultMap;
        }
        resultMap.put(LibCompareConstants.RESULT_LEFT, sourceStr);
        resultMap.put(LibCompareConstants.RESULT_RIGHT, targetStr);
        resultMap.put(LibCompareConstants.RESULT_MAP_STATUS, LibCompareStatusConstants.LIB_COMPARE_SUCCESS);
        return resultMap;
    }

    /**
     * Reads finished pid comparison results. It needs both per-position files and reads only their
     * first level.
     */
    private Map<String, String> getLocalPidDataMap(String sourceDocId, String sourcePosition, String targetDocId, String targetPosition) {
        // 生成存放路径
        LibCompareParamDto libCompareParamDto = new LibCompareParamDto();
        libCompareParamDto.setDocId(sourceDocId);
        libCompareParamDto.setTargetDocId(targetDocId);
        libCompareParamDto.setPosition(sourcePosition);
        libCompareParamDto.setTargetPosition(targetPosition);
        libCompareParamDto.setResType(LibCompareConstants.RES_TYPE_ICS);
        // The same parameter object is passed for both sides; the swapped id and position
        // arguments choose the target side's path.
        String sourcePidNaviSavePath = LibCompareUtils.getCompareProcessSavePath(sourceDocId,
                targetDocId, sourcePosition, libCompareParamDto);
        String targetPidNaviSavePath = LibCompareUtils.getCompareProcessSavePath(targetDocId,
                sourceDocId, targetPosition, libCompareParamDto);

        Map<String, String> resultMap = new HashMap<>();
        // Only existence is checked here, so blank navi strings still return the success status.
        if (!FileUtils.getFile(targetPidNaviSavePath).exists() ||
                !FileUtils.getFile(sourcePidNaviSavePath).exists()) {
            return resultMap;
        }
        // First-level data only; deeper levels are fetched later through getIcsNavi with a topic
        // position.
        resultMap.put(LibCompareConstants.RESULT_LEFT, LibCompareNaviDaoHandler
                .getNaviStr(LibCompareConstants.STRATEGY_FIRST_LEVEL, "", sourcePidNaviSavePath));
        resultMap.put(LibCompareConstants.RESULT_RIGHT, LibCompareNaviDaoHandler
                .getNaviStr(LibCompareConstants.STRATEGY_FIRST_LEVEL, "", targetPidNaviSavePath));
        resultMap.put(LibCompareConstants.RESULT_MAP_STATUS, LibCompareStatusConstants.LIB_COMPARE_SUCCESS);
        return resultMap;
    }

    /**
     * For example, prefix "/p/" and id "D1" give "/p/D1.xml".
     */
    private String getCompareNaviPath(String prefix, String docId) {
        return prefix + docId + ".xml";
    }

    /**
     * currentDocId is not used; the compare file is chosen by docId and targetDocId, and position
     * selects the subtree.
     */
    @Override
    public Map<String, String> getNavi(String currentDocId, String position,
                                       String docId, String targetDocId) {
        // The (docId, targetDocId) order picks which side's compare file is read.
        String compareNaviPath = LibCompareUtils.getLibNaviPath(docId, targetDocId);
        return getNaviByPosition(compareNaviPath, position);
    }

    /**
     * Serves one subtree of a pid comparison. When the pid compare file is not yet on disk, it is
     * first built from the document's pid navi.
     */
    @Override
    public Map<String, String> getIcsNavi(LibCompareIcsParamDto libCompareParamDto) {
        // Built with an empty target id. This is the path checked for existence and read at the
        // end.
        String compareNaviPath = LibCompareUtils.getCompareProcessSavePath(libCompareParamDto.getDocId(),
                "", libCompareParamDto.getPosition(), libCompareParamDto);
        // The document is derived and written to disk only once; later calls just read it.
        if (!FileUtils.getFile(compareNaviPath).exists()) {
            String compareProcessSavePath = LibCompareUtils.getCompareProcessSavePath(libCompareParamDto.getDocId(),
                    libCompareParamDto.getTargetDocId(), libCompareParamDto.getPosition(), libCompareParamDto);
            // The source of the compare file is the plain pid navi of this doc's pid. When it is
            // absent or cannot be parsed, the result is an empty map with no status.
            String pidPath = LibCompareNaviDaoHandler
                    .getPidNaviPath(libCompareParamDto.getDocId(), libCompareParamDto.getPid());
            if (!FileUtils.getFile(pidPath).exists()) {
                CodeCCUtils.INSTANCE.warnLog(log, "Target pid not exist. pidPath: {0}.", new Object[]{pidPath});
                return new HashMap<>();
            }
            Document document = XmlDom4jUtils.getDocument(pidPath);
            if (ObjectUtils.isEmpty(document)) {
                CodeCCUtils.INSTANCE.warnLog(log, "Pid parse fail. pidPath: {0}.", new Object[]{pidPath});
                return new HashMap<>();
            }

            // Rewrites the position data in the parsed pid tree for this source and target pair
            // before saving it.
            LibCompareNaviDaoHandler.updatePositionOfPidMapper(
                    document.getRootElement(), libCompareParamDto.getDocId(),
                    libCompareParamDto.getTargetDocId(), libCompareParamDto.getPosition(),
                    libCompareParamDto.getTargetPosition());
            // Saved to the path that includes the target doc id.
            XmlDom4jUtils.writeXml(document, compareProcessSavePath);
        }

        // Uses topicPosition, not position, to pick the subtree, so a blank topic position returns
        // the first level.
        return getNaviByPosition(compareNaviPath, libCompareParamDto.getTopicPosition());
    }

    /**
     * 根据position返回数据
     *
     * @param compareNaviPath 目标文件
     * @param position        节点位置，为空时返回第一级数据
     * @return 返回状态码+树节点串
     */
    private Map<String, String> getNaviByPosition(String compareNaviPath, String position) {
        // A missing file gives a map holding only a fixed status code, with no data entry.
        if (!FileUtils.getFile(compareNaviPath).exists()) {
            return Collections.singletonMap(LibCompareConstants.RESULT_MAP_STATUS, "20003");
        }

        Map<String, String> resultMap = new HashMap<>();
        // A blank position reads the first level; any other value reads that node's children.
        String strategy = StringUtils.isBlank(position) ? LibCompareConstants.STRATEGY_FIRST_LEVEL :
                LibCompareConstants.STRATEGY_CHILD_NODE;
        resultMap.put(LibCompareConstants.RESULT_DATA_LIST, LibCompareNaviDaoHandler
                .getNaviStr(strategy, position, compareNaviPath));
        resultMap.put(LibCompareConstants.RESULT_MAP_STATUS, LibCompareStatusConstants.LIB_COMPARE_SUCCESS);
        return resultMap;
    }

    /**
     * Only the doc id, doc path and navi path are set; the background navi task does the work
     * asynchronously.
     */
    @Override
    public void addTaskToSet(String docId, String docPath, String naviXmlPath) {
        LibCompareParamDto libCompareParamDto = new LibCompareParamDto();
        libCompareParamDto.setDocId(docId);
        libCompareParamDto.setDocPath(docPath);
        libCompareParamDto.setNaviPath(naviXmlPath);
        compareNaviTask.addTaskToSet(libCompareParamDto);
    }

    /**
     * Cancels and cleans up everything tied to one doc id, on both the source and the target side.
     */
    @Override
    public void removeTask(String docId) {
        // Posts a "libCompare:"-prefixed key so that registered tasks can recognise it.
        eventBus.post("libCompare:"+docId);
        // Substring match: a key is dropped when either id contains docId, so an id like "D1" also
        // matches "D10@X".
        compareMap.keySet().removeIf(key -> StringUtils.contains(key, docId));
        // Every sub-folder of the compare root whose name contains docId, ignoring case, is
        // deleted.
        File dir = FileUtils.getFile(COMPARE_PREFIX);
        if (dir.exists() && dir.isDirectory()) {
            // listFiles can return null on an I/O error, and that case ends the method quietly.
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (file.isDirectory() && StringUtils.containsIgnoreCase(file.getName(), docId)) {
                    String filePath = "";
                    try {
                        // The canonical path is taken first so that a failed delete logs the real
                        // path; it stays empty if this call itself throws.
                        filePath = file.getCanonicalPath();
                        FileUtils.deleteDirectory(file);
                    } catch (IOException e) {
                        CodeCCUtils.INSTANCE.errorLog(log, "Dir delete has error or path error! {0}",
                                new Object[]{filePath});
                    }
                }
            }
        }
    }

    /**
     * Delegates straight to the DAO; getFirstLevelNavi calls the same method only when the navi
     * file is missing.
     */
    @Override
    public void createIcsNavi(String docId) {
        LibCompareNaviDaoHandler.createIcsNavi(docId);
    }

    /**
     * 获取当前ics的比较状态
     */
    @Override
    public Map<String, Object> getIcsCompareStatus(String docId, String targetDocId) {
        // Called for its pruning of compareMap; the status below comes only from the files on
        // disk.
        checkInCacheMap(docId, targetDocId);
        Map<String, Object> result = new HashMap<>();
        String compareStatus = LibCompareStatusConstants.LIB_NOW_COMPARING;
        // Success requires the status attribute on both directional compare files; anything else,
        // including a missing file, reports comparing.
        if (isCompared(LibCompareUtils.getLibNaviPath(docId, targetDocId))
                && isCompared(LibCompareUtils.getLibNaviPath(targetDocId, docId))) {
            compareStatus = LibCompareStatusConstants.LIB_COMPARE_SUCCESS;
        }
        result.put(LibCompareConstants.RESULT_MAP_STATUS, compareStatus);
        // Each doc id maps to the positions of its finished topics, so callers can mark finished
        // pages while the comparison is still running.
        result.put(docId, getPidInfoByStatus(docId, targetDocId));
        result.put(targetDocId, getPidInfoByStatus(targetDocId, docId));
        return result;
    }

    /**
     * 从navi.xml中获取比较状态。
     */
    private Map<String, Map<String, String>> getPidInfoByStatus(String docId, String targetDocId) {
        // An unreadable compare file gives an empty map for that side instead of failing the whole
        // status call.
        String compareNaviPath = LibCompareUtils.getLibNaviPath(docId, targetDocId);
        Document document = XmlDom4jUtils.getDocument(compareNaviPath);
        if (Objects.isNull(document)) {
            CodeCCUtils.INSTANCE.warnLog(log, "updateIcsCompareInfo, document is null. naviPath：{0}",
                    new Object[] {compareNaviPath});
            return new HashMap<>();
        }
        // Selects only topics whose status attribute equals the finished constant.
        Map<String, String> conditions = new HashMap<>();
        conditions.put("status", LibCompareStatusConstants.PID_COMPARE_STATUS_FINISH);
        List<Node> nodes = LibCompareUtils.selectNodesFromDom(document.getRootElement(),
                "//topic", conditions);
        Map<String, Map<String, String>> pidMap = new HashMap<>();
        nodes.forEach(node -> {
            Element element = (Element)node;
            Map<String, String> nodeMap = new HashMap<>();
            nodeMap.put("diffSurface", element.attributeValue("diffSurface"));
            nodeMap.put("diffNums", element.attributeValue("diffNums"));
            // Keyed by position, so a later topic with the same position overwrites an earlier
            // one.
            pidMap.put(element.attributeValue("position"), nodeMap);
        });
        return pidMap;
    }

    /**
     * 获取两个文档比较后的pid
     */
    @Override
    public Map<String, Object> getIcsPids(String docId, String targetDocId) {
        // One list per side, read from that side's directional compare file.
        Map<String, Object> pidMap = new HashMap<>();
        pidMap.put(docId, getPidsFromDocNav(docId, targetDocId));
        pidMap.put(targetDocId, getPidsFromDocNav(targetDocId, docId));
        return pidMap;
    }

    /**
     * Reads each side's attachment difference map from the node at the given position in its pid
     * compare file.
     */
    @Override
    public Map<String, Object> getAttachmentDiffMap(LibCompareParamDto libCompareParamDto,
                                                    String nodePosition, String targetNodePosition) {
        // The left side uses docId and position; the right side uses targetDocId and
        // targetPosition. Both share the same parameter object for the path parts.
        Map<String, String> lDiffMap = parseXmlDiffMap(libCompareParamDto.getDocId(), libCompareParamDto.getPosition(),
                libCompareParamDto, nodePosition);
        Map<String, String> rDiffMap = parseXmlDiffMap(libCompareParamDto.getTargetDocId(),
                libCompareParamDto.getTargetPosition(), libCompareParamDto, targetNodePosition);
        // Anonymous HashMap subclass with an instance initialiser, used to fill the two entries
        // inline.
        return new HashMap<String, Object>() {
            {
                put("lDiffMap", lDiffMap);
                put("rDiffMap", rDiffMap);
            }
        };
    }

    /**
     * Returns an empty map when the file cannot be parsed, when no node matches, or when the
     * attribute is missing or blank.
     */
    private static Map<String, String> parseXmlDiffMap(String docId,
        String position, LibCompareParamDto libCompareParamDto, String nodePosition) {
        // 构造 libNaviPath 文件路径
        String libNaviPath = LibCompareUtils.getIcsPidXmlPath(docId, position, libCompareParamDto);

        // 使用当前 naviPath 获取 Document
        Document document = XmlDom4jUtils.getDocument(libNaviPath);
        if (Objects.isNull(document)) {
            CodeCCUtils.INSTANCE.errorLog(log,
                "getDocument is null, naviPath is {0}", new Object[] {libNaviPath});
            return Collections.emptyMap();
        }

        // 获取目标元素
        Element rootElement = document.getRootElement();
        // Depth-first search by position through the whole tree, starting from the root's
        // children.
        Element aimElement = findElementByPosition(rootElement, nodePosition);
        if (aimElement == null) {
            return Collections.emptyMap();
        }

        // 提取 attachmentDiffMap
        String mapString = aimElement.attributeValue("attachmentDiffMap");
        // The attribute holds the map in the text form that parseStringToMap accepts.
        return parseStringToMap(mapString);
    }

    /**
     * 根据nodePosition匹配目标元素
     */
    private static Element findElementByPosition(Element originRootElement, String position) {
        // A null root or position finds nothing.
        if (originRootElement == null || position == null) {
            return null;
        }

        // 遍历当前节点的所有子节点
        List<Element> originElements = originRootElement.elements();
        // Children are scanned in document order, and the first exact match wins.
        for (Element element : originElements) {
            String currentPos = element.attributeValue("position");

            // 检查当前节点或后代节点是否匹配
            if (StringUtils.equals(position, currentPos)) {
                // An exact position match returns at once, at whatever depth.
                return element;
            } else if (currentPos != null && position.startsWith(currentPos)) {
                // 如果 nodePosition 以当前 currentPos 开头，递归查找
                if (element.hasContent()) {
                    // Descends into any child whose position is a string prefix of the target. For
                    // a target "101", children "1" and "10" both qualify, and a subtree that does
                    // not contain it returns null so the loop continues.
                    Element matchedElement = findElementByPosition(element, position);
                    if (matchedElement != null) {
                        return matchedElement;
                    }
                }
            }
        }

        // 如果未找到匹配节点，返回 null
        return null;
    }

    /**
     * Parses text such as "{a=1, b=2}" into a map; null or blank input gives an empty map.
     */
    private static Map<String, String> parseStringToMap(String mapString) {
        Map<String, String> map = new HashMap<>();

        // 如果字符串为null或者空，直接返回空的 Map
        if (mapString == null || mapString.trim().isEmpty()) {
            return map;
        }

        // 拆分字符串
        String content = mapString.trim();

        // 检查字符串是否以大括号开头和结尾，并去除它们
        if (content.startsWith("{") && content.endsWith("}")) {
            // Braces are removed only when both are present: "{a=1, b=2}" becomes "a=1, b=2".
            content = content.substring(1, content.length() - 1).trim();
        }

        // 分割键值对
        StringTokenizer tokenizer = new StringTokenizer(content, ",");
        // Splits on commas, so "a=1, b=2" gives "a=1" and "b=2", both trimmed. A value that itself
        // contains a comma is split apart.
        while (tokenizer.hasMoreTokens()) {
            String entry = tokenizer.nextToken().trim();

            // 找到 "=" 的位置
            int eqIndex = entry.indexOf('=');
            // Requires an '=' after at least one character. "=x" and "x" are skipped, and "a=b=c"
            // gives key "a" with value "b=c".
            if (eqIndex > 0) {
                // 提取键和值
                String key = entry.substring(0, eqIndex).trim();
                String value = entry.substring(eqIndex + 1).trim();
                // A repeated key keeps the last value.
                map.put(key, value);
            }
        }

        return map;
    }

    /**
     * 从比较后的navi文件中读取pid。
     * @param docId hdx书id或ics集合id
     * @return 存放pid信息的list
     */
    private List<LibCompareDto> getPidsFromDocNav(String docId, String targetDocId) {
        // Reads one direction's compare file; getIcsPids calls it once per side with the ids
        // swapped.
        String libNaviPath = LibCompareUtils.getLibNaviPath(docId, targetDocId);
        Document document = XmlDom4jUtils.getDocument(libNaviPath);
        if (Objects.isNull(document)) {
            CodeCCUtils.INSTANCE.errorLog(log,
                    "getDocument is null, naviPath is {0}",
                    new Object[] {libNaviPath});
            return Collections.emptyList();
        }
        Map<String, String> conditions = new HashMap<>();
        // Only topic nodes whose type attribute is pid are turned into DTOs.
        conditions.put("type", "pid");
        List<Node> nodes = LibCompareUtils.selectNodesFromDom(document.getRootElement(),
                "//topic", conditions);

        List<LibCompareDto> libCompareDtos = new ArrayList<>();
        nodes.forEach(node -> {
            Element element = (Element) node;
            LibCompareDto libCompareDto = new LibCompareDto();
            libCompareDto.setId(element.attributeValue("id"));
            // The pid path is HTML-encoded because it is shown as text; the other attributes are
            // copied unchanged.
            libCompareDto.setTxt(HWEncoder.encodeForHTML(element.attributeValue("pidPath")));
            libCompareDto.setTopicDocId(element.attributeValue("docId"));
            libCompareDto.setTargetTopicDocId(element.attributeValue("targetTopicDocId"));
            libCompareDto.setPosition(element.attributeValue("position"));
            libCompareDto.setTargetPosition(element.attributeValue("targetPosition"));
            libCompareDtos.add(libCompareDto);
        });
        return libCompareDtos;
    }

    /**
     * 新建比较任务
     */
    private void initTask(LibCompareParamDto libCompareParamDto, String key) {
        // Shared by both the ICS and HDX entry points; the caller chooses the key.
        LibCompareTask libCompareTask = new LibCompareTask(icsLiteStorageAdapter.getJavaHomePath(), eventBus,
                libCompareParamDto);
        // Registered before submit so the task can receive cancel posts, such as the one from
        // removeTask, while it runs.
        eventBus.register(libCompareTask);
        Future<Boolean> compareFuture = compareNaviExecutor.submit(libCompareTask);
        // Several futures can pile up under one key. The copy-on-write list lets checkInCacheMap
        // run removeIf while other threads add to it.
        List<Future<Boolean>> taskList = compareMap.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>());
        taskList.add(compareFuture);
    }

    /**
     * 返回查询状态
     */
    private Map<String, String> checkInCacheMap(String docId, String targetDocId) {
        // Empty result means no tracked task; callers read that as free to start a new one.
        Map<String, String> resultMap = new HashMap<>();
        // With no tracked task at all, the pruning steps are skipped.
        if (MapUtils.isEmpty(compareMap)) {
            return resultMap;
        }
        String mapKey = createMapKey(docId, targetDocId);
        // 1. 如果有已完成的状态直接返回
        Iterator<Map.Entry<String, List<Future<Boolean>>>> compareMapIterator = compareMap.entrySet().iterator();
        // Prunes every entry, not just this pair's. It stops early when this pair's entry empties,
        // which leaves later entries for the next call.
        while (compareMapIterator.hasNext()) {
            Map.Entry<String, List<Future<Boolean>>> task = compareMapIterator.next();
            List<Future<Boolean>> futureList = task.getValue();
            // Done futures, including cancelled or failed ones, are dropped without reading their
            // results.
            futureList.removeIf(Future::isDone);
            if (CollectionUtils.isEmpty(futureList)) {
                // 任务已经全部结束，将移除任务
                compareMapIterator.remove();
                // Success is reported only in the call that empties this pair's entry, and only
                // for the docId@targetDocId order. Later calls find no entry and fall through.
                if (StringUtils.equalsIgnoreCase(task.getKey(), mapKey)) {
                    resultMap.put(LibCompareConstants.RESULT_MAP_STATUS, LibCompareStatusConstants.LIB_COMPARE_SUCCESS);
                    return resultMap;
                }
            }
        }

        // All tracked tasks finished and none belonged to this pair, so the caller is free to
        // start.
        if (MapUtils.isEmpty(compareMap)) {
            return resultMap;
        }

        // 2. 如果有正在进行中的状态直接返回
        String key = getContainsKey(docId, targetDocId);
        // getContainsKey checks both id orders, so a task started as B@A also shows as comparing
        // for A and B.
        if (compareMap.containsKey(key)) {
            resultMap.put(LibCompareConstants.RESULT_MAP_STATUS, LibCompareStatusConstants.LIB_NOW_COMPARING);
            return resultMap;
        }

        // 3. 其他情况 返回无状态
        resultMap.put(LibCompareConstants.RESULT_MAP_STATUS, LibCompareStatusConstants.OTHER_LIB_COMPARING);
        // Other pairs are still running, so the caller is told that a different comparison is
        // busy.
        return resultMap;
    }

    /**
     * Returns whichever order of the two ids is present as a key, trying docId first.
     */
    private String getContainsKey(String docId, String targetDocId) {
        String mapKey = createMapKey(docId, targetDocId);
        if (compareMap.containsKey(mapKey)) {
            return mapKey;
        }
        // Reversed order, for a task that was started with the ids swapped.
        mapKey = createMapKey(targetDocId, docId);
        if (compareMap.containsKey(mapKey)) {
            return mapKey;
        }
        // Returned when neither order is tracked.
        return "";
    }

    /**
     * Plain concatenation, so ids that themselves contain "@" can produce the same key for
     * different pairs.
     */
    private String createMapKey(String docId, String targetDocId) {
        return docId + KEY_SEPARATOR + targetDocId;
    }

    /**
     * Null when either HDX content record is missing; getTwoNavi maps that to the doc-not-exist
     * status.
     */
    @Nullable
    private LibCompareParamDto getLibCompareParamDto(String docId, String targetDocId) {
        LibCompareParamDto libCompareParamDto = new LibCompareParamDto()
                    .setDocId(docId).setTargetDocId(targetDocId);
        // HDX content comes from its own pool, separate from the ICS pool used elsewhere.
        HdxContentDo sourceContentDo = HdxContentPoolServiceHandler.getInstance().get(docId);
        HdxContentDo targetContentDo = HdxContentPoolServiceHandler.getInstance().get(targetDocId);

        if (Objects.isNull(sourceContentDo) || Objects.isNull(targetContentDo)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Get hdx content do by doc id has error, check docId {0} {1}",
                    new Object[] {docId, targetDocId});
            return null;
        }
        libCompareParamDto.setDocPath(sourceContentDo.getPath());
        libCompareParamDto.setTargetDocPath(targetContentDo.getPath());
        // HDX navi paths come from the current navi XML of each book, not from a pid navi as in
        // the ICS pid path.
        libCompareParamDto.setNaviPath(HdxNaviPathHandle.getInstance().getCurrentXmlPath(docId));
        libCompareParamDto.setTargetNaviPath(HdxNaviPathHandle.getInstance().getCurrentXmlPath(targetDocId));
        libCompareParamDto.setResType("HDX");
        return libCompareParamDto;
    }

    /**
     * Clears stored ICS comparison folders once per application version, using the config value as
     * a record of the version last processed.
     */
    public void deleteIcsCompareFile() {
        // 记录的版本与当前版本一致时无需处理
        String isFirstLoad = ConfigServiceHandler.getInstance().get("ics.fusion.package.first.load");
        String liteCurrentVersion = UpgradeBusinessHandler.getInstance().getLiteCurrentVersion();
        // Nothing to do when the recorded value equals the current version, ignoring case.
        if (StringUtils.equalsIgnoreCase(isFirstLoad, liteCurrentVersion)) {
            return;
        }
        // 如果是第一次加载，则删除所有ics比较文件
        IcsContentPoolServiceHandler instance = IcsContentPoolServiceHandler.getInstance();
        // Null entries in the returned list are skipped below.
        List<IcsContentDo> icsContentDos = instance.getAll("", "");
        for (IcsContentDo icsContentDo: icsContentDos) {
            if (ObjectUtils.isEmpty(icsContentDo)) {
                continue;
            }
            deleteIcsCompareFileByDocId(icsContentDo.getDocId());
        }

        // 删除完成后，记录当前版本
        ConfigServiceHandler.getInstance().set("ics.fusion.package.first.load", liteCurrentVersion);
    }

    /**
     * Deletes every folder under the compare root whose name contains docId. This check is
     * case-sensitive, unlike the one in removeTask.
     */
    public void deleteIcsCompareFileByDocId(String docId) {
        File file = FileUtils.getFile(COMPARE_PREFIX);
        if (!file.exists()) {
            return;
        }

        // Only directories are listed; loose files in the root are left in place.
        File[] folders = file.listFiles(File::isDirectory);
        if (ObjectUtils.isEmpty(folders)) {
            return;
        }

        // Folders are handled one at a time, so a failed delete is logged and the loop goes on to
        // the rest.
        for (File folder: folders) {
            // 如果名字中包含docId，则删除该文件夹及子文件夹与文件
            if (folder.getName().contains(docId)) {
                try {
                    FileUtils.deleteDirectory(folder);
                } catch (IOException e) {
                    CodeCCUtils.INSTANCE.errorLog(log, "Failed to delete comparison file", e);
                }
            }
        }
    }

}
