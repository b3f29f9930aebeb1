/*
 * Manages the document libraries of two kinds, ICS and HDX, through one singleton that sends each
 * request to the ICS handler, the HDX handler or a per-docId strategy, and merges their results.
 * One group of methods lists loaded libraries and builds the ICS version-relation tree: each main
 * ICS library gets copies of its related libraries as child nodes, and the related ones are
 * dropped from the top level. Another group tracks one batch of user-selected library files in the
 * volatile libFileLoadRespDto field. handlerSelectedLibPaths creates that batch, getLibsLoadStatus
 * refreshes it from the load-process caches, and cancelLoadLibs cancels entries in it. Outgoing
 * batch data is HTML-encoded in copies, so the cached batch is never changed by encoding. Several
 * methods wait for the background init task to be idle before they act.
 */
package com.huawei.support.icslite.business.libmanage.serviceimpl;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.IcsVersionRelationGroupDo;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.service.impl.IcsVersionRelationPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.date.DateUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.dto.LibCommonDto;
import com.huawei.support.icslite.business.customsort.util.DocFilterUtils;
import com.huawei.support.icslite.business.docsort.DocSortStrategyEnum;
import com.huawei.support.icslite.business.download.util.WindowsUtils;
import com.huawei.support.icslite.business.libloadprocess.constant.LibLoadProcessConstants;
import com.huawei.support.icslite.business.libloadprocess.constant.LibLoadProcessStateCode;
import com.huawei.support.icslite.business.libloadprocess.dto.LibLoadProcessDto;
import com.huawei.support.icslite.business.libloadprocess.dto.LibManageProcessDto;
import com.huawei.support.icslite.business.libloadprocess.service.impl.LibLoadProcessServiceHandler;
import com.huawei.support.icslite.business.libloadprocess.utils.LibLoadProcessUtils;
import com.huawei.support.icslite.business.libmanage.constant.LibManageContants;
import com.huawei.support.icslite.business.libmanage.dependency.LibManageDependency;
import com.huawei.support.icslite.business.libmanage.dto.FilterParamDto;
import com.huawei.support.icslite.business.libmanage.dto.LibDeleteFailDto;
import com.huawei.support.icslite.business.libmanage.dto.LibFileLoadRespDto;
import com.huawei.support.icslite.business.libmanage.dto.LibLoadDto;
import com.huawei.support.icslite.business.libmanage.dto.LibResponseDto;
import com.huawei.support.icslite.business.libmanage.load.LibLoadHandler;
import com.huawei.support.icslite.business.libmanage.load.service.impl.HdxLibManageServiceHandler;
import com.huawei.support.icslite.business.libmanage.load.service.impl.IcsLibManageServiceHandler;
import com.huawei.support.icslite.business.libmanage.load.template.LibDoubleClickLoadHandler;
import com.huawei.support.icslite.business.libmanage.load.template.LibFilePathLoadHandler;
import com.huawei.support.icslite.business.libmanage.load.template.LibPathLoadHandler;
import com.huawei.support.icslite.business.libmanage.load.template.OldLibLoadProcessHandler;
import com.huawei.support.icslite.business.libmanage.load.template.OldLibManageHandler;
import com.huawei.support.icslite.business.libmanage.service.LibManageService;
import com.huawei.support.icslite.business.libmanage.task.LibManageInitTask;
import com.huawei.support.icslite.business.libmanage.utils.LibManageProcessUtils;
import com.huawei.support.icslite.business.preferences.serviceimpl.DocumentSettingServiceHandler;
import com.huawei.support.icslite.business.upgradelib.service.impl.UpgradeLibBusinessHandler;
import com.huawei.support.icslite.common.resources.utils.LiteCommonUtils;
import com.huawei.support.icslite.common.utils.LibMsgShowUtils;
import com.huawei.support.icslite.customsort.dto.CustomSortDo;
import com.huawei.support.icslite.customsort.service.impl.CustomSortServiceHandler;
import com.huawei.wsf.core.HWEncoder;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.BeanUtils;

/**
 * 用于文档管理
 */
public class LibManageServiceHandler implements LibManageService, LibManageContants {
    /**
     * Shared logger; every log call goes through CodeCCUtils with this logger.
     */
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(LibManageServiceHandler.class);
    /**
     * Polling interval in milliseconds that libManageTaskRunningWait sleeps between checks of the
     * init task.
     */
    private static final long LIB_MANAGE_STATE_PERIOD = 1000L;

    /**
     * DocIds of main ICS libraries that lack at least one related library. It is static and
     * synchronized, and each builderIcsVersionRelation run clears and refills it, so it only
     * reflects the most recent rebuild.
     */
    private static final Set<String> ICS_RELATION_LIB_MISSED_DOC_ID_CACHES = Collections.synchronizedSet(new HashSet<>());

    /**
     * Joins projectId, version and language into one relation key; for example "P1", "V2" and "en"
     * become "P1@#V2@#en".
     */
    private static final String ICS_RELATION_LIB_CONFIG_SEPARATOR = "@#";

    /**
     * The one current batch of selected library files. Each handlerSelectedLibPaths call replaces
     * it, and it stays null until the first call, which getLibsLoadStatus checks for.
     */
    private volatile LibFileLoadRespDto libFileLoadRespDto;

    /**
     * Private so that the holder below makes the only instance.
     */
    private LibManageServiceHandler() {

    }

    /**
     * Holder idiom: the JVM builds INSTANCE only when the holder class is first loaded, which
     * makes creation lazy and done exactly once.
     */
    private static class LibManageServiceHandlerHolder {
        private static final LibManageServiceHandler INSTANCE = new LibManageServiceHandler();
    }

    /**
     * getInstance
     *
     * @return 返回LibManageService的信息
     */
    public static LibManageServiceHandler getInstance() {
        // Loading the holder class here triggers creation of the single instance on first use.
        return LibManageServiceHandlerHolder.INSTANCE;
    }

    /**
     * 调用Hdx和Ics的创建表方法
     */
    @Override
    public void createTb() {
        // Creates the ICS tables first, then the HDX tables; neither call depends on the other's
        // result.
        IcsManageServiceHandler.getInstance().createTb();
        HdxManageServiceHandler.getInstance().createTb();
    }

    /**
     * Order matters: the loader templates are wired and both pools are initialised before the
     * background init task starts, so the task finds ready services when it scans.
     */
    @Override
    public void init() {
        // Logged once for each init call, which helps match startup with the later scan.
        CodeCCUtils.INSTANCE.infoLog(LOG, "LibManageServiceHandler init.");
        initLibLoadTemplate();
        HdxManageServiceHandler.getInstance().initPool();
        IcsManageServiceHandler.getInstance().initPool();
        LibManageInitTask.getInstance().start();
    }

    @Override
    public void reInit() {
        // Only asks the existing init task to run again; the templates and pools are not wired
        // again.
        LibManageInitTask.getInstance().toStart();
    }

    /**
     * Returns true while libraries are still being set up. Once the scan has stopped, the result
     * is true until loaded plus failed equals the total distinct docIds. For example, with 10
     * docIds, 7 loaded and 2 failed it returns true, and with 8 loaded and 2 failed it returns
     * false.
     */
    @Override
    public boolean getInitState() {
        // 1. 文档初始化扫描中
        if (getInstance().isLibManageTaskUsing()) {
            return true;
        }
        // 2. 文档加载成功数目
        int isLoadSuccessNum = getInstance().libLoadedSize("", "",
                                                           null);

        // 3. 文档加载失败数目
        int isLoadFailNum = getLoadedLibs("", "",
                                          libResponseDto -> LibManageProcessUtils.isLoadedFail(libResponseDto.getType(), libResponseDto.getPath()))
                .size();

        // 4. 文档全量数目
        int libManageNum = getAllDocId().size();

        // 5. 判断文档是否在初始化中，当加载成功数目+加载失败数目 != 文档全量数目时，说明文档未加载完成，还处于初始化中
        return isLoadSuccessNum + isLoadFailNum != libManageNum;
    }

    /**
     * isLibManageTaskUsing
     *
     * @return boolean
     */
    @Override
    public boolean isLibManageTaskUsing() {
        // The init task's own use flag; the wait loop and getInitState both depend on it.
        return LibManageInitTask.getInstance().isUse();
    }

    @Override
    public int getLoadLibSize() {
        // Forwards to the init task, which owns the count.
        return LibManageInitTask.getInstance().getLoadLibSize();
    }

    /**
     * 调用查询docid的接口
     *
     * @return 返回String的set集合
     */
    @Override
    public Set<String> getAllDocId() {
        // Debug trace only; the result comes from the union below.
        CodeCCUtils.INSTANCE.debugLog(LOG, "GetAllDocId");
        // A HashSet, so a docId present in both ICS and HDX is counted once; getInitState and
        // libWillLoadSize depend on this deduplicated size.
        Set<String> docidSet = new HashSet<>();
        docidSet.addAll(HdxManageServiceHandler.getInstance().getAllDocId());
        docidSet.addAll(IcsManageServiceHandler.getInstance().getAllDocId());
        return docidSet;
    }

