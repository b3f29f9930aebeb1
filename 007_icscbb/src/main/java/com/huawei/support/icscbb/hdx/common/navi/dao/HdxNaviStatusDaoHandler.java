/*
 * Static wrappers run the navigation status mapper's table, insert, delete, lookup and
 * status-update calls, each taking the mapper as an argument so the class keeps no state of its
 * own. Each wrapper catches the Spring and MyBatis data-access exceptions it names, logs them and
 * does not rethrow them. Failure then shows up only as a false result, a null lookup or an empty
 * list, or not at all for the void methods. Other runtime exceptions are not caught and still
 * reach the caller.
 */
package com.huawei.support.icscbb.hdx.common.navi.dao;

import com.huawei.support.icscbb.hdx.common.navi.constant.NaviHdxConstants;
import com.huawei.support.icscbb.hdx.common.navi.dto.HdxNaviStatusDo;
import com.huawei.support.icscbb.hdx.common.navi.mapper.HdxNaviStatusMapper;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.ibatis.exceptions.PersistenceException;
import org.mybatis.spring.MyBatisSystemException;
import org.springframework.dao.DataIntegrityViolationException;

public class HdxNaviStatusDaoHandler {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(HdxNaviStatusDaoHandler.class);

    /**
     * The index is created only after the table, so if createTb throws, createTbIndex is skipped.
     */
    public static void createNaviTopicTb(HdxNaviStatusMapper hdxNaviStatusMapper) {
        try {
            hdxNaviStatusMapper.createTb();
            hdxNaviStatusMapper.createTbIndex();
        } catch (DataIntegrityViolationException | MyBatisSystemException | PersistenceException e) {
            // This failure is logged as a warning, not an error, and this catch also takes
            // PersistenceException, so a table that is already there does not stop the caller.
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "Table 'HDXSTATU' already exists or create error.", e);
        }
    }

    public static void add(HdxNaviStatusMapper hdxNaviStatusMapper, HdxNaviStatusDo hdxNaviStatusDo) {
        try {
            hdxNaviStatusMapper.add(hdxNaviStatusDo);
        } catch (DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "HDX Status add Error.", e);
        }
    }

    /**
     * Returns true only when the mapper call finishes without one of the caught exceptions; a
     * caught failure yields false.
     */
    public static boolean addBatch(HdxNaviStatusMapper hdxNaviStatusMapper, List<HdxNaviStatusDo> hdxNaviStatusDo) {
        try {
            hdxNaviStatusMapper.addBatch(hdxNaviStatusDo);
            return true;
        } catch (DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "HDX Status addBatch Error.", e);
        }

        return false;
    }

    public static void delete(HdxNaviStatusMapper hdxNaviStatusMapper, String docId) {
        try {
            hdxNaviStatusMapper.delete(docId);
        } catch (DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "HDX Status delete Error.", e);
        }
    }

    /**
     * Rows are deleted before updateSeq runs, so a failure in updateSeq returns false even though
     * the delete has already run.
     */
    public static boolean deleteAll(HdxNaviStatusMapper hdxNaviStatusMapper) {
        try {
            hdxNaviStatusMapper.deleteAll();
            hdxNaviStatusMapper.updateSeq();
            return true;
        } catch (DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "HDX Status delete Error.", e);
        }

        return false;
    }

    /**
     * The document id is passed as a map under the key "docId" for the mapper's parameter. A
     * missing row and a caught error both return null, so callers cannot tell them apart.
     */
    public static HdxNaviStatusDo getByDocId(HdxNaviStatusMapper hdxNaviStatusMapper, String docId) {
        HdxNaviStatusDo hdxNaviStatusDo = null;
        try {
            Map<String, String> valueMap = new HashMap<>();
            valueMap.put("docId", docId);
            hdxNaviStatusDo = hdxNaviStatusMapper.getByDocId(valueMap);
        } catch (DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "GetByDocId Error.", e);
        }

        return hdxNaviStatusDo;
    }

    public static void updateStatus(HdxNaviStatusMapper hdxNaviStatusMapper, HdxNaviStatusDo hdxNaviStatusDo) {
        try {
            hdxNaviStatusMapper.updateStatus(hdxNaviStatusDo);
        } catch (DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "UpdateStatus Error.", e);
        }
    }

    /**
     * A document counts as unfinished when its status is NAVI_STATUS_START or NAVI_STATUS_PARSING.
     */
    public static List<HdxNaviStatusDo> getUnfinishedDoc(HdxNaviStatusMapper hdxNaviStatusMapper) {
        List<HdxNaviStatusDo> hdxNaviStatusDoList = null;

        try {
            List<String> status = new ArrayList<>();
            status.add(NaviHdxConstants.NAVI_STATUS_START);
            status.add(NaviHdxConstants.NAVI_STATUS_PARSING);
            hdxNaviStatusDoList = hdxNaviStatusMapper.getUnfinishedDoc(status);
        } catch (DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "GetUnfinishedDoc Error.", e);
        }

        // A null result or a caught error becomes a new empty list, so callers never receive null
        // here.
        return Optional.ofNullable(hdxNaviStatusDoList).orElse(new ArrayList<>());
    }

}
