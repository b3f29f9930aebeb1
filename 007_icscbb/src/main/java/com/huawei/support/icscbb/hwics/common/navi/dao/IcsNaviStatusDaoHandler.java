/*
 * Wraps IcsNaviStatusMapper calls so that database failures become log entries instead of
 * exceptions. Each method catches DataIntegrityViolationException and MyBatisSystemException, logs
 * them, and falls back to a default. That default is null for a single record, a list for list
 * queries, false for deleteAll, and nothing for writes. createNaviTopicTb also catches
 * PersistenceException and logs only a warning. Other runtime exceptions still reach the caller.
 */
package com.huawei.support.icscbb.hwics.common.navi.dao;

import com.huawei.support.icscbb.hwics.common.navi.constant.NaviCommonConstants;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsNaviStatusDo;
import com.huawei.support.icscbb.hwics.common.navi.mapper.IcsNaviStatusMapper;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.ibatis.exceptions.PersistenceException;
import org.mybatis.spring.MyBatisSystemException;
import org.springframework.dao.DataIntegrityViolationException;

public class IcsNaviStatusDaoHandler {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IcsNaviStatusDaoHandler.class);


    /**
     * 创建表 ICSPIDSTATUS
     *
     * @param icsNaviStatusMapper icsNaviStatusMapper
     */
    public static void createNaviTopicTb(IcsNaviStatusMapper icsNaviStatusMapper) {
        // createTb runs first; if it throws, createTbIndex is skipped. The same warning covers an
        // existing table and a real failure, so callers cannot tell them apart.
        try {
            icsNaviStatusMapper.createTb();
            icsNaviStatusMapper.createTbIndex();
        } catch (DataIntegrityViolationException | MyBatisSystemException | PersistenceException e) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "Table 'ICSPIDSTATUS' already exists or create error.", e);
        }
    }


    /**
     * 批量插入数据
     *
     * @param icsNaviStatusMapper icsNaviStatusMapper
     * @param list icsNaviStatusDoList
     */
    public static void addList(IcsNaviStatusMapper icsNaviStatusMapper, List<IcsNaviStatusDo> list) {
        try {
            // A failure is only logged; the caller is not told whether any row of the batch was
            // written.
            icsNaviStatusMapper.addList(list);
        } catch (DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "ICS status addList Error.", e);
        }
    }

    /**
     * 单条插入数据
     *
     * @param icsNaviStatusMapper icsNaviStatusMapper
     * @param status IcsNaviStatusDo
     */
    public static void add(IcsNaviStatusMapper icsNaviStatusMapper, IcsNaviStatusDo status) {
        try {
            icsNaviStatusMapper.add(status);
        } catch (DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "ICS status add Error.", e);
        }
    }

    /**
     * 通过文档ID 删除数据
     *
     * @param icsNaviStatusMapper icsNaviStatusMapper
     * @param docId docId
     */
    public static void delete(IcsNaviStatusMapper icsNaviStatusMapper, String docId) {
        try {
            // Removes the status rows of one document; a failure is only logged.
            icsNaviStatusMapper.delete(docId);
        } catch (DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "ICS status delete Error.", e);
        }
    }

    /**
     * 删除所有数据并更新序列
     *
     * @param icsNaviStatusMapper icsNaviStatusMapper
     * @return boolean
     */
    public static boolean deleteAll(IcsNaviStatusMapper icsNaviStatusMapper) {
        try {
            // These are two separate calls: if updateSeq fails after deleteAll succeeded, the rows
            // are gone yet false is returned.
            icsNaviStatusMapper.deleteAll();
            icsNaviStatusMapper.updateSeq();
            return true;
        } catch (DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "ICS status deleteAll Error.", e);
            return false;
        }
    }


    /**
     * 通过文档ID 查询 数据
     *
     * @param icsNaviStatusMapper icsNaviStatusMapper
     * @param map 查询条件
     * @return IcsNaviStatusDo
     */
    public static IcsNaviStatusDo getPidByDocId(IcsNaviStatusMapper icsNaviStatusMapper, Map<String, String> map) {
        // Stays null when a caught exception occurs, so callers see null for an error as well as
        // for whatever null the mapper itself returns.
        IcsNaviStatusDo status = null;
        try {
            status = icsNaviStatusMapper.getPidByDocId(map);
        } catch (DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "getPidByDocId Error.", e);
        }
        return status;
    }


    /**
     * 更新状态数据
     *
     * @param icsNaviStatusMapper icsNaviStatusMapper
     * @param statusDo statusDo
     */
    public static void updateStatus(IcsNaviStatusMapper icsNaviStatusMapper, IcsNaviStatusDo statusDo) {
        try {
            // A failed update is logged and swallowed, so the row may keep its old status with no
            // signal to the caller.
            icsNaviStatusMapper.updateStatus(statusDo);
        } catch (DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "updateStatus Error.", e);
        }
    }

    /**
     * 通过status数组 查询 文档ID
     *
     * @param icsNaviStatusMapper icsNaviStatusMapper
     * @param list list
     * @return List<String>
     */
    public static List<String> getDocIdsByStatus(IcsNaviStatusMapper icsNaviStatusMapper, List<String> list) {

        List<String> docIdList = new ArrayList<>();
        try {
            docIdList = icsNaviStatusMapper.getDocIdsByStatus(list);
        } catch (DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "getDocIdByStatus Error.", e);
        }
        // The Optional turns a null mapper result into an empty list, so this method never returns
        // null.
        return Optional.ofNullable(docIdList).orElse(new ArrayList<>());
    }


    /**
     * 查询未完成的数据
     *
     * @param icsNaviStatusMapper icsNaviStatusMapper
     * @return List<IcsNaviStatusDo>
     */
    public static List<IcsNaviStatusDo> getUnfinishedDoc(IcsNaviStatusMapper icsNaviStatusMapper) {
        List<IcsNaviStatusDo> statusDoList = new ArrayList<>();
        try {
            // Records in any of these four states count as unfinished: start, parsing, update
            // start and update parsing.
            List<String> statusList = new ArrayList<>();
            statusList.add(NaviCommonConstants.NAVI_PID_STATUS_START);
            statusList.add(NaviCommonConstants.NAVI_PID_STATUS_PARSING);
            statusList.add(NaviCommonConstants.NAVI_PID_STATUS_UPDATE_START);
            statusList.add(NaviCommonConstants.NAVI_PID_STATUS_UPDATE_PARSING);
            statusDoList = icsNaviStatusMapper.getUnfinishedDoc(statusList);
        } catch (DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "getUnfinishedDoc Error.", e);
        }
        // On a caught exception the empty list created above is returned.
        return statusDoList;
    }

    /**
     * 通过文档ID 查询状态数据
     *
     * @param icsNaviStatusMapper icsNaviStatusMapper
     * @return List<IcsNaviStatusDo>
     */
    public static List<IcsNaviStatusDo> getDocStatusByDocId(IcsNaviStatusMapper icsNaviStatusMapper, String docId) {
        List<IcsNaviStatusDo> status = null;
        try {
            status = icsNaviStatusMapper.getDocStatusByDocId(docId);
        } catch (DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "getDocStatusByDocId Error.", e);
        }
        // The null start plus the Optional gives an empty list both on failure and when the mapper
        // returns null.
        return Optional.ofNullable(status).orElse(new ArrayList<>());
    }

}
