/*
 * Singleton that runs the navigation (table of contents) feature for ICS document libraries. It
 * writes per-document build status rows and wakes the producer/consumer init queue that reads
 * them. It answers navigation JSON queries by trying lookup strategies in a fixed order, serves
 * topic previews and raw archive streams, removes nav directories of documents no longer in the
 * content pool, and builds first-level doc-nav trees. The status table is the shared hand-off:
 * init, updateMainDocPids and continueInitNavi write it, and getAll reads it to choose between
 * temporary and final navigation.
 */
package com.huawei.support.icslite.business.ics.navi.service.impl;

import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageAdapter;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.service.impl.IcsContentPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.icspid.dto.IcsPidDo;
import com.huawei.support.icscbb.hwics.common.navi.constant.NaviCommonConstants;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsNaviStatusDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicMetaDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.QueryMetaAndFilterDto;
import com.huawei.support.icscbb.hwics.common.navi.service.impl.IcsNaviStatusServiceHandler;
import com.huawei.support.icscbb.hwics.common.navi.service.impl.IcsNaviTopicMetaServiceHandler;
import com.huawei.support.icscbb.hwics.common.navi.service.impl.IcsNaviTopicRelationServiceHandler;
import com.huawei.support.icscbb.hwics.common.navi.service.impl.IcsNaviTopicServiceHandler;
import com.huawei.support.icscbb.hwics.common.navi.service.impl.NaviInitServiceHandler;
import com.huawei.support.icscbb.hwics.common.navi.util.IcsNaviUtil;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.pool.ZipFilePool;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.docnav.dto.IcsDocnavDto;
import com.huawei.support.icslite.business.docnav.dto.IcsDocnavPathDto;
import com.huawei.support.icslite.business.docnav.dto.IcsDocnavTreeDto;
import com.huawei.support.icslite.business.docnav.serviceimpl.IcsDocnavBusinessServiceHandler;
import com.huawei.support.icslite.business.ics.navi.constant.IcsNaviLogConstants;
import com.huawei.support.icslite.business.ics.navi.constant.TopicInfoUtils;
import com.huawei.support.icslite.business.ics.navi.dto.IcsRelationDto;
import com.huawei.support.icslite.business.ics.navi.dto.IcsTopicDto;
import com.huawei.support.icslite.business.ics.navi.dto.mapper.IcsRelationConverter;
import com.huawei.support.icslite.business.ics.navi.dto.mapper.IcsTopicConverter;
import com.huawei.support.icslite.business.ics.navi.dto.query.IcsRelationQuery;
import com.huawei.support.icslite.business.ics.navi.dto.query.IcsTopicQuery;
import com.huawei.support.icslite.business.ics.navi.handler.IcsNaviInitHandler;
import com.huawei.support.icslite.business.ics.navi.handler.IcsRelationHandler;
import com.huawei.support.icslite.business.ics.navi.service.IcsNaviBusiness;
import com.huawei.support.icslite.business.ics.navi.thread.IcsInitQueueConsumer;
import com.huawei.support.icslite.business.ics.navi.thread.IcsInitQueueProducer;
import com.huawei.support.icslite.business.libloadprocess.dto.NaviProcessDto;
import com.huawei.support.icslite.business.libloadprocess.service.impl.LibLoadProcessServiceHandler;
import com.huawei.support.icslite.business.libloadprocess.utils.LibLoadProcessUtils;
import com.huawei.support.icslite.business.officepreview.dto.PreviewDto;
import com.huawei.support.icslite.business.officepreview.handler.PreviewHandler;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.i18n.init.I18nResources;
import com.huawei.wsf.core.HWEncoder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.mybatis.spring.MyBatisSystemException;
import org.owasp.esapi.errors.EncodingException;
import org.springframework.dao.DataIntegrityViolationException;