    /**
     * 获取Docid
     */
    @Override
    public Set<String> getDocIdforContent() {
        // Same union as getAllDocId, only with ICS added first; since the result is a set, the
        // order of adding has no effect on its contents.
        CodeCCUtils.INSTANCE.debugLog(LOG, "GetDocIdForContent");
        Set<String> docidSet = new HashSet<>();
        docidSet.addAll(IcsManageServiceHandler.getInstance().getAllDocId());
        docidSet.addAll(HdxManageServiceHandler.getInstance().getAllDocId());
        return docidSet;
    }

    /**
     * getIcsLiteDefaultSettingPath
     *
     * @return String类型
     */
    @Override
    public String getIcsLiteDefaultSettingPath() {
        // Delegates to the document settings service, which owns the configured default path.
        CodeCCUtils.INSTANCE.debugLog(LOG, "GetIcsLiteDefaultSettingPath");
        return DocumentSettingServiceHandler.getInstance().getIcsLiteDefaultSettingPath();
    }

    /**
     * getIcsLiteMultiPath
     *
     * @return 路径列表
     */
    @Override
    public List<String> getIcsLiteMultiPath() {
        // Debug trace only; the list comes from the settings service.
        CodeCCUtils.INSTANCE.debugLog(LOG, "GetIcsLiteMultiPath");

        return DocumentSettingServiceHandler.getInstance().getIcsLiteMultiPath();
    }

    /**
     * 获取文档管理设置界面中的多文档目录
     *
     * @return 字符串集合
     */
    @Override
    public Set<String> getLibFilesMultiPath() {
        // Delegates directly to the settings service.
        return DocumentSettingServiceHandler.getInstance().getLibFilesMultiPath();
    }

    /**
     * getAllProduct
     *
     * @param map map对象
     */
    @Override
    public void getAllProduct(Map<String, Set<String>> map) {
        // The caller's map is filled in place, first by ICS and then by HDX, so both add their
        // products into the same map.
        CodeCCUtils.INSTANCE.debugLog(LOG, "GetAllProduct");
        IcsManageServiceHandler.getInstance().getAllProduct(map);
        HdxManageServiceHandler.getInstance().getAllProduct(map);
    }

    /**
     * libLoadedSize
     *
     * @return int
     */
    @Override
    public int libLoadedSize(final String productName, final String productVer,
                             final FilterParamDto filterParamDto) {
        // Starts from getAllLib, so only loaded libraries are counted, and each of them already
        // has its load type and index progress set.
        Stream<LibResponseDto> libResponseDtoStream = getAllLib(productName, productVer).stream();
        // The long stream count is narrowed to int; the filter parameters go to DocFilterUtils
        // unchanged.
        return (int) DocFilterUtils
                .filterLib(libResponseDtoStream, filterParamDto)
                .count();
    }

    /**
     * icsRelationLibLoadedSize
     *
     * @return int
     */
    @Override
    public int icsRelationLibLoadedSize(final String productName, final String productVer,
                                        final FilterParamDto filterParamDto) {
        // Counts over the relation view, where related ICS libraries are nested under their main
        // library and are not counted at top level.
        Stream<LibResponseDto> libResponseDtoStream = getAllLibForBuilderIcsRelation(productName, productVer).stream();
        // Same filter-and-count step as libLoadedSize, but over the relation-built list.
        return (int) DocFilterUtils
                .filterLib(libResponseDtoStream, filterParamDto)
                .count();
    }

    /**
     * 获取文档待加载数目
     *
     * @param productName 产品名称
     * @param productVer  产品版本
     * @param filterParamDto 过滤信息
     * @return 待加载数目
     */
    @Override
    public int libWillLoadSize(final String productName, final String productVer,
                             final FilterParamDto filterParamDto) {
        // 1. 文档加载成功数目
        int isLoadSuccessNum = getInstance().libLoadedSize("", "",
                                                           null);

        // 2. 文档加载失败数目
        int isLoadFailNum = getLoadedLibs("", "",
                                          libResponseDto -> LibManageProcessUtils.isLoadedFail(libResponseDto.getType(), libResponseDto.getPath()))
                .size();

        // 3. 文档全量数目
        int libManageNum = getAllDocId().size();

        // 4. 计算待加载数目 = 文档全量数目 - 加载成功数目 - 加载失败数目
        return Math.max(libManageNum - isLoadSuccessNum - isLoadFailNum, 0);
    }

    /**
     * getPaginationData
     *
     * @param libDatalist 文档列表
     * @param start     start开始位置
     * @param len       从库中每次读取的长度
     * @return 返回LibResponseDto对象的list集合
     */
    @Override
    public List<LibResponseDto> getPaginationData(final List<LibResponseDto> libDatalist, final int start,
                                                  final int len) {
        // Normalises the start: a negative start becomes 0, and a start past the end also falls
        // back to 0.
        int fromIndex = start;
        // For example, start -3 with len 5 on 12 items gives fromIndex 0 and toIndex 2.
        fromIndex = Math.max(fromIndex, 0);
        // A start past the end resets to 0, so start 20 on 12 items returns the whole list,
        // because toIndex is capped at 12 below.
        fromIndex = fromIndex > libDatalist.size() ? 0 : fromIndex;

        // Math.addExact throws ArithmeticException if start plus len overflows int, instead of
        // wrapping around.
        int toIndex = Math.addExact(start, len);
        // For example, start 5 with len 10 on 12 items gives toIndex 15, which is capped to 12, so
        // the result is items 5 to 11.
        toIndex = Math.max(toIndex, 0);
        // The cap keeps subList from going past the list size.
        toIndex = Math.min(toIndex, libDatalist.size());

        // subList returns a view backed by libDatalist, not a copy, so changes through either one
        // show in the other.
        return libDatalist.subList(fromIndex, toIndex);
    }

    /**
     * 调用查询所有的文档的接口
     *
     * @param productName 产品名称
     * @param productVer  产品版本
     * @return 返回 LibResponseDto对象的list集合
     */
    @Override
    public List<LibResponseDto> getAllLib(final String productName, final String productVer) {
        // The loaded predicate also sets each kept entry's load type as a side effect of
        // filtering.
        List<LibResponseDto> libDatalist = getLoadedLibs(productName, productVer,
                                                         getLibLoadedPredicate());
        // Entries are changed in place, so the caller receives the same objects the filter kept.
        for (LibResponseDto libResponseDto : libDatalist) {
            // A blank index progress is shown as "0%" so the display always has a value.
            if (StringUtils.isBlank(libResponseDto.getIndexProgress())) {
                libResponseDto.setIndexProgress("0%");
            }
            // libType mirrors type so that consumers reading either field agree.
            libResponseDto.setLibType(libResponseDto.getType());
        }

        // ICS entries come before HDX entries, following the order in getLoadedLibs.
        return libDatalist;
    }

    /**
     * 调用查询所有的文档的接口
     *
     * @param productName 产品名称
     * @param productVer  产品版本
     * @return 返回 LibResponseDto对象的list集合
     */
    @Override
    public List<LibResponseDto> getAllLibForBuilderIcsRelation(final String productName, final String productVer) {
        // Unlike getAllLib, this rebuilds the ICS relation tree, so related libraries appear only
        // as child nodes of their main library.
        List<LibResponseDto> libDatalist = getIcsRelationLoadedLibs(productName, productVer,
                getLibLoadedPredicate());

        // The same defaults as getAllLib are applied; builderIcsVersionRelation has already set
        // libType on the ICS entries.
        for (LibResponseDto libResponseDto : libDatalist) {
            if (StringUtils.isBlank(libResponseDto.getIndexProgress())) {
                libResponseDto.setIndexProgress("0%");
            }
            // Needed here for the HDX entries, which the relation builder does not touch.
            libResponseDto.setLibType(libResponseDto.getType());
        }

        // The returned list holds the ICS top-level entries followed by the HDX entries.
        return libDatalist;
    }

    /**
     * 获取文档加载的Predicate
     *
     * @return Predicate
     */
    @NotNull
    private Predicate<LibResponseDto> getLibLoadedPredicate() {
        // The predicate changes its argument: entries that pass also get their load type copied
        // from the load-process cache. Entries that fail the check are left unchanged.
        return libResponseDto -> {
            // Whether an entry counts as loaded is decided only from its type and path.
            boolean isLoaded = LibManageProcessUtils.isLoaded(libResponseDto.getType(), libResponseDto.getPath());
            if (isLoaded) {
                // Only loaded entries need a load type, so the cache lookup is skipped for the
                // others.
                setLibLoadType(libResponseDto);
            }
            return isLoaded;
        };
    }

    /**
     * Merges ICS and HDX entries for the product and version, then applies the predicate. The list
     * is newly built, but the entries are the objects the handlers returned.
     */
    private List<LibResponseDto> getLoadedLibs(final String productName, final String productVer,
                                               Predicate<? super LibResponseDto> predicate) {
        // A new list is created so that the handlers' own collections are never changed.
        List<LibResponseDto> libDatalist = new ArrayList<>();
        libDatalist.addAll(IcsManageServiceHandler.getInstance().getAll(productName, productVer));
        libDatalist.addAll(HdxManageServiceHandler.getInstance().getAll(productName, productVer));

        // The predicate is applied lazily during collect, so any side effects it has happen here.
        return libDatalist.stream().filter(predicate).collect(Collectors.toList());
    }

