/*
 * Gives one shared entry point to the verify-error mapper, which is fetched once into a static
 * field when the enum class loads. createTb creates the table and then its index, logging any
 * failure as a warning instead of throwing. The remaining methods delegate directly, so mapper
 * exceptions reach the caller.
 */
package com.huawei.support.icslite.download.dao;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icslite.download.dto.VerifyErrorTaskDo;
import com.huawei.support.icslite.download.mapper.DownloadVerifyErrMapper;

import java.util.List;

import org.apache.ibatis.exceptions.PersistenceException;
import org.mybatis.spring.MyBatisSystemException;
import org.springframework.dao.DataIntegrityViolationException;

public enum DownloadVerifyErrDaoHandler {

    INSTANCE;

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(DownloadVerifyErrDaoHandler.class);

    private static final DownloadVerifyErrMapper DOWNLOAD_VERIFY_ERR_MAPPER =
            DbMapperUtils.getMapper(DownloadVerifyErrMapper.class);

    /**
     * Both steps share one try, so if table creation throws, createIdx is skipped.
     */
    public void createTb() {
        try {
            DOWNLOAD_VERIFY_ERR_MAPPER.createTb();
            DOWNLOAD_VERIFY_ERR_MAPPER.createIdx();
        } catch (MyBatisSystemException | DataIntegrityViolationException | PersistenceException e) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "Table 'DOWBLOAD_VERIFY_ERR' already exists or create error. ", e);
        }
    }

    /**
     * Returns the mapper's int result unchanged.
     */
    public int addTask(VerifyErrorTaskDo taskDo) {
        return DOWNLOAD_VERIFY_ERR_MAPPER.addTask(taskDo);
    }

    public int updateTask(VerifyErrorTaskDo taskDo) {
        return DOWNLOAD_VERIFY_ERR_MAPPER.updateTask(taskDo);
    }

    public VerifyErrorTaskDo queryTask(String taskId) {
        return DOWNLOAD_VERIFY_ERR_MAPPER.queryTask(taskId);
    }

    public List<String> queryTaskIds(String status) {
        return DOWNLOAD_VERIFY_ERR_MAPPER.queryTaskIds(status);
    }

    /**
     * Delegates to the mapper's queryLastAddId; this method's name differs from the mapper method
     * it calls.
     */
    public int queryId() {
        return DOWNLOAD_VERIFY_ERR_MAPPER.queryLastAddId();
    }
}