public class IcsNaviBusinessHandler implements IcsNaviBusiness {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IcsNaviBusinessHandler.class);
    /**
     * Computed once at class load. It is passed to PreviewHandler both for conversion status and
     * for source views, so both work under the same directory.
     */
    private static final String ICS_RESOURCE_PATH =
        IcsCommonServiceHandler.getInstance().getDefaultResPath() + File.separator + "ics";
    /**
     * Order matters: getNavJson returns the first non-blank result. A QMS filter therefore wins
     * over a position, a position over a topic id, and the pid's first floor is the last fallback.
     */
    private static final List<Function<IcsTopicQuery, String>> NAVI_FUNCTION_LIST =
        new ArrayList<Function<IcsTopicQuery, String>>() {
            {
                add(IcsNaviBusinessHandler::getNavWithQms);
                add(IcsNaviBusinessHandler::getNavWithPosition);
                add(IcsNaviBusinessHandler::getNavWithTopic);
                add(IcsNaviBusinessHandler::getNavWithPid);
            }
        };
    /**
     * String.split takes a regex, so the dot is escaped. A path such as "2.3" splits into two
     * segments; an unescaped "." would match every character.
     */
    private static final String DOC_NAV_ITEM_PATH_POINT = "\\.";
    /**
     * Joins a docnav id and a nav item path into a tree node id, for example "D" and "2.3" give
     * "D-2.3".
     */
    private static final String DOC_NAV_ID_PATH_POINT_CONNECT_LINE = "-";
    /**
     * Static and shared by all callers, keyed by document id. In this class it is only ever
     * cleared per document, in deleteByDocId.
     */
    private static Map<String, Integer> naviMap = new ConcurrentHashMap<String, Integer>();
    /**
     * Format template with two placeholders, filled with docId and filePath in topicSourceView.
     */
    private String icsPreviewDownload =
        I18nResources.INSTANCE.getValueByKey("browse.ics.topic.download.url.two.param");

    /**
     * Private so the only instance is the one built by the holder class.
     */
    private IcsNaviBusinessHandler() {
    }

    /**
     * Lazy holder idiom: the JVM creates INSTANCE once, when IcsNaviBusinessHolder is first
     * loaded, and class initialisation makes that creation thread-safe.
     */
    public static IcsNaviBusinessHandler getInstance() {
        return IcsNaviBusinessHolder.INSTANCE;
    }

    @Override
    public void createNaviTb() {
        NaviInitServiceHandler.getInstance().createNaviTb();
    }

    @Override
    public void startQueue() {
        CodeCCUtils.INSTANCE.infoLog(IcsNaviBusinessHandler.LOGGER, "IcsNaviBusinessHandler startQueue.");
        IcsInitQueueConsumer.getInstance().start();
        IcsInitQueueProducer.getInstance().start();
    }

    /**
     * Starts the producer task only if it is not already running, then always asks it to loop
     * again. It runs after each status write in init, updateMainDocPids and continueInitNavi.
     */
    private void addQueue() {
        if (!IcsInitQueueProducer.getInstance().isRun()) {
            IcsInitQueueProducer.getInstance().taskStart();
        }
        IcsInitQueueProducer.getInstance().toReLoop();
    }

    @Override
    public void init(IcsContentDo profile) {
        if (profile == null || StringUtils.isBlank(profile.getDocId())) {
            CodeCCUtils.INSTANCE.infoLog(IcsNaviBusinessHandler.LOGGER, "Init icsNavi's param is wrong.");
            return;
        }
        IcsNaviStatusServiceHandler.getInstance().delete(profile.getDocId());
        addStatus(profile, NaviCommonConstants.NAVI_PID_STATUS_START);
        addQueue();
    }

    @Override
    public void updateMainDocPids(String docId) {
        if (StringUtils.isBlank(docId)) {
            CodeCCUtils.INSTANCE.infoLog(IcsNaviBusinessHandler.LOGGER, "Update icsNavi's docId is blank.");
            return;
        }
        IcsContentDo contentDo = IcsContentPoolServiceHandler.getInstance().get(docId);
        addStatus(contentDo, NaviCommonConstants.NAVI_PID_STATUS_UPDATE_START);
        addQueue();
    }

    @Override
    public int deleteByDocId(String docId) {
        try {
            if (StringUtils.isBlank(docId)) {
                return NaviCommonConstants.NAVI_INIT_DELETE_PARAMETERS_ERROR;
            }
            naviMap.remove(docId);
            deleteNaviFromTb(docId);
            IcsNaviStatusServiceHandler.getInstance().delete(docId);
            return NaviCommonConstants.NAVI_INIT_DELETE_SUCCESS;
        } catch (DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(IcsNaviBusinessHandler.LOGGER, "deleteNavis error. docId:{0}",
                new Object[]{docId, e});
            return NaviCommonConstants.NAVI_INIT_DELETE_FAILED;
        }
    }

    /**
     * Clears the three navigation tables (topics, topic meta and relations) for one document.
     */
    private void deleteNaviFromTb(String docId) {
        IcsNaviTopicServiceHandler.getInstance().deleteByDocId(docId);
        IcsNaviTopicMetaServiceHandler.getInstance().deleteByDocId(docId);
        IcsNaviTopicRelationServiceHandler.getInstance().deleteByDocId(docId);
    }

    @Override
    public String getConvertStatus(String topicDocId, String filePath) {
        return PreviewHandler.getInstance().getConvertStatus(topicDocId, filePath, ICS_RESOURCE_PATH);
    }

    @Override
    public IcsTopicDto getBaseTopic(String docId, String topicId) {
        return IcsTopicConverter.INSTANCE
            .domain2dto(IcsNaviTopicServiceHandler.getInstance().getTopic(docId, topicId));
    }

    @Override
    public IcsTopicDto getTopicFromNavi(IcsTopicQuery icsTopicQuery) {
        IcsTopicDto result = null;
        if (StringUtils.isBlank(icsTopicQuery.getTopicUrl())) {
            return result;
        }
        IcsTopicMetaDo topicMeta = IcsNaviTopicMetaServiceHandler.getInstance()
            .getTopicByTopicUrl(icsTopicQuery.getDocId(), icsTopicQuery.getTopicUrl());
        if (topicMeta == null) {
            return result;
        }
        IcsTopicDo topic = IcsNaviTopicServiceHandler.getInstance()
            .getOneTopicInNavi(icsTopicQuery.getDocId(), icsTopicQuery.getPidId(), icsTopicQuery.getTopicId(),
                icsTopicQuery.getTopicUrl());
        if (topic == null) {
            return result;
        }
        // The pid id is set before the topic id, so a failure on the topic id leaves the pid id
        // already encoded.
        try {
            topic.setPidId(HWEncoder.encodeForURL(topic.getPidId()));
            topic.setTopicId(HWEncoder.encodeForURL(topic.getTopicId()));
        } catch (EncodingException e) {
            CodeCCUtils.INSTANCE.errorLog(IcsNaviBusinessHandler.LOGGER, "Encoding error.", e);
        }
        return IcsTopicConverter.INSTANCE.domain2dto(topic);
    }

    @Override
    public List<IcsRelationDto> getRelations(String docId, String topicId) {
        return IcsRelationConverter.INSTANCE.domain2dto(IcsNaviTopicRelationServiceHandler.getInstance()
            .getRelationsByTopicId(docId, topicId));
    }

    @Override
    public String getRelatedRecommends(IcsRelationQuery icsRelationQuery) {
        return IcsRelationHandler.getInstance().getRelatedRecommends(icsRelationQuery);
    }

    @Override
    public InputStream topicSourceView(String docId, String filePath) throws IOException {
        IcsContentDo profile = Optional.ofNullable(IcsContentPoolServiceHandler.getInstance().get(docId))
            .orElse(new IcsContentDo());
        final Locale locale = Locale.ENGLISH;
        String officeDownloadUrl = String.format(locale, icsPreviewDownload, docId, filePath);
        PreviewDto previewDto = new PreviewDto().setLibPath(profile.getPath()).setFilePath(filePath);
        IcsContentDo icsContentDo = IcsContentPoolServiceHandler.getInstance().get(docId);
        previewDto.setLang(icsContentDo == null ? "en" : icsContentDo.getLang());
        return PreviewHandler.getInstance()
                .getTopicSourceView(previewDto, docId, ICS_RESOURCE_PATH, officeDownloadUrl);
    }

    @Override
    public InputStream topicSourceStream(String docId, String filePath) throws IOException {
        IcsContentDo profile = Optional.ofNullable(IcsContentPoolServiceHandler.getInstance().get(docId))
            .orElse(new IcsContentDo());
        return ZipFilePool.getInputStream(profile.getPath(), filePath);
    }

    @Override
    public String getAll(IcsTopicQuery icsTopicQuery) {
        if (icsTopicQuery == null) {
            return "";
        }
        if (StringUtils.isNotBlank(getLibLoadStatus(icsTopicQuery))) {
            return getTmpNavJson(icsTopicQuery);
        }
        FileUtils
            .deleteQuietly(FileUtils.getFile(IcsNaviUtil.getTmpPidXmlPath(icsTopicQuery.getRealRelationDocId(),
                icsTopicQuery.getPidId(), IcsLiteStorageAdapter.INSTANCE.getIcsNavPath())));
        return getNavJson(icsTopicQuery);
    }

    /**
     * Returns "" only when the pid-level status maps to SUCCESS. Otherwise it reads the status
     * with a null pid id: if that is SUCCESS it reports the pid's status, else its own. For
     * example, a missing pid row gives FAILED; with the other row SUCCESS, FAILED is returned and
     * getAll serves temporary navigation.
     */
    private String getLibLoadStatus(IcsTopicQuery icsTopicQuery) {
        String statusDocId = icsTopicQuery.getStatusDocId();
        String pidStatus = getPidStatus(statusDocId, icsTopicQuery.getPidId());
        if (!StringUtils.equals(IcsNaviLogConstants.STATUS_SUCCESS, pidStatus)) {
            String docStatus = getPidStatus(statusDocId, null);
            return StringUtils.equals(IcsNaviLogConstants.STATUS_SUCCESS, docStatus) ? pidStatus : docStatus;
        }
        return "";
    }

    /**
     * Runs each strategy in NAVI_FUNCTION_LIST and stops at the first non-blank JSON. It returns
     * "" if every strategy comes back blank.
     */
    private String getNavJson(IcsTopicQuery icsTopicQuery) {
        for (Function<IcsTopicQuery, String> naviFunction : NAVI_FUNCTION_LIST) {
            String navJson = naviFunction.apply(icsTopicQuery);
            if (StringUtils.isNotBlank(navJson)) {
                return navJson;
            }
        }
        return "";
    }

    /**
     * Returns "" when the document is not in the content pool. It tries a QMS filter, then the
     * topic id, then the pid's temporary first floor, which uses the version relation path map of
     * realRelationDocId. Unlike the final chain, it has no position step.
     */
    private String getTmpNavJson(IcsTopicQuery icsTopicQuery) {
        IcsContentDo contentDo = IcsContentPoolServiceHandler.getInstance().get(icsTopicQuery.getDocId());
        if (Objects.isNull(contentDo)) {
            return "";
        }
        String realRelationDocId = icsTopicQuery.getRealRelationDocId();
        Map<String, String> versionRelationsPathMap = IcsNaviInitHandler.getInstance().getVersionRelationsPathMap(
            IcsContentPoolServiceHandler.getInstance().get(realRelationDocId));
        String navJson = getTmpNavWithQms(icsTopicQuery);
        if (StringUtils.isBlank(navJson)) {
            navJson = getTmpNavWithTopic(icsTopicQuery);
        }
        if (StringUtils.isBlank(navJson)) {
            navJson = IcsNaviTopicServiceHandler.getInstance().getTmpFirstFloor(realRelationDocId,
                icsTopicQuery.getPidId(), versionRelationsPathMap);
        }
        return navJson;
    }

    /**
     * The raw QMS string is parsed by qmsHandle and narrowed by qmsFilter. An empty result gives
     * "" so the caller moves on to the topic id.
     */
    private String getTmpNavWithQms(IcsTopicQuery icsTopicQuery) {
        List<QueryMetaAndFilterDto> qmsList = TopicInfoUtils.qmsFilter(TopicInfoUtils.qmsHandle(icsTopicQuery.getQms()));
        if (CollectionUtils.isEmpty(qmsList)) {
            return "";
        }
        return IcsNaviTopicServiceHandler.getInstance().getTmpNavWithQms(icsTopicQuery.getRealRelationDocId(),
            icsTopicQuery.getPidId(), qmsList);
    }

    /**
     * A blank topic id gives "" so the caller falls back to the temporary first floor.
     */
    private String getTmpNavWithTopic(IcsTopicQuery icsTopicQuery) {
        String topicId = icsTopicQuery.getTopicId();
        if (StringUtils.isBlank(topicId)) {
            return "";
        }
        return IcsNaviTopicServiceHandler.getInstance().getTmpByTopicId(icsTopicQuery.getRealRelationDocId(),
            icsTopicQuery.getPidId(), topicId);
    }

    /**
     * Same QMS parsing as the temporary variant, but it queries the final tables with both docId
     * and realRelationDocId.
     */
    private static String getNavWithQms(IcsTopicQuery icsTopicQuery) {
        List<QueryMetaAndFilterDto> qmsList = TopicInfoUtils.qmsFilter(TopicInfoUtils.qmsHandle(icsTopicQuery.getQms()));
        if (CollectionUtils.isEmpty(qmsList)) {
            return "";
        }
        return IcsNaviTopicServiceHandler.getInstance().getAll(icsTopicQuery.getDocId(),
            icsTopicQuery.getRealRelationDocId(), icsTopicQuery.getPidId(), qmsList);
    }

    /**
     * A blank topic id gives "", letting getNavJson try the pid's first floor next.
     */
    private static String getNavWithTopic(IcsTopicQuery icsTopicQuery) {
        String topicId = icsTopicQuery.getTopicId();
        if (StringUtils.isBlank(topicId)) {
            return "";
        }
        return IcsNaviTopicServiceHandler.getInstance().getByTopicId(icsTopicQuery.getDocId(),
            icsTopicQuery.getRealRelationDocId(), icsTopicQuery.getPidId(), topicId);
    }

    /**
     * The JSON is accepted only if it is non-blank and contains the position string literally.
     * Otherwise "" is returned and the chain falls through to the topic id and the pid.
     */
    private static String getNavWithPosition(IcsTopicQuery icsTopicQuery) {
        String position = icsTopicQuery.getPosition();
        if (StringUtils.isBlank(position)) {
            return "";
        }
        String navJson = IcsNaviTopicServiceHandler.getInstance().getByPosition(icsTopicQuery.getDocId(),
            icsTopicQuery.getRealRelationDocId(), icsTopicQuery.getPidId(), position);
        if (StringUtils.isNotBlank(navJson) && StringUtils.contains(navJson, position)) {
            return navJson;
        }
        return "";
    }

    /**
     * Final fallback, with no guard of its own. Whatever it returns, blank or not, decides the
     * result once the earlier strategies are blank.
     */
    private static String getNavWithPid(IcsTopicQuery icsTopicQuery) {
        return IcsNaviTopicServiceHandler.getInstance().getFirstFloor(icsTopicQuery.getDocId(),
            icsTopicQuery.getRealRelationDocId(), icsTopicQuery.getPidId());
    }

    @Override
    public String getChilds(String maindDocId, String docId, String pidId, String position) {
        IcsPidDo icsPidDo = IcsDocnavBusinessServiceHandler.getInstance().getPid(docId, pidId);
        icsPidDo = Objects.isNull(icsPidDo) ? IcsDocnavBusinessServiceHandler.getInstance().getPid(maindDocId, pidId)
            : icsPidDo;
        String childDocId = Objects.isNull(icsPidDo) ? docId : icsPidDo.getDocId();
        return IcsNaviTopicServiceHandler.getInstance().getChilds(maindDocId,
            StringUtils.isBlank(childDocId) ? maindDocId : childDocId, pidId, position);
    }

    @Override
    public String getByTopicUrl(String maindDocId, String docId, String pidId, String topicUrl) {
        return IcsNaviTopicServiceHandler.getInstance().getByTopicUrl(maindDocId,
            StringUtils.isBlank(docId) ? maindDocId : docId, pidId, topicUrl);
    }

    @Override
    public void deleteRedundancyFile() {
        CodeCCUtils.INSTANCE.infoLog(IcsNaviBusinessHandler.LOGGER, "IcsNaviBusinessHandler deleteRedundancyFile.");
        File icsFile = FileUtils.getFile(IcsLiteStorageAdapter.INSTANCE.getIcsNavPath());
        if (!IcsFileUtils.isDirectory(icsFile)) {
            return;
        }
        File[] docFiles = icsFile.listFiles();
        if (ArrayUtils.isEmpty(docFiles)) {
            FileUtils.deleteQuietly(icsFile);
            return;
        }
        for (File docFile : docFiles) {
            String name = docFile.getName();
            IcsContentDo profile = IcsContentPoolServiceHandler.getInstance().get(name);
            if (profile == null) {
                File deleteFile = getDeleteFile(docFile);
                if (IcsFileUtils.delFileOrDir(deleteFile, IcsLiteStorageAdapter.INSTANCE.getIcsNavPath())) {
                    deleteByDocId(name);
                    CodeCCUtils.INSTANCE.infoLog(IcsNaviBusinessHandler.LOGGER,
                            "delete nav directory success. ics directoryname:" + docFile.getName());
                }
            }
        }
    }

    /**
     * Returns the first child named "nav", ignoring case. It returns null when docFile is null, is
     * not a directory, is empty, or has no such child.
     */
    private File getDeleteFile(File docFile) {
        File delFile = null;
        if (docFile == null || !docFile.isDirectory()) {
            return delFile;
        }
        File[] files = docFile.listFiles();
        if (ArrayUtils.isEmpty(files)) {
            return delFile;
        }
        for (File file : files) {
            if (StringUtils.equalsIgnoreCase(file.getName(), "nav")) {
                delFile = file;
                break;
            }
        }
        return delFile;
    }

    /**
     * Collapses the detailed status codes into three results: SUCCESS, CREATING or FAILED. A
     * missing row, or a code that matches no case, falls through the default and stays FAILED.
     * Case labels on a String switch must be compile-time constants.
     */
    private String getPidStatus(String docId, String pidId) {
        IcsNaviStatusDo pid = IcsNaviStatusServiceHandler.getInstance().getPidByDocId(docId, pidId);
        String status = IcsNaviLogConstants.STATUS_FAILED;
        if (pid != null) {
            switch (pid.getStatus()) {
                case NaviCommonConstants.NAVI_PID_STATUS_UPDATE_SUCCESS:
                case NaviCommonConstants.NAVI_PID_STATUS_SUCCESS:
                    status = IcsNaviLogConstants.STATUS_SUCCESS;
                    break;
                case NaviCommonConstants.NAVI_PID_STATUS_START:
                case NaviCommonConstants.NAVI_PID_STATUS_UPDATE_PARSING:
                case NaviCommonConstants.NAVI_PID_STATUS_UPDATE_START:
                case NaviCommonConstants.NAVI_PID_STATUS_PARSING:
                    status = IcsNaviLogConstants.STATUS_CREATING;
                    break;
                case NaviCommonConstants.NAVI_PID_STATUS_FAILED:
                case NaviCommonConstants.NAVI_PID_STATUS_UPDATE_FAILED:
                    status = IcsNaviLogConstants.STATUS_FAILED;
                    break;
                default:
                    break;
            }
        }
        return status;
    }

    @Override
    public void continueInitNavi() {
        Consumer<String> initNaviConsumer = docId -> {
            List<IcsNaviStatusDo> docDo = IcsNaviStatusServiceHandler.getInstance().getDocStatusByDocId(docId);
            if (CollectionUtils.isEmpty(docDo)) {
                addStatus(IcsContentPoolServiceHandler.getInstance().get(docId),
                        NaviCommonConstants.NAVI_PID_STATUS_START);
            }
        };
        LibLoadProcessUtils.consumeIcsDocId(initNaviConsumer, "IcsNaviBusinessHandler continueInitNavi.");
        List<String> unFinishedDocIds =
                IcsNaviStatusServiceHandler.getInstance().getDocIdsByStatus(Arrays.asList(
                        NaviCommonConstants.NAVI_PID_STATUS_START,
                        NaviCommonConstants.NAVI_PID_STATUS_PARSING,
                        NaviCommonConstants.NAVI_PID_STATUS_UPDATE_START,
                        NaviCommonConstants.NAVI_PID_STATUS_UPDATE_PARSING));
        unFinishedDocIds.forEach(this::processDocId);
        addQueue();

    }

    @Override
    public void synOldVerAppIcsLibLoadNaviData() {
        Consumer<String> synOldDataConsumer = docId -> {
            List<IcsNaviStatusDo> docDos = IcsNaviStatusServiceHandler.getInstance().getDocStatusByDocId(docId);
            if (CollectionUtils.isEmpty(docDos)) {
                return;
            }
            IcsNaviStatusDo docDo = docDos.get(0);
            updateNaviProcess(docId, docDo);
        };
        LibLoadProcessUtils.consumeIcsDocId(synOldDataConsumer,
                "IcsNaviBusinessHandler synOldVerAppIcsLibLoadNaviData.");
    }

    /**
     * The record is tagged with lib type "ICS" and takes its path, start time (the row's ctime)
     * and status from the status row.
     */
    private void updateNaviProcess(String docId, IcsNaviStatusDo docDo) {
        LibLoadProcessServiceHandler.getInstance().updateNaviProcess(new NaviProcessDto()
                .setDocId(docId).setLibType("ICS").setPath(docDo.getPath())
                .setNaviStartTime(docDo.getCtime()).setNaviStatus(docDo.getStatus()));
    }

    /**
     * PARSING becomes START and UPDATE_PARSING becomes UPDATE_START, and each change is written
     * back. Rows in any other state are left as they are, so only rows caught mid-parse go back to
     * a start state.
     */
    private void processDocId(String docId) {
        List<IcsNaviStatusDo> status =
            IcsNaviStatusServiceHandler.getInstance().getDocStatusByDocId(docId);
        for (IcsNaviStatusDo statusDo : status) {
            String currentStatus = statusDo.getStatus();
            if (StringUtils.equals(currentStatus, NaviCommonConstants.NAVI_PID_STATUS_PARSING)) {
                statusDo.setStatus(NaviCommonConstants.NAVI_PID_STATUS_START);
                IcsNaviStatusServiceHandler.getInstance().updateStatus(statusDo);
            } else if (StringUtils.equals(currentStatus, NaviCommonConstants.NAVI_PID_STATUS_UPDATE_PARSING)) {
                statusDo.setStatus(NaviCommonConstants.NAVI_PID_STATUS_UPDATE_START);
                IcsNaviStatusServiceHandler.getInstance().updateStatus(statusDo);
            }
        }
    }

    /**
     * A null content record is ignored, which is how unknown document ids pass through init paths
     * without error.
     */
    private void addStatus(IcsContentDo contentDo, String status) {
        if (contentDo == null) {
            return;
        }
        IcsNaviStatusDo statusDo = createIcsNaviStatusDo(contentDo, status);
        IcsNaviStatusServiceHandler.getInstance().add(statusDo);
    }

    /**
     * Copies id, project, language, path and issue date from the content record and sets the
     * requested status. No existing row is read or changed here.
     */
    private IcsNaviStatusDo createIcsNaviStatusDo(IcsContentDo contentDo, String status) {
        IcsNaviStatusDo statusDo = new IcsNaviStatusDo();
        statusDo.setDocId(contentDo.getDocId());
        statusDo.setProjectId(contentDo.getProjectid());
        statusDo.setLang(contentDo.getLang());
        statusDo.setPath(contentDo.getPath());
        statusDo.setIssuedate(contentDo.getIssueDate());
        statusDo.setStatus(status);

        return statusDo;
    }

    @Override
    public List<IcsDocnavTreeDto> getFirstLevelNav(String docId) {
        List<IcsDocnavDto> docNavDtoList =
                IcsDocnavBusinessServiceHandler.getInstance().getDocnavDoList(docId);
        if (CollectionUtils.isEmpty(docNavDtoList)) {
            return Collections.emptyList();
        }

        int docNavNum = docNavDtoList.size();
        if (docNavNum == 1) {
            return getCategoryAndPid(docId, docNavDtoList.get(0).getDocnavId());
        }
        docNavDtoList = docNavNum > 6 ? docNavDtoList.subList(0, 6) : docNavDtoList;
        List<IcsDocnavTreeDto> firstNavDtoList = new ArrayList<>();
        for (IcsDocnavDto docNavDto : docNavDtoList) {
            String docNavId = docNavDto.getDocnavId();
            firstNavDtoList.add(new IcsDocnavTreeDto().setId(docNavId).setName(docNavDto.getDocnavName()));
            firstNavDtoList.addAll(getCategoryAndPid(docId, docNavId));
        }
        return firstNavDtoList;
    }

    /**
     * Each nav path adds a category node, followed by the pid nodes whose nav item path matches.
     * Pid groups are indexed by nav item path, so duplicate paths would make Collectors.toMap
     * throw IllegalStateException.
     */
    private List<IcsDocnavTreeDto> getCategoryAndPid(String docId, String docNavId) {
        List<IcsDocnavTreeDto> firstNavDtoList = new ArrayList<>();
        List<IcsDocnavPathDto> docNavPaths =
            IcsDocnavBusinessServiceHandler.getInstance().getDocNavPaths(docId, docNavId);
        List<IcsDocnavTreeDto> navPidList =
            IcsDocnavBusinessServiceHandler.getInstance().getNaviPid(docId, docNavId, "");
        Map<String, IcsDocnavTreeDto> navPidMap = navPidList.stream().filter(Objects::nonNull).collect(
                Collectors.toMap(IcsDocnavPathDto::getNavItemPath, Function.identity()));
        for (IcsDocnavPathDto docNavPath : docNavPaths) {
            firstNavDtoList.add(getDocNavTreeDto(docNavPath, docNavId, docNavPath.getNavItemName()));
            IcsDocnavTreeDto icsDocnavTreeDto = navPidMap.get(docNavPath.getNavItemPath());
            if (ObjectUtils.isNotEmpty(icsDocnavTreeDto)) {
                firstNavDtoList.addAll(icsDocnavTreeDto.getIcsPidSet().stream().map(icsDocNavTreeDto -> getNavPidNode(
                        icsDocNavTreeDto, docNavId)).collect(Collectors.toList()));
            }
        }
        return firstNavDtoList;
    }

    /**
     * A node without a pid record is passed through unchanged. Otherwise a new node is built with
     * id and parent from its nav path, named after the pid, and carrying the pid record, type and
     * pid id.
     */
    private IcsDocnavTreeDto getNavPidNode(IcsDocnavTreeDto icsDocNavTreeDto, String docNavId) {
        IcsPidDo icsPidDo = icsDocNavTreeDto.getIcsPidDo();
        return icsPidDo == null ? icsDocNavTreeDto
            : getDocNavTreeDto(icsDocNavTreeDto, docNavId, icsPidDo.getPidName()).setIcsPidDo(icsPidDo)
                .setType(icsDocNavTreeDto.getType()).setPidId(icsPidDo.getPidId());
    }

    /**
     * For docnav "D", path "2" gives id "D-2" and parent "D". Path "2.3" with parent path "2"
     * gives id "D-2.3" and parent "D-2". An empty path splits to one segment and so is parented to
     * the docnav.
     */
    private IcsDocnavTreeDto getDocNavTreeDto(IcsDocnavPathDto icsDocNavPathDto, String docNavId, String name) {
        IcsDocnavTreeDto icsDocNavTreeDto = new IcsDocnavTreeDto();
        String navItemPath = icsDocNavPathDto.getNavItemPath();
        icsDocNavTreeDto.setName(name);
        icsDocNavTreeDto.setId(docNavId + IcsNaviBusinessHandler.DOC_NAV_ID_PATH_POINT_CONNECT_LINE + navItemPath);
        if (navItemPath.split(DOC_NAV_ITEM_PATH_POINT).length == 1) {
            icsDocNavTreeDto.setParentId(docNavId);
        } else {
            icsDocNavTreeDto.setParentId(docNavId + IcsNaviBusinessHandler.DOC_NAV_ID_PATH_POINT_CONNECT_LINE +
                    icsDocNavPathDto.getParentItemPath());
        }
        return icsDocNavTreeDto;
    }

    /**
     * Holds the single instance; see getInstance.
     */
    private static class IcsNaviBusinessHolder {
        private static final IcsNaviBusinessHandler INSTANCE = new IcsNaviBusinessHandler();
    }

}
