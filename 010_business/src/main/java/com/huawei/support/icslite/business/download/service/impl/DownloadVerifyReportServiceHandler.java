/*
 * Thin singleton facade over verification-error report tasks. Every storage operation delegates
 * directly to `DownloadVerifyErrServiceHandler`. `addTaskIds` reads the IDs of tasks with a given
 * status from the store and hands them to `VerifyErrReportThread` for reporting.
 */
package com.huawei.support.icslite.business.download.service.impl;

import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.download.service.DownloadVerifyReportService;
import com.huawei.support.icslite.business.downloadmanage.thread.VerifyErrReportThread;
import com.huawei.support.icslite.download.dto.VerifyErrorTaskDo;
import com.huawei.support.icslite.download.service.impl.DownloadVerifyErrServiceHandler;

import java.util.List;

public class DownloadVerifyReportServiceHandler implements DownloadVerifyReportService {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(DownloadVerifyReportServiceHandler.class);

    /**
     * Holder idiom: one shared instance, created when the holder class is first initialised.
     */
    public static DownloadVerifyReportServiceHandler getInstance() {
        return DownloadVerifyReportServiceHandlerHolder.INSTANCE;
    }

    @Override
    public void createTb() {
        DownloadVerifyErrServiceHandler.getInstance().createTb();
    }

    @Override
    public boolean addTask(VerifyErrorTaskDo taskDo) {
        return DownloadVerifyErrServiceHandler.getInstance().addTask(taskDo);
    }

    @Override
    public boolean updateTask(VerifyErrorTaskDo taskDo) {
        return DownloadVerifyErrServiceHandler.getInstance().updateTask(taskDo);
    }

    @Override
    public VerifyErrorTaskDo queryTask(String taskId) {
        return DownloadVerifyErrServiceHandler.getInstance().queryTask(taskId);
    }

    @Override
    public boolean addTaskIds(String status) {
        // The status filter is applied by the store query. The result is whatever
        // `VerifyErrReportThread` returns when accepting the IDs; nothing here checks the list
        // before passing it on.
        List<String> taskIds = DownloadVerifyErrServiceHandler.getInstance().queryTaskIds(status);
        return VerifyErrReportThread.getINSTANCE().addVerifyErrTask(taskIds);
    }

    @Override
    public int queryId() {
        return DownloadVerifyErrServiceHandler.getInstance().queryId();
    }

    /**
     * Lazy holder that backs `getInstance`.
     */
    private static class DownloadVerifyReportServiceHandlerHolder {
        private static final DownloadVerifyReportServiceHandler INSTANCE = new DownloadVerifyReportServiceHandler();
    }
}