    /**
     * ICS entries pass the predicate and then the relation builder, while HDX entries are only
     * filtered; the result lists ICS entries first.
     */
    private List<LibResponseDto> getIcsRelationLoadedLibs(final String productName, final String productVer,
                                                          Predicate<? super LibResponseDto> predicate) {
        List<LibResponseDto> libDatalist = new ArrayList<>();
        // Filtering happens before the relation build, so libraries that are not loaded never
        // appear as main or related nodes.
        List<LibResponseDto> icsLoadedLibs = IcsManageServiceHandler.getInstance().getAll(productName, productVer)
                .stream()
                .filter(predicate)
                .collect(Collectors.toList());
        // This call also rebuilds the static missing-relation cache.
        libDatalist.addAll(builderIcsVersionRelation(icsLoadedLibs));
        // HDX libraries take no part in version relations and are appended unchanged.
        libDatalist.addAll(HdxManageServiceHandler.getInstance().getAll(productName, productVer).stream()
                .filter(predicate)
                .collect(Collectors.toList()));

        return libDatalist;
    }

    /**
     * Rebuilds the relation state for all loaded ICS libraries (null product and version) so that
     * the missing-relation cache is current; the returned list is discarded.
     */
    private void updateIcsRelationLibs() {
        // Null filters are passed through to the ICS handler's getAll.
        builderIcsVersionRelation(IcsManageServiceHandler.getInstance().getAll(null, null)
                .stream()
                .filter(getLibLoadedPredicate())
                .collect(Collectors.toList()));
    }

    /**
     * Synchronized because it clears and refills the static cache and changes the node lists of
     * shared entries. Steps: tag mains, attach relation copies, compute missing flags, prune stale
     * nodes, then hide libraries that are only related. Collectors.toMap throws
     * IllegalStateException if two entries share a docId, so docIds must be unique in the input.
     */
    private synchronized List<LibResponseDto> builderIcsVersionRelation(List<LibResponseDto> icsLibResponseDtos) {
        // Cleared first so that docIds from an earlier rebuild do not stay marked as missing.
        ICS_RELATION_LIB_MISSED_DOC_ID_CACHES.clear();
        // Lookup by docId, used to find each library's main entry.
        Map<String, LibResponseDto> icsLibMap = icsLibResponseDtos.stream()
                .collect(Collectors.toMap(LibCommonDto::getDocId, libResponseDto -> libResponseDto));
        // Tags every entry before the missing check below; handlerRelationIcsLib reads main
        // entries from the map, so a main may gain nodes before its own turn in this loop.
        icsLibResponseDtos.stream().forEach(icsLibResponseDto -> {
            // Keeps libType equal to type for ICS entries of the relation view.
            icsLibResponseDto.setLibType(icsLibResponseDto.getType());
            tagMainIcsLib(icsLibResponseDto);
            handlerRelationIcsLib(icsLibResponseDto, icsLibMap);
        });
        // Runs before the latest-config pruning, so the missing flags are computed against the
        // nodes attached in this pass.
        checkIcsRelationLibAllLoad(icsLibResponseDtos);
        // Drops child nodes that are no longer in the current relation configuration of their main
        // library.
        checkIcsRelationLibLatest(icsLibResponseDtos);

        // Keeps main libraries and libraries that relate to nothing. A library that is only
        // related is shown under its main library and is removed here.
        return icsLibResponseDtos.stream()
                .filter(libResponseDto -> libResponseDto.isAsMainIcsLib() || !libResponseDto.isAsRelationIcsLib())
                .collect(Collectors.toList());
    }

    /**
     * Only for mains that received at least one related node; their node list is replaced with the
     * current configuration's subset.
     */
    private void checkIcsRelationLibLatest(List<LibResponseDto> icsLibResponseDtos) {
        icsLibResponseDtos
                .stream()
                .filter(icsLibResponseDto ->
                        icsLibResponseDto.isAsMainIcsLib() && icsLibResponseDto.isHasRelationIcsLib())
                .forEach(icsLibResponseDto -> {
                    // The nodes are copies made in handlerRelationIcsLib, not the top-level
                    // entries.
                    List<LibResponseDto> icsRelationLibs = icsLibResponseDto.getNodes();
                    // An empty node list needs no rebuild.
                    if (CollectionUtils.isNotEmpty(icsRelationLibs)) {
                        // Reads the related docIds currently configured for this main library.
                        List<String> reDocIdList = IcsVersionRelationPoolServiceHandler.getInstance()
                                .getRelationDocIcList(icsLibResponseDto.getDocId());
                        // 按最新的关联配置重新构建主Lib的子节点list
                        icsLibResponseDto.setNodes(buildLatestIcsRelationLibs(icsRelationLibs,
                                icsLibResponseDtos, reDocIdList));
                    }
                });
    }

    /**
     * Returns the nodes whose docId is still in reDocIdList. For each dropped node, the matching
     * top-level entry is unmarked as related so it is no longer hidden elsewhere. If reDocIdList
     * is empty, an empty list is returned and no entry is unmarked.
     */
    private List<LibResponseDto> buildLatestIcsRelationLibs(List<LibResponseDto> icsRelationLibs,
                                                            List<LibResponseDto> icsLibResponseDtos,
                                                            List<String> reDocIdList) {
        // No configured relations means no children; the early return skips the unmarking loop.
        if (CollectionUtils.isEmpty(reDocIdList)) {
            // A new empty list is returned here, so the main library ends with no child nodes.
            return new ArrayList<>();
        }
        // Both maps use Collectors.toMap, which throws on duplicate docIds; the inputs must hold
        // each docId once.
        Map<String, LibResponseDto> icsLibResponseDtosMap = icsLibResponseDtos
                .stream()
                .collect(Collectors.toMap(LibCommonDto::getDocId, libResponseDto -> libResponseDto));
        // Working copy of the node set; stale entries are removed from it in the loop.
        Map<String, LibResponseDto> icsRelationMap = icsRelationLibs
                .stream()
                .collect(Collectors.toMap(LibCommonDto::getDocId, libResponseDto -> libResponseDto));
        // For example, nodes A and B with reDocIdList [A] keep A, unmark the top-level B as
        // related, and return [A].
        for (LibResponseDto icsRelationLib : icsRelationLibs) {
            String docId = icsRelationLib.getDocId();
            // A node still in the configuration is kept.
            if (reDocIdList.contains(docId)) {
                continue;
            }

            // Unmarks the top-level entry, not the node copy, so that the flags of the entry list
            // change.
            LibResponseDto libResponseDto = icsLibResponseDtosMap.get(docId);
            // The dropped docId may have no top-level entry in this list; the null check covers
            // that case.
            if (Objects.nonNull(libResponseDto)) {
                libResponseDto.setAsRelationIcsLib(false);
            }
            // Removed from the working map so it is not in the returned node list.
            icsRelationMap.remove(docId);
        }
        // Built from the map's values, so the order follows the HashMap and not the original node
        // order.
        return new ArrayList<>(icsRelationMap.values());
    }

    /**
     * Marks the entry as a main library when the relation pool returns a non-blank main docId for
     * it, and clears the mark otherwise. The flag is set each time, so a value from an earlier
     * build is always overwritten.
     */
    private void tagMainIcsLib(LibResponseDto icsLibResponseDto) {
        String docId = icsLibResponseDto.getDocId();
        // A blank or null result means the pool has no main mapping for this docId.
        String mainDocId = IcsVersionRelationPoolServiceHandler.getInstance().getMainDocId(docId);
        if (StringUtils.isNotBlank(mainDocId)) {
            icsLibResponseDto.setAsMainIcsLib(true);
        } else {
            icsLibResponseDto.setAsMainIcsLib(false);
        }
    }

    /**
     * Attaches a node-free copy of this library to every main library listed for it that is also
     * in icsLibMap. Each such attach marks this library as related and its main as having
     * relations.
     */
    private void handlerRelationIcsLib(LibResponseDto icsLibResponseDto, Map<String, LibResponseDto> icsLibMap) {
        // 复制一份作为关联Lib节点，子节点置为空列表
        LibResponseDto newRelationIcsLib = new LibResponseDto();
        // A shallow bean copy; the node list is replaced next, so the copy does not share the
        // original's child list.
        BeanUtils.copyProperties(icsLibResponseDto, newRelationIcsLib);
        // A related node never carries children of its own in this view.
        newRelationIcsLib.setNodes(new ArrayList<>());

        // A library can be related to several main libraries; each one found in the map gets the
        // same copy object.
        List<String> mainDocIds = IcsVersionRelationPoolServiceHandler.getInstance().getMainDocIdList(icsLibResponseDto.getDocId());
        // With no main docIds, the library keeps its earlier flag values and is not attached
        // anywhere.
        if (CollectionUtils.isNotEmpty(mainDocIds)) {
            // The return statements inside forEach skip only the current main docId.
            mainDocIds.stream().forEach(mainDocId -> {
                // Mains that were filtered out, such as ones that are not loaded, are skipped, so
                // no node is added to an absent entry.
                LibResponseDto mainIcsLib = icsLibMap.get(mainDocId);
                if (Objects.isNull(mainIcsLib)) {
                    // Skips this main docId only; the loop goes on with the next one.
                    return;
                }
                // 主Lib引用本身也需要过滤
                if (StringUtils.equals(mainDocId, newRelationIcsLib.getDocId())) {
                    // A library listed as its own main library is not added as its own child.
                    return;
                }
                // Marks this library to be hidden from the top level by the final filter in
                // builderIcsVersionRelation.
                icsLibResponseDto.setAsRelationIcsLib(true);
                // Lets checkIcsRelationLibLatest and isIcsRelationMainLib find this main library.
                mainIcsLib.setHasRelationIcsLib(true);
                // The main library's node list must be non-null and mutable for this add to work.
                mainIcsLib.getNodes().add(newRelationIcsLib);
            });
        }
    }

