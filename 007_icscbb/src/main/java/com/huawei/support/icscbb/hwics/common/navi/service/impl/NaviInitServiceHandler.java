/*
 * Singleton that builds navigation data for documents: it creates the navi tables, clears and
 * re-parses pid and meta data, and generates per-pid navigation XML from map files inside document
 * packages. initNavi walks a map from document id to package path. For each document, initPids
 * keeps one status row per pid, moving it from start (or update start) to parsing and then to
 * success or failed. parsePid opens the pid's map file from the package stored under the document
 * id and feeds it to SaxParserPid, which is given a target path under the navigation storage path.
 * The four mappers are fetched once, when the class loads, and every call shares them.
 */
package com.huawei.support.icscbb.hwics.common.navi.service.impl;

import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageAdapter;
import com.huawei.support.icscbb.hwics.common.navi.constant.NaviCommonConstants;
import com.huawei.support.icscbb.hwics.common.navi.dao.IcsNaviStatusDaoHandler;
import com.huawei.support.icscbb.hwics.common.navi.dao.IcsNaviTopicDaoHandler;
import com.huawei.support.icscbb.hwics.common.navi.dao.IcsNaviTopicMetaDaoHandler;
import com.huawei.support.icscbb.hwics.common.navi.dao.IcsNaviTopicRelationDaoHandler;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsNaviStatusDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicBaseDo;
import com.huawei.support.icscbb.hwics.common.navi.mapper.IcsNaviStatusMapper;
import com.huawei.support.icscbb.hwics.common.navi.mapper.IcsNaviTopicMapper;
import com.huawei.support.icscbb.hwics.common.navi.mapper.IcsNaviTopicMetaMapper;
import com.huawei.support.icscbb.hwics.common.navi.mapper.IcsNaviTopicRelationMapper;
import com.huawei.support.icscbb.hwics.common.navi.parse.SaxParserPid;
import com.huawei.support.icscbb.hwics.common.navi.service.NaviInitService;
import com.huawei.support.icscbb.hwics.common.navi.util.IcsNaviUtil;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icscbb.util.pool.ZipFilePool;
import com.huawei.support.icscbb.util.xml.sax.SAXParserUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.xml.sax.SAXException;

/**
 * navi初始化操作实现类
 */
public class NaviInitServiceHandler implements NaviInitService {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(NaviInitServiceHandler.class);

    /**
     * The mappers are resolved during class initialization, so the mapper lookup must work before
     * first use.
     */
    private static final IcsNaviTopicMapper ICS_TOPIC_MAPPER = DbMapperUtils.getMapper(IcsNaviTopicMapper.class);

    private static final IcsNaviTopicMetaMapper ICS_TOPICMETA_MAPPER = DbMapperUtils
            .getMapper(IcsNaviTopicMetaMapper.class);

    private static final IcsNaviTopicRelationMapper ICS_TOPICRELATION_MAPPER = DbMapperUtils
            .getMapper(IcsNaviTopicRelationMapper.class);

    private static final IcsNaviStatusMapper ICS_STATUS_MAPPER = DbMapperUtils.getMapper(IcsNaviStatusMapper.class);

    /**
     * Private, so the holder's instance is the only one.
     */
    private NaviInitServiceHandler() {
    }

    /**
     * 单例模式，内部类
     *
     * @return NaviInitServiceHandler
     */
    public static NaviInitServiceHandler getInstance() {
        // The holder idiom creates the instance lazily, on the first access to the holder class.
        return NaviInitHandlerHolder.INSTANCE;
    }

    @Override
    public void createNaviTb() {
        // Creates the tables in a fixed order: topic, meta, relation, then status.
        IcsNaviTopicDaoHandler.createNaviTopicTb(ICS_TOPIC_MAPPER);
        IcsNaviTopicMetaDaoHandler.creatTopicMetaTb(ICS_TOPICMETA_MAPPER);
        IcsNaviTopicRelationDaoHandler.creatTopicRelationTb(ICS_TOPICRELATION_MAPPER);
        IcsNaviStatusDaoHandler.createNaviTopicTb(ICS_STATUS_MAPPER);
    }

