/*
 * Creates the navigation tables and loads a document's navigation data into them. initNaviToDb
 * runs the shared pid and meta parsers over one path. initNavi walks a map of document IDs to
 * library paths and hands each entry to initPids. For every pid, initPids keeps a status row,
 * opens the pid's map XML through ZipFilePool and streams it into SaxParserPid. A pid's status
 * goes from start (or update-start when a row already exists) to parsing, then to success or
 * failed, all through the injected status service.
 */
package com.huawei.support.icscbb.hwics.common.navi.service.impl;

import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageAdapter;
import com.huawei.support.icscbb.hwics.common.navi.constant.NaviCommonConstants;
import com.huawei.support.icscbb.hwics.common.navi.dao.IcsNaviTopicDao;
import com.huawei.support.icscbb.hwics.common.navi.dao.IcsNaviTopicMetaDao;
import com.huawei.support.icscbb.hwics.common.navi.dao.IcsNaviTopicRelationDao;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsNaviStatusDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicBaseDo;
import com.huawei.support.icscbb.hwics.common.navi.parse.SaxParserPid;
import com.huawei.support.icscbb.hwics.common.navi.service.IcsNaviStatusService;
import com.huawei.support.icscbb.hwics.common.navi.service.NaviInitService;
import com.huawei.support.icscbb.hwics.common.navi.util.IcsNaviUtil;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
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
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.xml.sax.SAXException;

/**
 * nav同步服务实现 <br>
 */
@Service
public class NaviInitServiceImpl implements NaviInitService {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(NaviInitServiceImpl.class);

    @Autowired
    private IcsNaviTopicDao icsNaviTopicDao;

    @Autowired
    private IcsNaviTopicMetaDao icsNaviTopicMetaDao;

    @Autowired
    private IcsNaviTopicRelationDao icsNaviTopicRelationDao;

    @Autowired
    private IcsLiteStorageAdapter icsLiteStorageAdapter;

    @Autowired
    private IcsNaviStatusService icsNaviStatusService;

    /**
     * Creates the topic, meta and relation tables that the DAOs in initNaviToDb write to, plus the
     * status table that initPids reads and updates.
     */
    @Override
    public void createNaviTb() {
        icsNaviTopicDao.createNaviTopicTb();
        icsNaviTopicMetaDao.creatTopicMetaTb();
        icsNaviTopicRelationDao.creatTopicRelationTb();
        icsNaviStatusService.createTb();
    }