    /**
     * For each main library, relation keys are computed from its child nodes. A main library with
     * no child nodes is marked missing. Otherwise it is missing unless every configured relation,
     * apart from the one describing itself, has a child with the same key. Each missing main
     * library's docId is added to the static cache.
     */
    private void checkIcsRelationLibAllLoad(List<LibResponseDto> icsLibResponseDtos) {
        icsLibResponseDtos
                .stream()
                .filter(LibCommonDto::isAsMainIcsLib)
                .forEach(libResponseDto -> {
                    // Keys are projectId, productV and lang joined with the separator, collected
                    // into a set.
                    Set<String> loadedRelationLibConfig = getLoadedRelationLibConfig(libResponseDto);
                    // No loaded related library at all counts as missing.
                    if (CollectionUtils.isEmpty(loadedRelationLibConfig)) {
                        libResponseDto.setRelationIcsLibMissed(true);
                        ICS_RELATION_LIB_MISSED_DOC_ID_CACHES.add(libResponseDto.getDocId());
                    } else {
                        // allMatch is true on an empty stream, so a main library whose only
                        // configured relation is itself is not marked missing.
                        libResponseDto.setRelationIcsLibMissed(
                                !IcsVersionRelationPoolServiceHandler.getInstance()
                                        .getVersionRelationsByDocId(libResponseDto.getDocId())
                                        .stream()
                                        .filter(icsVersionRelationGroupDo ->
                                                !isItSelfTheRelationIcsLib(libResponseDto, icsVersionRelationGroupDo))
                                        .allMatch(icsVersionRelationGroupDo ->
                                                loadedRelationLibConfig.contains(getIcsRelationStr(icsVersionRelationGroupDo))));
                        // The cache only records libraries found missing; others are simply left
                        // out.
                        if (libResponseDto.isRelationIcsLibMissed()) {
                            ICS_RELATION_LIB_MISSED_DOC_ID_CACHES.add(libResponseDto.getDocId());
                        }
                    }
                });
    }

    /**
     * True when the relation group's key equals the main library's own key, so a library never
     * counts itself as a missing relation.
     */
    private boolean isItSelfTheRelationIcsLib(LibResponseDto icsMainLib, IcsVersionRelationGroupDo icsVersionRelationGroupDo) {
        // Equality is on the joined strings, so project, version and language must all match.
        return StringUtils.equals(getIcsRelationStr(icsMainLib), getIcsRelationStr(icsVersionRelationGroupDo));
    }

    /**
     * Reads the nodes attached to the main library; getNodes must be non-null.
     */
    private static Set<String> getLoadedRelationLibConfig(LibResponseDto libResponseDto) {
        return libResponseDto.getNodes()
                .stream()
                .map(relationLibResponseDto -> getIcsRelationStr(relationLibResponseDto))
                .collect(Collectors.toSet());
    }

    /**
     * Key for a library entry; a null part is joined as the text "null".
     */
    @NotNull
    private static String getIcsRelationStr(LibResponseDto relationLibResponseDto) {
        // Same field order as the group key below, so that the two kinds of key can match.
        return String.join(ICS_RELATION_LIB_CONFIG_SEPARATOR, Arrays.asList(relationLibResponseDto.getProjectId(),
                relationLibResponseDto.getProductV(), relationLibResponseDto.getLang()));
    }

    /**
     * Key for a configured relation group, built from its relation project id, version and
     * language in that order.
     */
    @NotNull
    private static String getIcsRelationStr(IcsVersionRelationGroupDo icsVersionRelationGroupDo) {
        // This order must stay matched with the entry key above, or no relation would ever be
        // found loaded.
        return String.join(ICS_RELATION_LIB_CONFIG_SEPARATOR,
                Arrays.asList(icsVersionRelationGroupDo.getRelationProjectid(),
                        icsVersionRelationGroupDo.getVersion(), icsVersionRelationGroupDo.getLang()));
    }

    /**
     * 主要是给内容区判断显示端内加载的是否为主Lib
     *
     * @param libResponseDto    libResponseDto
     * @return 是否是主Lib
     */
    public boolean isIcsRelationMainLib(LibResponseDto libResponseDto) {
        // Requires the type to be exactly "ICS"; HDX entries are never main libraries.
        boolean isIcsLib = StringUtils.equals(libResponseDto.getType(), "ICS");
        // Needs both flags from a relation build, so it is only meaningful on entries that came
        // through builderIcsVersionRelation.
        return isIcsLib && libResponseDto.isAsMainIcsLib() && libResponseDto.isHasRelationIcsLib();
    }

    /**
     * Copies the load type from the matching load-process cache record, chosen by library type,
     * onto the entry. If no record matches, the entry is left unchanged.
     */
    private void setLibLoadType(LibResponseDto libResponseDto) {
        // The cache is keyed by path; LibLoadProcessUtils picks the record for this library's
        // type.
        Optional<LibLoadProcessDto> libLoadProcessDto = LibLoadProcessUtils.getLibLoadProcessDto(libResponseDto.getType(),
                LibLoadProcessServiceHandler.getInstance().getLibLoadProcessCache(libResponseDto.getPath()));
        // A missing record leaves any earlier load type in place.
        if (libLoadProcessDto.isPresent()) {
            libResponseDto.setLibLoadType(libLoadProcessDto.get().getLibLoadType());
        }
    }

    /**
     * 调用查询文件文档名称的接口
     *
     * @param docId 帮助文档对应的id
     * @return 返回字符串
     */
    @Override
    public String getFileName(String docId) {
        // Both handlers are always queried; the ICS name wins whenever it is non-null.
        String icsFileName = IcsManageServiceHandler.getInstance().getFileName(docId);
        String hdxFileName = HdxManageServiceHandler.getInstance().getFileName(docId);
        // Returns null only when neither handler knows the docId.
        return icsFileName != null ? icsFileName : hdxFileName;
    }

    /**
     * 根据文档docId删除文档库
     *
     * @param docId 帮助文档对应的id
     * @return 返回boolean
     */
    @Override
    public boolean delLib(String docId) {
        // With no strategy for the docId the result is true, because functionStrategyReturnBoolean
        // defaults to true.
        boolean isDelete = functionStrategyReturnBoolean(docId, strategy ->
                strategy.delLib(docId));
        // The verify task and the loaded cache are cleared whatever the delete result.
        LibManageDependency.getInstance().delVerifyTask(docId);
        UpgradeLibBusinessHandler.getInstance().delLibLoadedCache(docId);
        // This result decides whether delByDocIdList lists the docId as failed.
        return isDelete;
    }

    @Override
    public boolean isContainMultiLibPath(String docId) {
        // Also defaults to true when no strategy matches the docId.
        return functionStrategyReturnBoolean(docId, strategy ->
                strategy.isContainMultiLibPath(docId));
    }

