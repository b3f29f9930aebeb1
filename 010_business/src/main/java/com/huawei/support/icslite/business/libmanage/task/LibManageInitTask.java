/*
 * Runs library loading on one background thread that does a load pass and then sleeps on a
 * condition until it is woken. toStart asks for another pass and toStop ends the loop; both wake
 * the thread through signal. isUse reports false only while the thread is parked waiting for work,
 * and true otherwise. The single instance is created lazily on first getInstance call through the
 * nested holder class.
 */
package com.huawei.support.icslite.business.libmanage.task;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.libmanage.load.LibLoadHandler;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 知识库加载任务
 *
 */
public class LibManageInitTask extends Thread {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(LibManageInitTask.class);

    /**
     * The lock guards the check-then-await in run and the isUsed/signal pair in signal, so a
     * wake-up cannot fall between the thread deciding to sleep and actually sleeping.
     */
    private final Lock libManageLock = new ReentrantLock();
    private final Condition libManageCondition = this.libManageLock.newCondition();

    /**
     * 初始为True，线程进入等待时修改为false，被唤醒时修改为true。
     */
    private volatile boolean isUsed = true;

    private volatile boolean isTaskInLoop = true;

    /**
     * Set by toStart and cleared at the top of each pass; if it turns true while a pass runs, the
     * thread loops straight into another pass instead of waiting.
     */
    private volatile boolean isTaskReLoop;

    private LibManageInitTask() {
        super.setName("LibManageInitTask");
        super.setUncaughtExceptionHandler((thisThread, exception) -> CodeCCUtils.INSTANCE.errorLog(LOG,
            thisThread.getName(), exception));
    }

    public static LibManageInitTask getInstance() {
        return LibManageInitTaskHolder.INSTANCE;
    }

    private static class LibManageInitTaskHolder {
        private static final LibManageInitTask INSTANCE = new LibManageInitTask();
    }

    public void toStop() {
        isTaskInLoop = false;
        // 立即唤醒：若线程处于休眠，退出时调用
        signal();
    }

    public void toStart() {
        this.isTaskReLoop = true;
        isTaskInLoop = true;
        signal();
    }

    private void signal() {
        libManageLock.lock();
        // Set before signalling so isUse already reports true when the waiting thread resumes.
        isUsed = true;
        try {
            libManageCondition.signal();
        } finally {
            libManageLock.unlock();
        }
    }

    @Override
    public void run() {
        CodeCCUtils.INSTANCE.infoLog(LOG, "LibManageTask Thread run start");
        while (isTaskInLoop) {
            // Cleared before loading so only a toStart that arrives during this pass forces an
            // immediate rerun.
            isTaskReLoop = false;
            try {
                loadLib();
            } catch (Exception e) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "LibManageTask Thread error", e);
            }
            // 不是重启，进入阻塞状态
            if (!isTaskReLoop) {
                libManageLock.lock();
                try {
                    // Rechecked under the lock because signal takes the same lock: a toStart or
                    // toStop landing after the check above is seen here, and the thread does not
                    // sleep through it.
                    if (isTaskInLoop && !isTaskReLoop) {
                        isUsed = false;
                        libManageCondition.await();
                    }
                } catch (InterruptedException e) {
                    CodeCCUtils.INSTANCE.errorLog(LOG, "await: ", e);
                } finally {
                    libManageLock.unlock();
                }
            }
        }
        CodeCCUtils.INSTANCE.infoLog(LOG, "LibManageTask Thread run end");
    }

    /**
     * 加载lib库
     *
     */
    private void loadLib() {
        LibLoadHandler.getInstance().loadLib();
    }

    /**
     * getIsUsed
     *
     * @return isUsed
     */
    public boolean isUse() {
        return isUsed;
    }

    public int getLoadLibSize() {
        return LibLoadHandler.getInstance().getLoadLibSize();
    }
}