    @Override
    public boolean initNaviToDb(String path, IcsTopicBaseDo profileInfo, List<String> pids) {
        boolean isSuccess = true;

        // Existing topic rows for the document are removed before parsing, so they are already
        // gone if the parse then fails and false is returned.
        deleteNaviFromTb(profileInfo);
        if (!IcsNaviServiceCommonMethod.parsePid(path, profileInfo, pids, null)) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "Init navi--parsePid failed. code: {0}",
                    NaviCommonConstants.NAVI_INIT_PID_FAILED);
            isSuccess = false;
        }
        return isSuccess;
    }

    public void parseMeta(String path, IcsTopicBaseDo profileInfo) {
        // Meta and relation rows are deleted before parsing. A parse failure is only logged, and
        // the caller gets no result.
        IcsNaviTopicMetaDaoHandler.deleteNaviTopicMetas(ICS_TOPICMETA_MAPPER, profileInfo.getDocId());
        IcsNaviTopicRelationDaoHandler.deleteNaviTopicRelations(ICS_TOPICRELATION_MAPPER, profileInfo.getDocId());
        if (!IcsNaviServiceCommonMethod.parseMeta(path, profileInfo, null, null)) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "Init navi--parseMeta failed. code: {0}",
                    NaviCommonConstants.NAVI_INIT_TOPIC_FAILED);
        }
    }

    /**
     * 删除已存在的navi数据
     *
     * @param profileInfo docTitleDo
     */
    private void deleteNaviFromTb(IcsTopicBaseDo profileInfo) {
        String docId = profileInfo.getDocId();
        // A blank docId skips the deletion, but the caller still goes on to parse.
        if (StringUtils.isNotBlank(docId)) {
            IcsNaviTopicDaoHandler.deleteNaviTopics(ICS_TOPIC_MAPPER, profileInfo.getDocId());
        }
    }

    @Override
    public boolean initNavi(IcsTopicBaseDo profileInfo, List<String> pids, Map<String, String> rePaths) {
        // An AtomicBoolean is used because the forEach lambda below cannot assign a local
        // variable.
        AtomicBoolean isSuccess = new AtomicBoolean(false);
        if (profileInfo == null) {
            return isSuccess.get();
        }

        String docId = profileInfo.getDocId();
        // Null or empty pids or rePaths return false before any status row is written.
        if (CollectionUtils.isEmpty(pids) || MapUtils.isEmpty(rePaths)) {
            return isSuccess.get();
        }

        if (MapUtils.isEmpty(rePaths)) {
            isSuccess.set(initPids(null, docId, pids, rePaths));
        } else {
            // Each entry overwrites the flag, so the return value is that of the last entry
            // visited. The entry whose key equals docId is the main document and uses the given
            // pids with no main id. Every other key is treated as a referenced document: its pids
            // are read from the topic table, docId is passed as the main id, and the path map is
            // reordered by modifyMapOrder.
            rePaths.forEach((key, value) -> {
                if (Strings.CS.equals(key, docId)) {
                    isSuccess.set(initPids(null, docId, pids, rePaths));
                } else {
                    isSuccess.set(
                            initPids(docId, key, getPids(key),
                                    IcsNaviServiceCommonMethod.modifyMapOrder(key, rePaths)));
                }
            });
        }
        return isSuccess.get();
    }

    private List<String> getPids(String docId) {
        return IcsNaviTopicDaoHandler.getPidsByDocId(ICS_TOPIC_MAPPER, docId);
    }

    private boolean initPids(String maindDocId, String docId, List<String> pids, Map<String, String> rePaths) {
        boolean isSuccess = false;
        // The status key is the plain docId unless a different, non-blank main id is given; in
        // that case both ids are formatted into STATUS_DOCID.
        String statusDocId = docId;
        if (StringUtils.isNotBlank(maindDocId) && !Strings.CS.equals(maindDocId, docId)) {
            statusDocId = String.format(Locale.ENGLISH, NaviCommonConstants.STATUS_DOCID, maindDocId, docId);
        }
        // The flag is overwritten by each pid, so the method reports the outcome of the last pid,
        // and false for an empty list. Every pid gets its own final status whether or not an
        // earlier one failed.
        for (String pid : pids) {
            IcsNaviStatusDo status = IcsNaviStatusServiceHandler.getInstance().getPidByDocId(statusDocId, pid);
            status = initPidStatus(statusDocId, pid, status);
            boolean pidSuccess = parsePid(maindDocId, docId, pid, rePaths, status);
            if (pidSuccess) {
                isSuccess = true;
                updateStatus(status, NaviCommonConstants.NAVI_PID_STATUS_SUCCESS);
            } else {
                isSuccess = false;
                updateStatus(status, NaviCommonConstants.NAVI_PID_STATUS_FAILED);
            }
            CodeCCUtils.INSTANCE.debugLog(LOGGER, "Create Pid XML. docId: {0}, pidId: {1}, status: {2}", docId, pid,
                    pidSuccess);
        }
        return isSuccess;
    }

    private IcsNaviStatusDo initPidStatus(String docId, String pid, IcsNaviStatusDo status) {
        IcsNaviStatusDo icsNaviStatusDo = status;
        // A pid with no status row gets a new row marked START. An existing row is marked
        // UPDATE_START instead. The returned object carries the later status transitions.
        if (icsNaviStatusDo == null) {
            icsNaviStatusDo = new IcsNaviStatusDo();
            icsNaviStatusDo.setDocId(docId);
            icsNaviStatusDo.setPidId(pid);
            icsNaviStatusDo.setStatus(NaviCommonConstants.NAVI_PID_STATUS_START);
            IcsNaviStatusServiceHandler.getInstance().add(icsNaviStatusDo);
        } else {
            icsNaviStatusDo.setStatus(NaviCommonConstants.NAVI_PID_STATUS_UPDATE_START);
            IcsNaviStatusServiceHandler.getInstance().updateStatus(icsNaviStatusDo);
        }
        return icsNaviStatusDo;
    }

    private void updateStatus(IcsNaviStatusDo statusDo, String newStatus) {
        // The stored row is updated from the object that getUpdateStatusDo builds out of the
        // current status and the new value.
        IcsNaviStatusServiceHandler.getInstance()
                .updateStatus(IcsNaviServiceCommonMethod.getUpdateStatusDo(statusDo, newStatus));
    }

    private boolean parsePid(String maindDocId, String docId, String pidId, Map<String, String> rePaths,
                             IcsNaviStatusDo status) {
        boolean isSuccess = false;
        // For example, pid "p1" gives "resources/infocenter_service/map/p1.xml".
        String filePath = String.format(Locale.ENGLISH, "resources/infocenter_service/map/%s.xml", pidId);
        CodeCCUtils.INSTANCE.debugLog(LOGGER, "Pid filePath: {0}", filePath);
        // The package path is looked up by docId in rePaths, and try-with-resources closes the
        // stream on every exit.
        try (InputStream is = ZipFilePool.getInputStream(rePaths.get(docId), filePath)) {
            // A missing map file returns false before PARSING is recorded, so the status goes
            // straight from start to failed.
            if (is == null) {
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "{0}.xml is not found.", pidId);
                return isSuccess;
            }

            updateStatus(status, NaviCommonConstants.NAVI_PID_STATUS_PARSING);
            // 解析并生成navi xml
            SaxParserPid saxParser = new SaxParserPid(
                    IcsNaviUtil.getPidXmlPath(maindDocId, docId, pidId,
                            IcsLiteStorageAdapter.INSTANCE.getIcsNavPath()),
                    0).setIcsNaviTopicMetaDao(null)
                    .setRootDocId(docId)
                    .setPidId(pidId)
                    // 构造获取zip包的path
                    .setPaths(rePaths)
                    .setLibPath(rePaths.get(docId));
            // An IOException or SAXException from opening or parsing is caught below, logged, and
            // turned into false.
            SAXParserUtils.parseXml(is, saxParser);
            isSuccess = true;
        } catch (IOException | SAXException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Error parserXml {0}.xml.", e, pidId);
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * navi初始化工具类单例模式
     */
    private static class NaviInitHandlerHolder {
        /**
         * Created when the holder class is initialized, which the JVM does once and thread-safely.
         */
        private static final NaviInitServiceHandler INSTANCE = new NaviInitServiceHandler();
    }
}