    /**
     * Both parsers run even when the first fails, so meta data is still loaded after a pid
     * failure; the result is false if either step fails.
     */
    @Override
    public boolean initNaviToDb(String path, IcsTopicBaseDo profileInfo, List<String> pids) {
        boolean isSuccess = true;

        // ICS导航树解析入库
        if (!IcsNaviServiceCommonMethod.parsePid(path, profileInfo, pids, icsNaviTopicDao)) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "Init navi--parsePid failed. code: {0}",
                    NaviCommonConstants.NAVI_INIT_PID_FAILED);
            isSuccess = false;
        }

        // 导航树基本数据解析入库
        if (!IcsNaviServiceCommonMethod.parseMeta(path, profileInfo, icsNaviTopicMetaDao, icsNaviTopicRelationDao)) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "Init navi--parseMeta failed. code: {0}",
                    NaviCommonConstants.NAVI_INIT_TOPIC_FAILED);
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * Returns false at once for a null profile, an empty pid list or an empty path map. Otherwise
     * each map entry is handled in the map's iteration order. Example with main docId A and map
     * {A: pathA, B: pathB}: entry A calls initPids(null, A, pids, map), and entry B calls
     * initPids(A, B, pids stored for B, modifyMapOrder(B, map)).
     */
    @Override
    public boolean initNavi(IcsTopicBaseDo profileInfo, List<String> pids, Map<String, String> rePaths) {
        // An AtomicBoolean holds the result because the forEach lambda below cannot assign a plain
        // local variable.
        AtomicBoolean isSuccess = new AtomicBoolean(false);
        if (profileInfo == null) {
            return isSuccess.get();
        }
        if (CollectionUtils.isEmpty(pids) || MapUtils.isEmpty(rePaths)) {
            return isSuccess.get();
        }
        String docId = profileInfo.getDocId();
        if (MapUtils.isEmpty(rePaths)) {
            isSuccess.set(this.initPids(null, docId, pids, rePaths));
        } else {
            // 根据路径信息获取关联图书的pid
            rePaths.forEach((key, value) -> {
                if (Strings.CS.equals(key, docId)) {
                    // 主图书ID
                    isSuccess.set(this.initPids(null, docId, pids, rePaths));
                } else {
                    // 关联图书ID
                    isSuccess.set(
                            this.initPids(docId, key, getPids(key), IcsNaviServiceCommonMethod.modifyMapOrder(key, rePaths))
                    );
                }
            });
        }
        return isSuccess.get();

    }

    /**
     * 获取docId对应的pid
     *
     * @param docId
     * @return
     */
    private List<String> getPids(String docId) {
        return icsNaviTopicDao.getPidsByDocId(docId);
    }


    /**
     * 根据pid转化为xml
     *
     * @param maindDocId
     * @param docId
     * @param pids
     * @param rePaths
     * @return
     */
    private boolean initPids(String maindDocId, String docId, List<String> pids, Map<String, String> rePaths) {
        boolean isSuccess = false;
        String statusDocId = docId;
        // 关联图书
        if (StringUtils.isNotBlank(maindDocId) && !Strings.CS.equals(maindDocId, docId)) {
            // Fills the STATUS_DOCID template with the main and related IDs, so a related book's
            // status rows are keyed per main book rather than by its own docId alone.
            statusDocId = String.format(Locale.ENGLISH, NaviCommonConstants.STATUS_DOCID, maindDocId, docId);
        }
        for (String pid : pids) {
            // 根据docId查找pid对应的status
            IcsNaviStatusDo status = icsNaviStatusService.getPidByDocId(statusDocId, pid);
            // The returned object, new or existing, is the one later updates are applied to.
            status = initPidStatus(statusDocId, pid, status);
            // docId对应的pid生成对应的xml
            boolean pidSuccess = parsePid(maindDocId, docId, pid, rePaths, status);
            if (pidSuccess) {
                isSuccess = true;
                // 更新状态
                updateStatus(status, NaviCommonConstants.NAVI_PID_STATUS_SUCCESS);
            } else {
                isSuccess = false;
                // 更新状态
                updateStatus(status, NaviCommonConstants.NAVI_PID_STATUS_FAILED);
            }
            CodeCCUtils.INSTANCE.debugLog(LOGGER, "Create Pid XML. docId: {0}, pidId: {1}, status: {2}",
                    docId, pid, pidSuccess);
        }
        return isSuccess;
    }

    /**
     * A missing row is inserted with the START status; an existing row is switched to UPDATE_START
     * and saved before parsing begins.
     */
    private IcsNaviStatusDo initPidStatus(String docId, String pid, IcsNaviStatusDo status) {
        // 若不存在，则需要重新新增；若存在则需要更新为生成中
        if (status == null) {
            IcsNaviStatusDo newStatus = new IcsNaviStatusDo();
            newStatus.setDocId(docId);
            newStatus.setPidId(pid);
            newStatus.setStatus(NaviCommonConstants.NAVI_PID_STATUS_START);
            icsNaviStatusService.add(newStatus);
            return newStatus;
        } else {
            status.setStatus(NaviCommonConstants.NAVI_PID_STATUS_UPDATE_START);
            icsNaviStatusService.updateStatus(status);
            return status;
        }
    }

    /**
     * The update object comes from getUpdateStatusDo, built from the current row and the new
     * status, and is passed to the status service.
     */
    private void updateStatus(IcsNaviStatusDo statusDo, String newStatus) {
        icsNaviStatusService.updateStatus(
                IcsNaviServiceCommonMethod.getUpdateStatusDo(statusDo, newStatus)
        );
    }


    /**
     * pid生成xml
     *
     * @param maindDocId
     * @param docId
     * @param pidId
     * @param rePaths
     * @param status
     * @return
     */
    private boolean parsePid(String maindDocId, String docId, String pidId, Map<String, String> rePaths,
                             IcsNaviStatusDo status) {
        boolean isSuccess = false;

        String filePath = String.format(Locale.ENGLISH, "resources/infocenter_service/map/%s.xml", pidId);
        CodeCCUtils.INSTANCE.debugLog(LOGGER, "Pid filePath: {0}", filePath);
        // try-with-resources skips close on a null resource, so a missing entry can be checked
        // inside the block.
        try (InputStream is = ZipFilePool.getInputStream(rePaths.get(docId), filePath)) {
            // 不存在直接跳过
            if (is == null) {
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "{0}.xml is not found.", pidId);
                return isSuccess;
            }
            // The status becomes PARSING only after the entry has been found, so pids with no map
            // file never reach this state.
            updateStatus(status, NaviCommonConstants.NAVI_PID_STATUS_PARSING);
            SaxParserPid saxParser = new SaxParserPid(
                    IcsNaviUtil.getPidXmlPath(maindDocId, docId, pidId, icsLiteStorageAdapter.getIcsNavPath()),
                    0).setIcsNaviTopicMetaDao(icsNaviTopicMetaDao).setRootDocId(docId)
                    .setPidId(pidId).setPaths(rePaths).setLibPath(rePaths.get(docId));
            SAXParserUtils.parseXml(is, saxParser);
            isSuccess = true;
        } catch (IOException | SAXException e) {
            // IO and SAX errors are logged and reported as false; the caller then records the
            // failed status.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Error parserXml {0}.xml.", e, pidId);
            isSuccess = false;
        }

        return isSuccess;
    }

}
