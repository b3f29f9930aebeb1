/*
 * A singleton wrapper around GlobalIndexMapper that runs count and index-directory queries.
 * DataIntegrityViolationException and MyBatisSystemException are logged and replaced with a
 * default result: zero for counts and an empty list for directories. The mapper is passed in on
 * each call and never stored, so the handler keeps no state. Other runtime exceptions from the
 * mapper reach the caller.
 */
package com.huawei.support.icscbb.commonsearch.searchdb.dao;

import com.huawei.support.icscbb.commonsearch.searchdb.mapper.GlobalIndexMapper;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.util.ArrayList;
import java.util.List;

import org.mybatis.spring.MyBatisSystemException;
import org.springframework.dao.DataIntegrityViolationException;

public class GlobalIndexDaoHandler {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(GlobalIndexDaoHandler.class);

    private GlobalIndexDaoHandler() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, thread-safely, when getInstance first loads
     * this class.
     */
    private static class GlobalIndexDaoHandlerHolder {
        private static final GlobalIndexDaoHandler INSTANCE = new GlobalIndexDaoHandler();
    }

    public static GlobalIndexDaoHandler getInstance() {
        return GlobalIndexDaoHandlerHolder.INSTANCE;
    }

    /**
     * 查询已完成的
     *
     * @param globalIndexMapper globalIndexMapper
     * @return Integer
     */
    public int selectNumOfFinished(GlobalIndexMapper globalIndexMapper) {
        // A failed query returns 0 after logging, so callers cannot tell a failure from zero
        // finished rows.
        int numOfFinished = 0;
        try {
            numOfFinished = globalIndexMapper.selectNumOfFinished();
        } catch (DataIntegrityViolationException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]select DataIntegrityViolationException.", e);
        } catch (MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]selectNumOfFinished error.", e);
        }
        return numOfFinished;
    }

    /**
     * 全部
     *
     * @param globalIndexMapper globalIndexMapper
     * @return Integer
     */
    public int selectTotal(GlobalIndexMapper globalIndexMapper) {
        // As with the finished count, 0 covers both an empty table and a logged failure.
        int total = 0;
        try {
            total = globalIndexMapper.selectTotal();
        } catch (DataIntegrityViolationException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]select DataIntegrityViolationException.", e);
        } catch (MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]selectTotal error.", e);
        }
        return total;
    }

    /**
     * 根据docIds查询索引目录
     *
     * @param globalIndexMapper globalIndexMapper
     * @param docIds            docIds
     * @return List<String>
     */
    public List<String> selectIndexDirs(GlobalIndexMapper globalIndexMapper, List<String> docIds) {
        // The empty list is returned only when the mapper throws one of the caught exceptions;
        // otherwise the mapper's own list is returned.
        List<String> indexDirs = new ArrayList<>();
        try {
            indexDirs = globalIndexMapper.selectIndexDirs(docIds);
        } catch (DataIntegrityViolationException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]select DataIntegrityViolationException.", e);
        } catch (MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]selectIndexDirs error.", e);
        }
        return indexDirs;
    }
}
