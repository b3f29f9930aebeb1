/*
 * Static helpers shared by the navigation init services. One maps a requested status onto its
 * incremental-update counterpart. Two read XML entries out of a document archive: the per-pid map
 * files and topic_meta.xml. Each entry is fed to a SAX handler that is given the DAOs, and the
 * helper reports success as a boolean instead of throwing the listed parse and database
 * exceptions. The last helper reorders a docId-to-path map so that the chosen document comes
 * first.
 */
package com.huawei.support.icscbb.hwics.common.navi.service.impl;

import com.huawei.support.icscbb.hwics.common.navi.constant.NaviCommonConstants;
import com.huawei.support.icscbb.hwics.common.navi.dao.IcsNaviTopicDao;
import com.huawei.support.icscbb.hwics.common.navi.dao.IcsNaviTopicMetaDao;
import com.huawei.support.icscbb.hwics.common.navi.dao.IcsNaviTopicRelationDao;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsNaviStatusDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicBaseDo;
import com.huawei.support.icscbb.hwics.common.navi.parse.SAXParserNavi;
import com.huawei.support.icscbb.hwics.common.navi.parse.SAXParserTopicMeta;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.pool.ZipFilePool;
import com.huawei.support.icscbb.util.xml.sax.SAXParserUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Strings;
import org.mybatis.spring.MyBatisSystemException;
import org.springframework.dao.DataIntegrityViolationException;
import org.xml.sax.SAXException;

/**
 * 通用方法
 * 
 */
