/*
 * Service for verification-error task records that delegates to
 * DownloadVerifyErrDaoHandler.INSTANCE, turns DAO row counts into booleans, and answers blank IDs
 * or statuses with null or an empty list without a DAO call.
 */
package com.huawei.support.icslite.download.service.impl;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.download.dao.DownloadVerifyErrDaoHandler;
import com.huawei.support.icslite.download.dto.VerifyErrorTaskDo;
import com.huawei.support.icslite.download.service.DownloadVerifyErrService;

import java.util.Collections;
import java.util.List;

import org.springframework.lang.Nullable;

/**
 * 下载模块校验错误任务Service接口实现
 *
 */
public class DownloadVerifyErrServiceHandler implements DownloadVerifyErrService {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(DownloadVerifyErrServiceHandler.class);

    private DownloadVerifyErrServiceHandler() {
    }

    /**
     * 提供实例
     *
     * @return 单例
     */
    public static DownloadVerifyErrServiceHandler getInstance() {
        // The holder class is initialized on the first call, so one instance is created once for
        // all callers.
        return DownloadVerifyErrServiceHandlerHolder.INSTANCE;
    }

    private static class DownloadVerifyErrServiceHandlerHolder {
        private static final DownloadVerifyErrServiceHandler INSTANCE = new DownloadVerifyErrServiceHandler();

        private DownloadVerifyErrServiceHandlerHolder() {
        }
    }

    @Override
    public void createTb() {
        DownloadVerifyErrDaoHandler.INSTANCE.createTb();
    }

    @Override
    public boolean addTask(VerifyErrorTaskDo taskDo) {
        // Success means exactly one inserted row; a count of 0 or of more than one both give
        // false.
        return DownloadVerifyErrDaoHandler.INSTANCE.addTask(taskDo) == 1;
    }

    @Override
    public boolean updateTask(VerifyErrorTaskDo taskDo) {
        // Unlike addTask, any positive count is success, so an update touching two rows still
        // returns true.
        return DownloadVerifyErrDaoHandler.INSTANCE.updateTask(taskDo) > 0;
    }

    @Override
    @Nullable
    public VerifyErrorTaskDo queryTask(String taskId) {
        // A blank ID returns null without logging, so callers must null-check the result either
        // way.
        if (StringUtils.isBlank(taskId)) {
            return null;
        }
        return DownloadVerifyErrDaoHandler.INSTANCE.queryTask(taskId);
    }

    @Override
    public List<String> queryTaskIds(String status) {
        // A blank status is logged and answered with the immutable Collections.emptyList, so
        // callers must not add to the returned list.
        if (StringUtils.isBlank(status)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Check input status is blank!");
            return Collections.emptyList();
        }
        return DownloadVerifyErrDaoHandler.INSTANCE.queryTaskIds(status);
    }

    @Override
    public int queryId() {
        return DownloadVerifyErrDaoHandler.INSTANCE.queryId();
    }
}
