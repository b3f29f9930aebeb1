/*
 * A singleton wrapper around HdxIndexMapper for the hdx index table. It covers creating the table
 * and its index, adding single or batch rows, querying by docId, all rows or page, updating
 * status, progress or a whole row, and deleting one or all rows. Most methods catch
 * DataIntegrityViolationException and MyBatisSystemException, log them and return a default: 0,
 * null, an empty list or false. The mapper is passed in on each call, so the handler holds no
 * state.
 */
package com.huawei.support.icscbb.commonsearch.searchdb.dao;

import com.huawei.support.icscbb.commonsearch.searchdb.constant.HdxIndexConstants;
import com.huawei.support.icscbb.commonsearch.searchdb.dto.HdxIndexDo;
import com.huawei.support.icscbb.commonsearch.searchdb.mapper.HdxIndexMapper;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.date.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.exceptions.PersistenceException;
import org.mybatis.spring.MyBatisSystemException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.UncategorizedSQLException;

public class HdxIndexDaoHandler {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(HdxIndexDaoHandler.class);
    /**
     * Shared log text for the data-integrity catch blocks in the hdx-specific methods.
     */
    private static final String ERROR_MESSAGE = "[hdx-index]DataIntegrityViolationException.";

    private HdxIndexDaoHandler() {

    }

    /**
     * Returns the instance created lazily by HdxIndexDaoHandlerHolder.
     */
    public static HdxIndexDaoHandler getInstance() {
        return HdxIndexDaoHandlerHolder.INSTANCE;
    }

