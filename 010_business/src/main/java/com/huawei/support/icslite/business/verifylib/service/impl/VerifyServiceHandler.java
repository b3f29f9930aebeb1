/*
 * Exposes the verification worker as a service singleton: init starts the background thread,
 * signal wakes it when new documents may be waiting, and del asks it to stop work on one document.
 * All three delegate to the shared VerifyTaskThread instance.
 */
package com.huawei.support.icslite.business.verifylib.service.impl;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.verifylib.service.VerifyService;
import com.huawei.support.icslite.business.verifylib.task.VerifyTaskThread;

/**
 * CMS验证服务
 */
public class VerifyServiceHandler implements VerifyService {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(VerifyServiceHandler.class);

    /**
     * 构造函数私有化
     */
    private VerifyServiceHandler() {
    }

    /**
     * getInstance
     *
     * @return VerifyServiceHandler
     */
    public static VerifyServiceHandler getInstance() { return VerifyServiceHandlerHolder.INSTANCE; }

    @Override
    public void init() {
        CodeCCUtils.INSTANCE.infoLog(log, "VerifyServiceHandler init.");
        // A thread can be started only once, so a second init call would throw
        // IllegalThreadStateException.
        VerifyTaskThread.getInstance().start();
    }

    @Override
    public void signal()  {
        VerifyTaskThread.getInstance().toStart();
    }

    @Override
    public void del(String docId) {
        // Has an effect only if docId matches the document being processed right now.
        VerifyTaskThread.getInstance().stopOneTask(docId);
    }

    private static class VerifyServiceHandlerHolder {
        private static final VerifyServiceHandler INSTANCE = new VerifyServiceHandler();
    }
}