    /**
     * 取消文档加载
     *
     * @param docId docId
     * @return 是否取消成功
     */
    @Override
    public boolean cancelLibLoad(String docId) {
        // With no strategy for the docId this counts as a successful cancel.
        boolean isDelete = functionStrategyReturnBoolean(docId, strategy ->
                strategy.cancelLibLoad(docId));
        // The result is logged at info or error level before cleanup.
        if (isDelete) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "User cancel load libs successfully the docId : {0}", docId);
        } else {
            CodeCCUtils.INSTANCE.errorLog(LOG, "User cancel load libs fail the docId : {0}", docId);
        }
        // Cleanup runs on success and on failure alike, as in delLib.
        LibManageDependency.getInstance().delVerifyTask(docId);
        UpgradeLibBusinessHandler.getInstance().delLibLoadedCache(docId);
        return isDelete;
    }

    /**
     * libResponseDto
     *
     * @param docId docId
     * @return LibResponseDto
     */
    @Override
    public LibResponseDto delLibReturnFail(String docId) {
        // Null means success or no matching strategy; a non-null result describes the library that
        // failed to delete.
        LibResponseDto libResponseDto = functionStrategy(docId, strategy -> strategy.delLibReturnFail(docId));
        // Verify task and cache are cleared even when the delete failed.
        LibManageDependency.getInstance().delVerifyTask(docId);
        UpgradeLibBusinessHandler.getInstance().delLibLoadedCache(docId);
        return libResponseDto;
    }

    /**
     * 设置文档库的更新标记
     *
     * @param docId    帮助文档对应的id
     * @param isUpdate 是否更新
     * @return 是否设置成功
     */
    @Override
    public boolean setUpdate(String docId, boolean isUpdate) {
        // Empty docId is rejected before any state changes.
        if (StringUtils.isEmpty(docId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId is empty ");
            return false;
        }
        // The dependency flag is set before the strategy call and is not undone if that call
        // fails.
        LibManageDependency.getInstance().setUpDateFlag(docId, isUpdate);
        // Only an explicit TRUE counts; no strategy (null) or FALSE both give false, unlike the
        // true default used by delLib.
        return Boolean.TRUE.equals(functionStrategy(docId, strategy -> strategy.setUpdate(docId, isUpdate)));
    }

    /**
     * 调用查询文档库的路径、状态等信息调用
     *
     * @return 返回IcsContentDo对象
     */
    @Override
    public IcsContentDo getIcsByVerify() {
        // Delegates to the ICS handler.
        return IcsManageServiceHandler.getInstance().getIcsByVerify();
    }

    /**
     * 调用查询文档库的路径、状态等信息调用
     *
     * @return 返回HdxContentDo对象
     */
    @Override
    public HdxContentDo getHdxByVerify() {
        // Delegates to the HDX handler.
        return HdxManageServiceHandler.getInstance().getHdxByVerify();
    }

    /**
     * 更新文档库的状态
     *
     * @param docId         文档的id
     * @param verifyResult  文档的状态
     */
    @Override
    public void updateVerify(String docId, String verifyResult) {
        // Updates the library's own record through its strategy, then the custom-sort record, so
        // both keep the same verify value.
        consumerStrategy(docId, strategy -> strategy.updateVerify(docId, verifyResult));
        // Runs even when no strategy matched the docId.
        CustomSortServiceHandler.getInstance().updateVerify(docId, verifyResult);
    }

    /**
     * 更新文档库的状态
     *
     * @param oldVerify 老版本verify
     * @param newVerify 新版本verify
     */
    @Override
    public void updateAllVerify(String oldVerify, String newVerify) {
        // Both kinds of library are updated; neither call depends on the other.
        HdxManageServiceHandler.getInstance().updateAllVerify(oldVerify, newVerify);
        IcsManageServiceHandler.getInstance().updateAllVerify(oldVerify, newVerify);
    }

    /**
     * 根据文档库路径获取文档库Docid
     *
     * @param path 按path查询文档
     * @return 返回String类型的文档库路径
     */
    @Override
    public String getDocIdByPath(String path) {
        // Normalises the path to its canonical form before the lookup, so the query matches only
        // when stored paths use that same form.
        File file = FileUtils.getFile(path);
        try {
            // getCanonicalPath may throw IOException, which is caught below.
            String fileNewPath = file.getCanonicalPath();
            // ICS is checked first; HDX is queried only if ICS has no match.
            IcsContentDo icsContentDo = IcsManageServiceHandler.getInstance().getByPath(fileNewPath);
            if (icsContentDo != null) {
                return icsContentDo.getDocId();
            }
            HdxContentDo hdxContentDo = HdxManageServiceHandler.getInstance().getByPath(fileNewPath);
            // Not found in either returns "", not null.
            if (hdxContentDo == null) {
                return "";
            }
            return hdxContentDo.getDocId();
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "file.getCanonicalPath failed", e);
            // An I/O failure while normalising also gives "".
            return "";
        }
    }

    /**
     * 删除自定义排序表中的数据
     *
     * @param docId 文档的id
     * @return 是否删除成功
     */
    @Override
    public boolean delCustomSortData(String docId) {
        // Delegates removal of custom-sort rows for the docId.
        return LibManageDependency.getInstance().delCustomSortData(docId);
    }

    /**
     * 同步自定义排序数据
     */
    @Override
    public void syncCustomSortData() {
        // For example, with libraries {A,B} and custom rows {B,C}: C is deleted, B is checked for
        // duplicate rows, and A is added.
        Set<String> docDocIdSet = getAllDocId();
        Set<String> customDocIdSet = LibManageDependency.getInstance().getCustomDocId();
        // First-time case: no custom rows at all, so a row is added for each library and the
        // cleanup pass is skipped.
        if (CollectionUtils.isEmpty(customDocIdSet) && !CollectionUtils.isEmpty(docDocIdSet)) {
            for (String docId : docDocIdSet) {
                // Docs with no strategy are skipped silently by consumerStrategy.
                consumerStrategy(docId, libManageStrategyEnum -> libManageStrategyEnum.addCustomSortData(docId));

            }
            return;
        }
        // Removes stale or duplicate custom rows first.
        delOldData(docDocIdSet, customDocIdSet);
        // Read again because delOldData may have deleted rows, including ones for libraries that
        // still exist, which must then be added back.
        customDocIdSet = LibManageDependency.getInstance().getCustomDocId();
        // Adds a row for each library that has none after cleanup.
        addNewData(docDocIdSet, customDocIdSet);
    }

    /**
     * 设置进度
     *
     * @param docId         文档的id
     * @param indexProgress 进度
     * @param libType       文档库类型
     * @return 是否设置成功
     */
    @Override
    public boolean setIndexProgress(String docId, String indexProgress, String libType) {
        // Only exactly "HDX" goes to the HDX handler; any other value, null included, goes to ICS.
        if (StringUtils.equals(libType, "HDX")) {
            return HdxManageServiceHandler.getInstance().setIndexProgress(docId, indexProgress);
        } else {
            return IcsManageServiceHandler.getInstance().setIndexProgress(docId, indexProgress);
        }
    }

    /**
     * 按照docIdList集合删除索引库
     *
     * @param docIdList 文档库的id
     * @return 删除失败的docId集合
     */
    @Override
    public List<String> delByDocIdList(List<String> docIdList) {
        // Collects the docIds whose delLib returned false; unknown docIds count as deleted because
        // of the true default.
        String[] delFailedArray = docIdList.stream().filter(docId -> !delLib(docId)).toArray(String[]::new);
        // Logs the failed ids only when there are any.
        if (ArrayUtils.isNotEmpty(delFailedArray)) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "DelByDocIdList fail the docIds : {0}", Arrays.toString(delFailedArray));
        }
        // Arrays.asList gives a fixed-size list, so callers cannot add to or remove from it.
        return Arrays.asList(delFailedArray);
    }

    /**
     * 按照docId 集合从hdx和ics的数据库中删除数据
     *
     * @param docIds 要删除的文档的索引id列表
     * @return 删除失败的文档
     */
    @Override
    public List<LibDeleteFailDto> delByDocIds(List<String> docIds) {
        // Collects only failures; a null from delLibReturnFail means deleted or no strategy.
        List<LibResponseDto> libResponseDtos = new ArrayList<>();
        for (String docId : docIds) {
            LibResponseDto libResponseDto = delLibReturnFail(docId);
            if (libResponseDto == null) {
                continue;
            }
            libResponseDtos.add(libResponseDto);
        }

        // Returns an immutable empty list when every delete succeeded.
        if (CollectionUtils.isEmpty(libResponseDtos)) {
            return Collections.emptyList();
        }
        // Maps the failures into display rows of version and name.
        return getLibDeleteFailDtos(libResponseDtos);
    }

    @Override
    public String getLibLoadStatusByPath(String loadedLibPath) {
        // A missing cache record maps to the waiting status.
        Optional<LibLoadProcessDto> libLoadProcessCache = getLibLoadProcessCache(loadedLibPath);
        if (!getLibLoadProcessCache(loadedLibPath).isPresent()) {
            // Returned when no load-process record exists for the path.
            return LibLoadProcessStateCode.LIB_LOAD_WAITING_CODE;
        }
        // Resolves the status from the record's manage status and progress.
        return handlerStatus(libLoadProcessCache.get());
    }

    /**
     * Starts a batch from a "|||"-separated list of paths. Blank input gives an empty response. If
     * no .hdx or .hwics file is among the paths, Optional.empty is returned after the field has
     * already been reset to a new empty batch.
     */
    @Override
    public Optional<LibFileLoadRespDto> handlerSelectedLibPaths(String multiFilePath) {
        // A blank input returns early, before the current batch is replaced.
        if (StringUtils.isBlank(multiFilePath)) {
            return Optional.of(new LibFileLoadRespDto());
        }
        // The "|||" separator lets a single string carry several paths.
        String[] filePathArray = StringUtils.split(multiFilePath, "|||");
        // The batch is replaced before filtering, so an older batch is discarded even if this one
        // turns out empty.
        libFileLoadRespDto = new LibFileLoadRespDto();
        // Each path first goes through the special-whitespace handler and is then filtered by
        // extension.
        List<LibLoadDto> libLoadDtos = Arrays.stream(filePathArray)
                .map(LiteCommonUtils::handlerStartUpExeSpecialWhitespace)
                .filter(filePath -> StringUtils.endsWithAny(filePath.toLowerCase(Locale.ROOT), ".hdx", ".hwics"))
                .map(filePath -> {
                    // Each file gets a new UUID task id and a second-precision creation time.
                    LibLoadDto libLoadDto = getLibLoadDto(filePath);
                    // Sets up the file's load-process record before its status is read.
                    LibManageProcessUtils.initLibFileLoadProcessDto(libLoadDto);
                    // Only waiting files join the loading set; a path over 255 characters is
                    // marked as too long and never joins it.
                    if (StringUtils.equals(libLoadDto.getLibLoadStatus(),
                            LibLoadProcessStateCode.LIB_LOAD_WAITING_CODE)) {
                        // Registering the path in the loading set happens inside map, while the
                        // stream is collected.
                        LibLoadProcessServiceHandler.getInstance().getLibLoadingSet().add(libLoadDto.getPath());
                    }
                    return libLoadDto;
                })
                .collect(Collectors.toList());

        // No accepted file at all gives an empty Optional.
        if (CollectionUtils.isEmpty(libLoadDtos)) {
            return Optional.empty();
        }

        // Fills in the totals and the list on the new batch field.
        cacheLibFileLoadRespDto(libLoadDtos);
        // Waits for any running scan to end before the task is restarted.
        libManageTaskRunningWait();
        // Restarts the init task, which picks up the newly registered paths.
        reInit();
        // The response is an encoded copy; the cached batch keeps the raw values.
        return Optional.of(encodeLibLoadRespDto(libLoadDtos.stream()
                .map(this::encodeLibLoadDto)
                .collect(Collectors.toList())));
    }

    /**
     * Refreshes the current batch and returns an encoded snapshot. The batch is marked finished
     * when every entry has succeeded, failed or been fully cancelled; then the failed paths are
     * removed from the loading set.
     */
    @Override
    public Optional<LibFileLoadRespDto> getLibsLoadStatus() {
        // No batch has been started yet.
        if (Objects.isNull(libFileLoadRespDto)) {
            return Optional.empty();
        }

        // Only entries still waiting or loading are refreshed; settled and cancelled entries keep
        // their status.
        libFileLoadRespDto.getLibLoadDto().stream()
                .filter(libLoadDto -> !isFinished(libLoadDto) && !isCancel(libLoadDto))
                .forEach(this::updateLoadStatus);

        // Counts entries whose status is the load-end code.
        int libLoadSucNum = getLibLoadSucNum();
        libFileLoadRespDto.setSuccessNum(libLoadSucNum);

        // Counts every status outside the five waiting, loading, end and cancel codes.
        int libLoadFailNum = getLibLoadFailNum();
        libFileLoadRespDto.setFailNum(libLoadFailNum);

        // For example, with a total of 5, 3 succeeded, 1 failed and 1 cancelled gives 5, so the
        // batch is finished. An entry still in the cancelling state is in none of these counts, so
        // it keeps the batch open.
        if (libFileLoadRespDto.getTotalNum() == libLoadSucNum + libLoadFailNum + getCancelNum()) {
            // Waits for the scan to go idle before the batch is marked finished.
            libManageTaskRunningWait();
            libFileLoadRespDto.setAllFinished(true);
            // Failed paths leave the loading set so they can be selected again; successful ones
            // stay in it.
            libFileLoadRespDto.getLibLoadDto().stream()
                    .filter(this::isFailCondition)
                    .forEach(libLoadDto -> LibLoadProcessServiceHandler.getInstance().getLibLoadingSet().remove(libLoadDto.getPath()));
        }

        // Cancelled entries are left out of the returned list but stay in the cached batch.
        List<LibLoadDto> encoderLibLoadDtos = libFileLoadRespDto.getLibLoadDto().stream()
                .filter(libLoadDto -> !isCancel(libLoadDto))
                .map(this::encodeLibLoadDto)
                .collect(Collectors.toList());

        // The counts and flags come from the cached batch; only the list is replaced.
        return Optional.of(encodeLibLoadRespDto(encoderLibLoadDtos));
    }

    /**
     * Picks the load-process record for a path: none gives empty, a single record is returned as
     * is, and among several the first ICS record wins. Several records with none of type ICS also
     * give empty.
     */
    private Optional<LibLoadProcessDto> getLibLoadProcessCache(String libPath) {
        // The cache can hold several records for one path.
        List<LibLoadProcessDto> libLoadProcessDtos = LibLoadProcessServiceHandler.getInstance()
                .getLibLoadProcessCache(libPath);
        if (CollectionUtils.isEmpty(libLoadProcessDtos)) {
            return Optional.empty();
        }

        // With a single record its type is not checked.
        if (libLoadProcessDtos.size() == 1) {
            return Optional.of(libLoadProcessDtos.get(0));
        }

        // The first ICS record found is returned, in the cache's order.
        for (LibLoadProcessDto libLoadProcessDto : libLoadProcessDtos) {
            if (StringUtils.equals(libLoadProcessDto.getLibType(), "ICS")) {
                return Optional.of(libLoadProcessDto);
            }
        }

        // Several records, none of type ICS.
        return Optional.empty();
    }

    /**
     * Cancels entries of the current batch, which handlerSelectedLibPaths must have set. A blank
     * id cancels every unfinished entry. A given id cancels that entry only if it is unfinished or
     * failed.
     */
    @Override
    public void cancelLoadLibs(String libLoadTaskId) {
        // Waits first so the scan is not running while tasks are cancelled.
        libManageTaskRunningWait();
        List<String> needHandlerTaskIds;
        // A blank id means cancel all.
        if (StringUtils.isBlank(libLoadTaskId)) {
            needHandlerTaskIds = libFileLoadRespDto.getLibLoadDto().stream()
                    // 取消导入中和未开始导入的任务
                    .filter(libLoadDto -> !isFinished(libLoadDto))
                    .map(LibLoadDto::getLibLoadTaskId)
                    .collect(Collectors.toList());
        } else {
            // Failed entries can also be cancelled by id, which moves them out of the failure
            // count.
            needHandlerTaskIds = libFileLoadRespDto.getLibLoadDto().stream()
                    .filter(libLoadDto -> StringUtils.equals(libLoadTaskId, libLoadDto.getLibLoadTaskId()) &&
                            (!isFinished(libLoadDto) || isFailCondition(libLoadDto)))
                    .map(LibLoadDto::getLibLoadTaskId)
                    .collect(Collectors.toList());
        }

        // Nothing matched, so no state changes.
        if (CollectionUtils.isEmpty(needHandlerTaskIds)) {
            return;
        }
        // 1.更改状态
        setCancelLoadStatus(needHandlerTaskIds);

        // 2.取消任务
        List<String> docIds = LibLoadProcessServiceHandler.getInstance()
                .getDocIdsByTaskIds(needHandlerTaskIds);
        // Each cancel also clears that docId's verify task and loaded cache.
        docIds.forEach(this::cancelLibLoad);

        // Final step: the cancelled entries move from cancelling to cancelled, which getCancelNum
        // counts.
        libFileLoadRespDto.getLibLoadDto().forEach(libLoadDto -> {
            // 3.只更新在取消任务id内的文档状态为0-4，其余不做处理
            if (needHandlerTaskIds.contains(libLoadDto.getLibLoadTaskId())) {
                // Only entries in needHandlerTaskIds change; others keep their status.
                libLoadDto.setLibLoadStatus(LibLoadProcessStateCode.LIB_CANCEL_LOADED_CODE);
            }
        });
    }

    /**
     * 文档管理的执行等待
     */
    public void libManageTaskRunningWait() {
        // Polls the init task's use flag until it reads false; it can return up to one interval
        // after the flag clears, because a sleep follows each check.
        boolean isLibManageTaskUsing = getInstance().isLibManageTaskUsing();
        // Reads the flag again each pass; an idle task gives no sleep at all.
        while (isLibManageTaskUsing) {
            isLibManageTaskUsing = getInstance().isLibManageTaskUsing();
            try {
                // One-second pause, from LIB_MANAGE_STATE_PERIOD, between checks.
                TimeUnit.MILLISECONDS.sleep(LIB_MANAGE_STATE_PERIOD);
            } catch (InterruptedException e) {
                // An interrupt is only logged; the loop keeps waiting.
                CodeCCUtils.INSTANCE.errorLog(LOG, "LibManageTaskRunningWait interruptedException", e);
            }
        }
    }

    /**
     * Copies every bean property of the cached batch into a new object and then swaps in the
     * encoded list, so the cached batch keeps its raw entries.
     */
    private LibFileLoadRespDto encodeLibLoadRespDto(List<LibLoadDto> encoderLibLoadDtos) {
        LibFileLoadRespDto encoderLibRespDto = new LibFileLoadRespDto();
        // The copy is shallow; the list reference is replaced right after.
        BeanUtils.copyProperties(libFileLoadRespDto, encoderLibRespDto);
        return encoderLibRespDto.setLibLoadDto(encoderLibLoadDtos);
    }

    /**
     * Builds a new entry with HTML-encoded values. Status, name and progress are encoded for
     * element text, while task id, time and path are encoded for attribute values.
     */
    private LibLoadDto encodeLibLoadDto(LibLoadDto libLoadDto) {
        LibLoadDto encoderLibLoadDto = new LibLoadDto();
        // Only these six fields are carried over into the encoded entry.
        encoderLibLoadDto.setLibLoadStatus(HWEncoder.encodeForHTML(libLoadDto.getLibLoadStatus()))
                .setFileName(HWEncoder.encodeForHTML(libLoadDto.getFileName()))
                .setLibLoadProgress(HWEncoder.encodeForHTML(libLoadDto.getLibLoadProgress()))
                .setLibLoadTaskId(HWEncoder.encodeForHTMLAttribute(libLoadDto.getLibLoadTaskId()))
                .setCreateTime(HWEncoder.encodeForHTMLAttribute(libLoadDto.getCreateTime()))
                .setPath(HWEncoder.encodeForHTMLAttribute(libLoadDto.getPath()));

        // The original entry is left unchanged.
        return encoderLibLoadDto;
    }

    /**
     * Marks the matching entries as cancelling and removes their paths from the loading set.
     */
    private void setCancelLoadStatus(List<String> libLoadTaskIds) {
        libFileLoadRespDto.getLibLoadDto().forEach(libLoadDto -> {
            if (libLoadTaskIds.contains(libLoadDto.getLibLoadTaskId())) {
                // An intermediate state: isFinished treats it as finished, but it counts as
                // neither success, failure nor cancel.
                libLoadDto.setLibLoadStatus(LibLoadProcessStateCode.LIB_CANCEL_LOADING_CODE);
                // Frees the path so it can be selected again.
                LibLoadProcessServiceHandler.getInstance().getLibLoadingSet().remove(libLoadDto.getPath());
            }
        });
    }

    /**
     * Works out an entry's status from the caches. No manage record gives the manage-end code. No
     * load record gives waiting. A load record from another request for the same path gives
     * duplicate if that request finished, or that request's state otherwise. Only a matching
     * record gives progress and a resolved status.
     */
    private void updateLoadStatus(LibLoadDto libLoadDto) {
        String filePath = libLoadDto.getPath();
        // The manage-process cache is keyed by file path.
        LibManageProcessDto libManageProcess = LibLoadProcessServiceHandler
                .getInstance().getLibManageProcessCache(filePath);
        // No manage record for the path gives the manage-end status.
        if (Objects.isNull(libManageProcess)) {
            libLoadDto.setLibLoadStatus(LibLoadProcessStateCode.LIB_MANAGE_LOAD_END_CODE);
            return;
        }

        Optional<LibLoadProcessDto> libLoadProcessCache = getLibLoadProcessCache(filePath);
        // A manage record exists but the load record does not yet.
        if (!libLoadProcessCache.isPresent()) {
            libLoadDto.setLibLoadStatus(LibLoadProcessStateCode.LIB_LOAD_WAITING_CODE);
            return;
        }
        LibLoadProcessDto libLoadProcessDto = libLoadProcessCache.get();
        // Differing creation times mean the record belongs to another selection of the same path.
        if (!isPeriodTime(libLoadDto.getCreateTime(), libLoadProcessDto.getCreateTime())) {
            // The other selection has finished, so this entry is reported as a duplicate.
            if (StringUtils.equals(libLoadProcessDto.getLibManageStatus(),
                    LibLoadProcessStateCode.LIB_MANAGE_LOAD_END_CODE)) {
                libLoadDto.setLibLoadStatus(LibLoadProcessStateCode.LIB_DUPLICATE_CODE);
                return;
            }
            // Mirrors the other selection's current manage status.
            libLoadDto.setLibLoadStatus(libLoadProcessDto.getLibManageStatus());
            return;
        }

        // Progress is copied only when the record belongs to this entry.
        libLoadDto.setLibLoadProgress(libLoadProcessDto.getLibLoadProgress());
        libLoadDto.setLibLoadStatus(handlerStatus(libLoadProcessDto));
    }

    /**
     * Counts the failed entries of the batch; the long count goes through a string to become an
     * int.
     */
    private int getLibLoadFailNum() {
        return Integer.parseInt(String.valueOf(libFileLoadRespDto.getLibLoadDto().stream()
                .filter(this::isFailCondition).count()));
    }

    /**
     * Failure is defined by exclusion: any status outside these five codes counts, such as the
     * too-long, duplicate or config-error codes, unless a code equals one of the five.
     */
    private boolean isFailCondition(LibLoadDto libLoadDto) {
        return !StringUtils.equalsAny(libLoadDto.getLibLoadStatus(), LibLoadProcessStateCode.LIB_LOADING_CODE,
                LibLoadProcessStateCode.LIB_LOAD_WAITING_CODE, LibLoadProcessStateCode.LIB_LOAD_END_CODE,
                LibLoadProcessStateCode.LIB_CANCEL_LOADED_CODE, LibLoadProcessStateCode.LIB_CANCEL_LOADING_CODE);
    }

    /**
     * Anything other than waiting or loading counts as finished, including cancelling and
     * failures.
     */
    private boolean isFinished(LibLoadDto libLoadDto) {
        return !StringUtils.equalsAny(libLoadDto.getLibLoadStatus(), LibLoadProcessStateCode.LIB_LOAD_WAITING_CODE,
                LibLoadProcessStateCode.LIB_LOADING_CODE);
    }

    /**
     * Only the final cancelled code counts; cancelling does not.
     */
    private boolean isCancel(LibLoadDto libLoadDto) {
        return StringUtils.equals(libLoadDto.getLibLoadStatus(), LibLoadProcessStateCode.LIB_CANCEL_LOADED_CODE);
    }

    /**
     * Success means exactly the load-end code.
     */
    private int getLibLoadSucNum() {
        return Integer.parseInt(String.valueOf(libFileLoadRespDto.getLibLoadDto()
                .stream()
                .filter(this::isSucCondition).count()));
    }

    /**
     * Counts fully cancelled entries for the finish check in getLibsLoadStatus.
     */
    private int getCancelNum() {
        return Integer.parseInt(String.valueOf(libFileLoadRespDto.getLibLoadDto().stream()
                .filter(this::isCancel).count()));
    }

    /**
     * The single success code used by the counters.
     */
    private boolean isSucCondition(LibLoadDto libLoadDto) {
        return StringUtils.equals(libLoadDto.getLibLoadStatus(), LibLoadProcessStateCode.LIB_LOAD_END_CODE);
    }

    /**
     * Resolves a display status. A blank manage status gives waiting, and any manage status other
     * than manage-end passes through. Once manage has ended, full progress or a loaded record
     * gives end, a failed record gives config error, and otherwise the result is loading.
     */
    private String handlerStatus(LibLoadProcessDto libLoadProcessDto) {
        String libManageStatus = libLoadProcessDto.getLibManageStatus();
        // No manage status yet means the entry is still waiting.
        if (StringUtils.isBlank(libManageStatus)) {
            return LibLoadProcessStateCode.LIB_LOAD_WAITING_CODE;
        }

        // Unfinished manage states are reported unchanged.
        if (!StringUtils.equals(libManageStatus, LibLoadProcessStateCode.LIB_MANAGE_LOAD_END_CODE)) {
            return libManageStatus;
        }

        // Finish progress counts as loaded before the load checks run.
        if (StringUtils.equals(LibLoadProcessConstants.LIB_LOAD_FINISH_PROGRESS,
                libLoadProcessDto.getLibLoadProgress())) {
            return LibLoadProcessStateCode.LIB_LOAD_END_CODE;
        }

        // Loaded as judged from the record itself.
        if (LibManageProcessUtils.isLoaded(libLoadProcessDto)) {
            return LibLoadProcessStateCode.LIB_LOAD_END_CODE;
        }

        // A failed load is reported as a configuration error.
        if (LibManageProcessUtils.isLoadedFail(libLoadProcessDto)) {
            return LibLoadProcessStateCode.CONFIG_ERROR_CODE;
        }

        // Manage has ended but the load has not settled yet.
        return LibLoadProcessStateCode.LIB_LOADING_CODE;
    }

    /**
     * Exact string equality of the two creation times; both are second-precision strings.
     */
    private boolean isPeriodTime(String createTime, String checkTime) {
        return StringUtils.equals(createTime, checkTime);
    }

    /**
     * Resets the batch totals to the new list size with zero success and failure counts; an empty
     * list leaves the field unchanged.
     */
    private Optional<LibFileLoadRespDto> cacheLibFileLoadRespDto(List<LibLoadDto> libLoadDtos) {

        // An empty list returns early without touching the batch.
        if (CollectionUtils.isEmpty(libLoadDtos)) {
            return Optional.empty();
        }

        // The setters chain, so one statement initialises the whole batch.
        return Optional.of(libFileLoadRespDto
                .setTotalNum(libLoadDtos.size())
                .setSuccessNum(0)
                .setFailNum(0)
                .setLibLoadDto(libLoadDtos)
                .setAllFinished(false));
    }

    /**
     * Injects the ICS and HDX services, and this service where needed, into each loader and
     * handler singleton. It must run before those handlers are used, so init and
     * synOldVerAppLibManageData both call it first.
     */
    @Override
    public void initLibLoadTemplate() {
        // The loader templates also need this service, not only the two storage handlers.
        LibLoadHandler.getInstance().setLibManageService(getInstance());
        LibLoadHandler.getInstance().setHdxManageService(HdxManageServiceHandler.getInstance());
        LibLoadHandler.getInstance().setIcsManageService(IcsManageServiceHandler.getInstance());

        LibDoubleClickLoadHandler.getInstance().setLibManageService(getInstance());
        LibDoubleClickLoadHandler.getInstance().setHdxManageService(HdxManageServiceHandler.getInstance());
        LibDoubleClickLoadHandler.getInstance().setIcsManageService(IcsManageServiceHandler.getInstance());

        LibPathLoadHandler.getInstance().setLibManageService(getInstance());
        LibPathLoadHandler.getInstance().setHdxManageService(HdxManageServiceHandler.getInstance());
        LibPathLoadHandler.getInstance().setIcsManageService(IcsManageServiceHandler.getInstance());

        LibFilePathLoadHandler.getInstance().setLibManageService(getInstance());
        LibFilePathLoadHandler.getInstance().setHdxManageService(HdxManageServiceHandler.getInstance());
        LibFilePathLoadHandler.getInstance().setIcsManageService(IcsManageServiceHandler.getInstance());

        // The ICS-specific handler is given both the ICS and HDX services.
        IcsLibManageServiceHandler.getInstance().setIcsManageService(IcsManageServiceHandler.getInstance());
        IcsLibManageServiceHandler.getInstance().setHdxManageService(HdxManageServiceHandler.getInstance());

        // The HDX handler only needs the HDX service.
        HdxLibManageServiceHandler.getInstance().setHdxManageService(HdxManageServiceHandler.getInstance());

        OldLibManageHandler.getInstance().setHdxManageService(HdxManageServiceHandler.getInstance());
        OldLibManageHandler.getInstance().setIcsManageService(IcsManageServiceHandler.getInstance());

        // The old-data process handler used by synOldVerAppLibManageData.
        OldLibLoadProcessHandler.getInstance().setHdxManageService(HdxManageServiceHandler.getInstance());
        OldLibLoadProcessHandler.getInstance().setIcsManageService(IcsManageServiceHandler.getInstance());
    }

    /**
     * Same wiring and pool setup as init, but it runs the old-data migration handler instead of
     * starting the init task.
     */
    @Override
    public void synOldVerAppLibManageData() {
        initLibLoadTemplate();
        HdxManageServiceHandler.getInstance().initPool();
        IcsManageServiceHandler.getInstance().initPool();
        // Runs only after the pools exist, since the handler reads from them.
        OldLibLoadProcessHandler.getInstance().handler();
    }

    @Override
    public boolean openDetailDir(String completeFileName) {
        // Desktop support is checked before the path is even looked at.
        if (!Desktop.isDesktopSupported()) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Desktop is not support.");
            return false;
        }

        // 文件路径不可以为空，也不可以含"|"、"\""等特殊字符
        if (StringUtils.isBlank(completeFileName) || StringUtils.containsAny(completeFileName, "|", "||", "\"")) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Open file or folder but file name is blank or contains special char.");
            return false;
        }

        // The result of the open call is returned to the caller.
        return WindowsUtils.openFileByPath(completeFileName);
    }

    @Override
    public List<String> getAllLoadedDocIds() {
        // Uses the loaded check directly, so unlike getAllLib it does not set the load type on the
        // entries.
        return getLoadedLibs("", "",
                libResponseDto -> LibManageProcessUtils.isLoaded(libResponseDto.getType(), libResponseDto.getPath()))
                .stream().map(libResponseDto -> libResponseDto.getDocId()).collect(Collectors.toList());
    }

    /**
     * 获取选中的文档文件详细文档路径下的文件大小
     *
     * @param rowFilePath 选中的详细文档文件路径
     * @return 文档文件总大小
     */
    @Override
    public String getDetailRowFileSize(String rowFilePath) {
        // The path may name a single file or a directory.
        File dir = FileUtils.getFile(rowFilePath);
        // A missing path gives an empty string instead of a size.
        if (!dir.exists()) {
            return "";
        }
        // FileUtils.sizeOf adds up every file under a directory, and the byte count is converted
        // into a unit string.
        return LiteCommonUtils.fileUnitExchange(FileUtils.sizeOf(dir));
    }

    /**
     * Rebuilds the relation state and checks the docId against the missing cache while holding
     * this instance's lock. builderIcsVersionRelation locks the same monitor, and that lock is
     * reentrant, so no other rebuild can clear the cache between the update and the read.
     */
    @Override
    public boolean hasMissingRelationLib(String docId) {
        synchronized (this) {
            // Recomputed on every call, so the answer reflects the current loaded set.
            updateIcsRelationLibs();
            // True only for main libraries found to lack a related library.
            return ICS_RELATION_LIB_MISSED_DOC_ID_CACHES.contains(docId);
        }
    }

    /**
     * Builds a batch entry. A path longer than 255 characters starts with the too-long status, so
     * it skips loading and counts as a failure. Otherwise it starts as waiting.
     */
    private LibLoadDto getLibLoadDto(String filePath) {
        LibLoadDto libLoadDto = new LibLoadDto();
        // The entry shows only the last path element as its name.
        String fileName = FileUtils.getFile(filePath).getName();
        // A random UUID gives each selected file its own task id, even when the same path is
        // picked again.
        String libLoadTaskId = UUID.randomUUID().toString();
        libLoadDto
                .setLibLoadStatus(StringUtils.length(filePath) > 255 ?
                        LibLoadProcessStateCode.LIB_PATH_LONGER_CODE : LibLoadProcessStateCode.LIB_LOAD_WAITING_CODE)
                .setPath(filePath)
                .setFileName(fileName)
                .setLibLoadTaskId(libLoadTaskId)
                .setCreateTime(DateUtils.formatDateToString(new Date(), DateUtils.SECOND_TIME_FORMATTER));
        return libLoadDto;
    }

    /**
     * Cleans the custom-sort rows. Ids starting with "VF" (any case) are skipped. Rows for
     * libraries that no longer exist are deleted, and so is any docId that has more than one row.
     * Then the strategy updates progress and verify for each remaining id.
     */
    private void delOldData(Set<String> docDocIdSet, Set<String> customDocIdSet) {
        // 检查删除索引库不存在自定义排序的数据
        for (String docId : customDocIdSet) {
            // "VF"-prefixed ids are left alone.
            if (StringUtils.startsWithIgnoreCase(docId, "VF")) {
                continue;
            }

            // The library was removed, so its custom rows go too.
            if (!docDocIdSet.contains(docId)) {
                delCustomSortData(docId);
            }
            List<CustomSortDo> customSortDoList = LibManageDependency.getInstance().getCustomDoList(docId);
            // A docId with duplicate rows is cleared fully; syncCustomSortData re-reads the ids
            // afterwards and adds a single row back.
            if (customSortDoList.size() > 1) {
                // 清理docId下所有自定义排序数据，因为这里应该只有一条数据
                delCustomSortData(docId);
            }
            // Runs for every id that is not skipped, even one just deleted; ids with no strategy
            // do nothing.
            consumerStrategy(docId, libManageStrategyEnum ->
                    libManageStrategyEnum.updateIndexProgressAndVerify(docId));
        }
    }

    /**
     * Adds a custom-sort row for each library docId that lacks one.
     */
    private void addNewData(Set<String> docDocIdSet, Set<String> customDocIdSet) {
        // 补充索引库存在而自定义排序不存在的数据
        for (String docId : docDocIdSet) {
            // customDocIdSet must be the set read after delOldData, so that docIds cleared there
            // are added again.
            if (!customDocIdSet.contains(docId)) {
                consumerStrategy(docId, libManageStrategyEnum ->
                        libManageStrategyEnum.addCustomSortData(docId));
            }
        }
    }

    /**
     * Runs the function on the docId's strategy, or returns null when there is none.
     */
    private <T> T functionStrategy(String docId, Function<LibManageStrategyEnum, T> function) {
        return LibManageStrategyEnum.getStrategy(docId)
                .map(function)
                .orElse(null);
    }

    /**
     * Like functionStrategy but defaults to true when no strategy matches, so callers treat
     * unknown docIds as success.
     */
    private boolean functionStrategyReturnBoolean(String docId, Function<LibManageStrategyEnum, Boolean> function) {
        return LibManageStrategyEnum.getStrategy(docId)
                .map(function)
                .orElse(true);
    }

    /**
     * Runs the consumer only if a strategy exists for the docId.
     */
    private void consumerStrategy(String docId, Consumer<LibManageStrategyEnum> consumer) {
        LibManageStrategyEnum.getStrategy(docId)
                .ifPresent(consumer);
    }

    /**
     * Applies the default sort consumer to the failed libraries, then maps each one to a row of
     * version text and library name.
     */
    private List<LibDeleteFailDto> getLibDeleteFailDtos(List<LibResponseDto> libResponseDtos) {
        // Sorting happens first, so the rows follow the default sort order.
        DocSortStrategyEnum.DEFAULT_SORT.getLibDtosSortConsumer().accept(libResponseDtos);
        List<LibDeleteFailDto> delFailedDtos = new ArrayList<>();
        for (LibResponseDto libResponseDto : libResponseDtos) {
            LibDeleteFailDto libDeleteFailDto = new LibDeleteFailDto();
            // A blank library version becomes "" before it is formatted.
            String libVersion = StringUtils.defaultIfBlank(libResponseDto.getLibV(), "");
            // The version text combines product version, library version and formatted issue date.
            libDeleteFailDto.setVersion(
                    LibMsgShowUtils.getPageVersionInformation(libResponseDto.getProductV(), libVersion,
                            LibMsgShowUtils.getFormatIssueDate(libResponseDto.getIssueDate())));
            libDeleteFailDto.setLibName(libResponseDto.getLibName());
            delFailedDtos.add(libDeleteFailDto);
        }
        return delFailedDtos;
    }
}
