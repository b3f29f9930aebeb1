/*
 * Stores, lists, counts and deletes offline download tasks in one database table, through a
 * MyBatis mapper that the single enum instance fetches once and uses for every call. Each method
 * catches the mapper's exceptions and logs them, so callers get 0 or an empty list instead of an
 * exception. Saves are sent in chunks of at most 200 rows. The table should be created with
 * createDownloadTb before any other method runs.
 */
package com.huawei.support.icslite.offlinedownload.dao;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icslite.offlinedownload.dto.OfflineDownloadUrlDo;
import com.huawei.support.icslite.offlinedownload.mapper.OfflineDownloadMapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.exceptions.PersistenceException;
import org.mybatis.spring.MyBatisSystemException;
import org.springframework.dao.DataIntegrityViolationException;

/**
 * offline download dao handler
 */
public enum OfflineDownloadDaoHandler {
    INSTANCE;
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(OfflineDownloadDaoHandler.class);
    private OfflineDownloadMapper offlineDownloadMapper;
    /**
     * Largest number of rows passed to one batch insert; saveDownloadUrls splits bigger lists into
     * chunks of this size.
     */
    private static final int MAX_DERBY_LIST_SIZE = 200;

    /**
     * Runs once, when the enum constant is initialized, so every later call uses this same mapper.
     */
    OfflineDownloadDaoHandler() {
        this.offlineDownloadMapper = DbMapperUtils.getMapper(OfflineDownloadMapper.class);
    }

    /**
     * Create table for download
     */
    public void createDownloadTb() {
        try {
            offlineDownloadMapper.createTb();
        } catch (MyBatisSystemException | DataIntegrityViolationException | PersistenceException e) {
            // Failure here is only a warning, because the table may already exist from an earlier
            // run.
            CodeCCUtils.INSTANCE.warnLog(LOG, "Table 'OFFLINEDOWNLOAD' already exists or create error.", e);
        }
    }

    /**
     * save download urls
     *
     * @param supportDownloadUrlDos supportDownloadUrlDos
     * @return the number of saved urls
     */
    public int saveDownloadUrls(List<OfflineDownloadUrlDo> supportDownloadUrlDos) {
        // Sums the row counts reported by each chunk insert; if a later chunk throws, the counts
        // of chunks already written are still returned.
        int successNum = 0;
        try {
            // A null list throws NullPointerException here, which the catch clause below does not
            // handle.
            int size = supportDownloadUrlDos.size();
            int i = 0;
            // insert in batches of at most MAX_DERBY_LIST_SIZE items
            while (size > MAX_DERBY_LIST_SIZE) {
                successNum = successNum + offlineDownloadMapper
                        .saveDownloadUrls(supportDownloadUrlDos.subList(MAX_DERBY_LIST_SIZE * i, MAX_DERBY_LIST_SIZE * (i + 1)));
                size = size - MAX_DERBY_LIST_SIZE;
                ++i;
            }
            // Inserts the last chunk, which holds 1 to 200 items; an empty input list still
            // reaches the mapper as one empty sublist.
            successNum = successNum + offlineDownloadMapper.saveDownloadUrls(supportDownloadUrlDos.subList(i * MAX_DERBY_LIST_SIZE, supportDownloadUrlDos.size()));
        } catch (MyBatisSystemException | DataIntegrityViolationException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "saveDownloadUrls ERROR", e);
        }
        return successNum;
    }

    /**
     * getWillDownloadUrls
     *
     * @return willDownloadUrls
     */
    public List<OfflineDownloadUrlDo> getWillDownloadUrls() {
        // Stays the returned empty list when the query throws.
        List<OfflineDownloadUrlDo> willDownloadUrls = new ArrayList<>();
        try {
            willDownloadUrls = offlineDownloadMapper.getWillDownloadUrls();
        } catch (MyBatisSystemException | DataIntegrityViolationException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "getWillDownloadUrls ERROR", e);
        }
        return willDownloadUrls;
    }

    /**
     * delete download tasks by taskIds
     *
     * @param taskIds taskIds
     * @return the number of deleted tasks
     */
    public int deleteDownloadTasks(List<String> taskIds) {
        int successNum = 0;
        try {
            successNum = offlineDownloadMapper.deleteDownloadTasks(taskIds);
        } catch (MyBatisSystemException | DataIntegrityViolationException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "deleteDownloadTasks ERROR", e);
        }
        return successNum;
    }


    /**
     * Removes every task row and returns the mapper's count, or 0 on failure.
     */
    public int deleteAll() {
        int successNum = 0;
        try {
            successNum = offlineDownloadMapper.deleteAll();
        } catch (MyBatisSystemException | DataIntegrityViolationException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "deleteAll ERROR", e);
        }
        return successNum;
    }


    /**
     * Returns the mapper's row count, or 0 when the query fails, so 0 does not prove the table is
     * empty.
     */
    public int getDownloadUrlsNum() {
        int downLoadUrlsNum = 0;
        try {
            downLoadUrlsNum = offlineDownloadMapper.getDownloadUrlsNum();
        } catch (MyBatisSystemException | DataIntegrityViolationException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "getDownloadUrlsNum ERROR", e);
        }
        return downLoadUrlsNum;
    }
}