    /**
     * 建表
     *
     * @param hdxIndexMapper hdxIndexMapper
     */
    public void createIndexTb(HdxIndexMapper hdxIndexMapper) {
        try {
            // createTbIndex runs only if createIndexTb did not throw. When the first call fails,
            // for instance because the table already exists, both steps end with one warning.
            hdxIndexMapper.createIndexTb();
            hdxIndexMapper.createTbIndex();
        } catch (DataIntegrityViolationException | MyBatisSystemException | PersistenceException e) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "[hdx-index]table INDEX_TABLE is already exist or create error.", e);
        }
    }

    /**
     * 新增索引
     *
     * @param hdxIndexMapper hdxIndexMapper
     * @param hdxIndexDo     hdxIndexDo
     * @return int
     */
    public int addIndex(HdxIndexMapper hdxIndexMapper, HdxIndexDo hdxIndexDo) {
        int result = 0;
        // A null row returns 0 without touching the database.
        if (hdxIndexDo == null) {
            return result;
        }
        try {
            result = hdxIndexMapper.addIndex(hdxIndexDo);
        } catch (DataIntegrityViolationException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, ERROR_MESSAGE, e);
        } catch (MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[hdx-index]addIndex error.", e);
        }
        return result;
    }

    /**
     * 批量添加索引信息
     *
     * @param hdxIndexMapper mapper
     * @param hdxIndexDos    文档索引信息
     * @return true/false
     */
    public boolean addBatchIndex(HdxIndexMapper hdxIndexMapper, List<HdxIndexDo> hdxIndexDos) {
        // Catches a wider set of SQL exceptions than its siblings and reports the outcome as a
        // boolean; the list is passed to the mapper unchecked.
        try {
            hdxIndexMapper.addBatchIndex(hdxIndexDos);
            return true;
        } catch (DataIntegrityViolationException
            | MyBatisSystemException
            | BadSqlGrammarException
            | UncategorizedSQLException
            | PersistenceException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "HdxIndexMapper addBatchIndex Error", e);
            return false;
        }
    }

    /**
     * 查询索引
     *
     * @param hdxIndexMapper hdxIndexMapper
     * @param docId          docId
     * @return HdxIndexDo
     */
    public HdxIndexDo selectIndex(HdxIndexMapper hdxIndexMapper, String docId) {
        // null covers both a docId with no row and a logged failure.
        HdxIndexDo hdxIndexDo = null;
        try {
            hdxIndexDo = hdxIndexMapper.selectIndex(docId);
        } catch (DataIntegrityViolationException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, ERROR_MESSAGE, e);
        } catch (MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[hdx-index]selectIndex error.", e);
        }
        return hdxIndexDo;
    }

    /**
     * 查询所有索引
     *
     * @param hdxIndexMapper hdxIndexMapper
     * @return List<HdxIndexDo>
     */
    public List<HdxIndexDo> selectAllIndex(HdxIndexMapper hdxIndexMapper) {
        List<HdxIndexDo> hdxIndexDos = new ArrayList<>();
        try {
            hdxIndexDos = hdxIndexMapper.selectAllIndex();
        } catch (DataIntegrityViolationException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, ERROR_MESSAGE, e);
        } catch (MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[hdx-index]selectAllIndex error.", e);
        }
        return hdxIndexDos;
    }

    /**
     * 删除某个索引
     *
     * @param hdxIndexMapper hdxIndexMapper
     * @param docId          docId
     * @return int
     */
    public int deleteIndex(HdxIndexMapper hdxIndexMapper, String docId) {
        int result = 0;
        try {
            result = hdxIndexMapper.deleteIndex(docId);
        } catch (DataIntegrityViolationException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, ERROR_MESSAGE, e);
        } catch (MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[hdx-index]deleteIndex error.", e);
        }
        return result;
    }

    /**
     * 删除所有索引
     *
     * @param hdxIndexMapper hdxIndexMapper
     * @return int
     */
    public int deleteAll(HdxIndexMapper hdxIndexMapper) {
        int result = 0;
        try {
            // result is assigned before updateSeq runs, so if updateSeq throws a caught exception,
            // the deleted count is still returned. updateSeq never runs when deleteAll itself
            // fails.
            result = hdxIndexMapper.deleteAll();
            hdxIndexMapper.updateSeq();
        } catch (DataIntegrityViolationException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, ERROR_MESSAGE, e);
        } catch (MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[hdx-index]deleteAll error.", e);
        }
        return result;
    }

    /**
     * 更新索引
     *
     * @param hdxIndexMapper hdxIndexMapper
     * @param docId          docId
     * @param status         status
     * @param errMsg         errMsg
     * @return int
     */
    public int updateIndex(HdxIndexMapper hdxIndexMapper, String docId, String status, String errMsg) {
        // The keys must match the parameter names the mapper's SQL reads. The value under
        // createTime is taken from the clock at call time, not from the existing row.
        Map<String, Object> updateParams = new HashMap<>(HdxIndexConstants.CONTAINER_DEFAULT_SIZE_16);
        updateParams.put("docId", docId);
        updateParams.put("state", status);
        updateParams.put("errMessage", errMsg);
        updateParams.put("createTime", DateUtils.getCurrentDateStr());

        int result = 0;
        try {
            result = hdxIndexMapper.updateIndex(updateParams);
        } catch (DataIntegrityViolationException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, ERROR_MESSAGE, e);
        } catch (MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[hdx-index]updateIndex error.", e);
        }
        return result;
    }

    /**
     * 更新处理进度
     *
     * @param hdxIndexMapper hdxIndexMapper
     * @param docId          docId
     * @param rate           rate
     * @return Integer
     */
    public int updateProcessrate(HdxIndexMapper hdxIndexMapper, String docId, String rate) {
        int number = 0;
        // A blank docId or rate returns 0 with no database call.
        if (StringUtils.isAnyBlank(docId, rate)) {
            return number;
        }
        Map<String, Object> params = new HashMap<>(HdxIndexConstants.CONTAINER_DEFAULT_SIZE_16);
        params.put("docId", docId);
        params.put("processRate", rate);
        try {
            number = hdxIndexMapper.updateProcessrate(params);
        } catch (DataIntegrityViolationException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, ERROR_MESSAGE, e);
        } catch (MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[hdx-index]updateProcessrate error.", e);
        }
        return number;
    }

    /**
     * 查询docIds
     *
     * @param hdxIndexMapper hdxIndexMapper
     * @param docIds         docIds
     * @return List<String>
     */
    public List<String> selectDocIds(HdxIndexMapper hdxIndexMapper, List<String> docIds) {
        List<String> result = new ArrayList<>();
        try {
            result = hdxIndexMapper.selectDocIds(docIds);
        } catch (DataIntegrityViolationException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, ERROR_MESSAGE, e);
        } catch (MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[hdx-index]selectDocIds error.", e);
        }
        return result;
    }

    /**
     * 通过docId 来查询 indexDir
     *
     * @param hdxIndexMapper hdxIndexMapper
     * @param docIds   docIds
     * @return List<String>
     */
    public List<String> selectIndexDirByDocId(HdxIndexMapper hdxIndexMapper, List<String> docIds) {
        // Has no try/catch, so mapper exceptions reach the caller, unlike the neighbouring
        // methods.
        return hdxIndexMapper.selectIndexDirByDocId(docIds);
    }

    /**
     * 分页查询
     *
     * @param hdxIndexMapper hdxIndexMapper
     * @param start    start
     * @param len      len
     * @return List<HdxIndexDo>
     */
    public List<HdxIndexDo> selectByPage(HdxIndexMapper hdxIndexMapper, int start, int len) {
        List<HdxIndexDo> result = new ArrayList<>();
        try {
            // start and len are passed to the mapper unchanged; their paging meaning is set by its
            // SQL.
            result = hdxIndexMapper.selectByPage(start, len);
        } catch (DataIntegrityViolationException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]selectByPage DataIntegrityViolationException.", e);
        } catch (MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]selectByPage error.", e);
        }
        return result;
    }

    /**
     * 查询总数
     *
     * @param hdxIndexMapper HdxIndexMapper
     * @return Integer
     */
    public int queryTotalNums(HdxIndexMapper hdxIndexMapper) {
        int result = 0;
        try {
            // 0 covers both an empty table and a logged failure.
            result = hdxIndexMapper.queryTotalNums();
        } catch (DataIntegrityViolationException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]count DataIntegrityViolationException.", e);
        } catch (MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]count error.", e);
        }
        return result;
    }

    /**
     * 更新索引信息
     *
     * @param hdxIndexMapper hdxIndexMapper
     * @param hdxIndexDo     hdxIndexDo
     * @return Integer
     */
    public int update(HdxIndexMapper hdxIndexMapper, HdxIndexDo hdxIndexDo) {
        int number = 0;
        // A null row returns 0 without calling the mapper.
        if (hdxIndexDo == null) {
            return number;
        }
        try {
            number = hdxIndexMapper.update(hdxIndexDo);
        } catch (DataIntegrityViolationException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]update DataIntegrityViolationException.", e);
        } catch (MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]update error.", e);
        }
        return number;
    }

    /**
     * The JVM loads this holder on the first getInstance call and builds INSTANCE once,
     * thread-safely.
     */
    private static class HdxIndexDaoHandlerHolder {
        private static final HdxIndexDaoHandler INSTANCE = new HdxIndexDaoHandler();
    }
}