class IcsNaviServiceCommonMethod {
    // 日志对象
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IcsNaviServiceCommonMethod.class);

    /**
     * Rewrites the status of statusDo in place and returns the same object. If the stored status
     * is already one of the four update statuses, a requested plain start, parsing, success or
     * failed status is swapped for its update counterpart, so the document stays in the update
     * family. For example, a stored UPDATE_PARSING with a requested SUCCESS becomes
     * UPDATE_SUCCESS. A null requested status throws NullPointerException from the switch, but
     * only when this branch is entered.
     */
    protected static IcsNaviStatusDo getUpdateStatusDo(IcsNaviStatusDo statusDo, String status) {
        // The old status has to be read here, before setStatus below overwrites it.
        String oldStatus = statusDo.getStatus();
        String newStatus = status;

        if (isUpdateStatus(oldStatus)) {
            switch (newStatus) {
                case NaviCommonConstants.NAVI_PID_STATUS_START ->
                        newStatus = NaviCommonConstants.NAVI_PID_STATUS_UPDATE_START;
                case NaviCommonConstants.NAVI_PID_STATUS_PARSING ->
                        newStatus = NaviCommonConstants.NAVI_PID_STATUS_UPDATE_PARSING;
                case NaviCommonConstants.NAVI_PID_STATUS_SUCCESS ->
                        newStatus = NaviCommonConstants.NAVI_PID_STATUS_UPDATE_SUCCESS;
                case NaviCommonConstants.NAVI_PID_STATUS_FAILED ->
                        newStatus = NaviCommonConstants.NAVI_PID_STATUS_UPDATE_FAILED;
                // Any requested value other than the four plain statuses is stored unchanged.
                default -> {
                }
            }
        }

        statusDo.setStatus(newStatus);
        return statusDo;
    }

    /**
     * 是否为增量更新；增量更新为200/201/202/203
     *
     * @param status 导航入库状态
     * @return 是否为增量更新
     */
    protected static boolean isUpdateStatus(String status) {
        // Case-sensitive exact match against the four update constants.
        return Strings.CS.equalsAny(status, NaviCommonConstants.NAVI_PID_STATUS_UPDATE_START,
                NaviCommonConstants.NAVI_PID_STATUS_UPDATE_PARSING, NaviCommonConstants.NAVI_PID_STATUS_UPDATE_SUCCESS,
                NaviCommonConstants.NAVI_PID_STATUS_UPDATE_FAILED);
    }

    /**
     * 解析整个文档的pid目录下的pidXml文件
     * 
     * @param docPath docpath
     * @param profile profile
     * @param pids 待解析profile
     * @param icsNaviTopicDao ics_navi_topic库dao层
     * @return 处理结果
     */
    protected static boolean parsePid(String docPath, IcsTopicBaseDo profile, List<String> pids,
            IcsNaviTopicDao icsNaviTopicDao) {
        // Starts true and turns false on any failure. One bad pid marks the whole run as failed,
        // but the remaining pids are still parsed.
        boolean isSuccess = true;
        for (String pidId : pids) {
            // Each pid has its own entry in the map directory; pid "p1" reads
            // resources/infocenter_service/map/p1.xml.
            String filePath = "resources/infocenter_service/map/" + pidId + ".xml";
            CodeCCUtils.INSTANCE.debugLog(LOGGER, "Pid filePath: {0}", filePath);
            // try-with-resources closes each pid's stream, even when parsing throws.
            try (InputStream is = ZipFilePool.getInputStream(docPath, filePath)) {
                // A missing entry is logged and skipped and does not change isSuccess, so an
                // absent pid file does not count as a failure.
                if (is == null) {
                    CodeCCUtils.INSTANCE.infoLog(LOGGER, "{0}.xml is not found.", pidId);
                    continue;
                }
                // A fresh handler is made for each pid and bound to that pid and the topic DAO.
                // Database exceptions raised while parsing are therefore caught by the catch
                // below.
                SAXParserNavi saxParser = new SAXParserNavi(profile, pidId, icsNaviTopicDao);
                SAXParserUtils.parseXml(is, saxParser);
            } catch (IOException | SAXException | DataIntegrityViolationException | MyBatisSystemException exception) {
                // The exception is logged and swallowed, and the loop moves on to the next pid.
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Error parserXml {0}.xml.", exception, pidId);
                isSuccess = false;
            }
        }
        // An empty pids list returns true.
        return isSuccess;
    }

    /**
     * 解析整个文档的topic_meta.xml文件
     * 
     * @param docPath docPath
     * @param profile profile
     * @param icsNaviTopicMetaDao topicMeta数据库dao层
     * @param icsNaviTopicRelationDao topicRelation数据库dao层
     * @return 处理结果
     */
    protected static boolean parseMeta(String docPath, IcsTopicBaseDo profile,
            IcsNaviTopicMetaDao icsNaviTopicMetaDao, IcsNaviTopicRelationDao icsNaviTopicRelationDao) {
        // Starts false: unlike parsePid, a missing topic_meta.xml is reported as a failure.
        boolean isSuccess = false;
        String filePath = "resources/infocenter_service/metadata/topic_meta.xml";
        try (InputStream is = ZipFilePool.getInputStream(docPath, filePath)) {
            if (is == null) {
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "Topic_meta.xml is not found.");
                return isSuccess;
            }
            // The handler receives both the meta DAO and the relation DAO, so one pass over the
            // file serves both tables.
            SAXParserTopicMeta saxParser =
                    new SAXParserTopicMeta(profile, icsNaviTopicMetaDao, icsNaviTopicRelationDao);
            SAXParserUtils.parseXml(is, saxParser);
            // Set only once parseXml returns without throwing.
            isSuccess = true;
        } catch (SAXException | IOException | DataIntegrityViolationException | MyBatisSystemException e) {
            // The exception is logged and swallowed, and false is returned.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Error parserXml topic_meta.xml", e);
        }
        return isSuccess;
    }

    /**
     * 调整rePaths目录解析解析顺序（所选的doc文件最先解析）
     * 
     * @param docId docId
     * @param rePaths rePaths
     * @return rePaths
     */
    protected static Map<String, String> modifyMapOrder(String docId, Map<String, String> rePaths) {
        // LinkedHashMap keeps insertion order. The docId entry iterates first and the others
        // follow in rePaths' own order; for example, {a:x, b:y, c:z} with docId b gives {b:y, a:x,
        // c:z}.
        Map<String, String> orderedPaths = new LinkedHashMap<>();
        // Added unconditionally, so the result starts with docId even when rePaths lacks it; its
        // value is then whatever rePaths.get returns, which is null for a HashMap.
        orderedPaths.put(docId, rePaths.get(docId));
        rePaths.forEach((key, value) -> {
            // Skips docId so its entry is not written a second time.
            if (Strings.CS.equals(docId, key)) {
                return;
            }
            orderedPaths.put(key, value);
        });
        return orderedPaths;
    }
}
