/*
 * Runs one long-lived worker that drives the pending upgrade task through its steps and parks on a
 * condition when there is nothing to do. Each pass checks whether the task is absent, failed or
 * completed. If so, the worker marks itself idle and waits until toStart signals it. Otherwise it
 * takes the task from the DAO and runs the business steps on it in a fixed order, logging any
 * exception so the loop goes on.
 */
package com.huawei.support.icslite.business.upgrade.thread;

import com.huawei.support.icscbb.hwics.common.navi.util.SpringContextUtil;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.upgrade.dao.SoftUpgradeDao;
import com.huawei.support.icslite.business.upgrade.dto.SoftUpgradeDto;
import com.huawei.support.icslite.business.upgrade.service.UpgradeBusiness;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Software Upgrade Manage Thread
 *
 */
public class SoftwareUpgradeManageThread extends Thread {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(SoftwareUpgradeManageThread.class);

    private final Lock upgradeManageLock = new ReentrantLock();

    /**
     * Starts true, so the worker counts as in use before its first wait, and is cleared only just
     * before the loop parks.
     */
    private volatile boolean isUse = true;

    private Condition upgradeManageCondition;

    private SoftwareUpgradeManageThread() {
        super.setName("SoftwareUpgradeManage");
        super.setUncaughtExceptionHandler((thisThread, exception) ->
                CodeCCUtils.INSTANCE.errorLog(LOG, thisThread.getName(), exception));
        this.upgradeManageCondition = this.upgradeManageLock.newCondition();
    }

    private static class SoftwareUpgradeManageThreadHandler {
        private static final SoftwareUpgradeManageThread INSTANCE = new SoftwareUpgradeManageThread();
    }

    public static SoftwareUpgradeManageThread getInstance() {
        return SoftwareUpgradeManageThreadHandler.INSTANCE;
    }

    /**
     * start
     */
    public void toStart() {
        // Only wakes a parked worker and marks it in use, and does not start the thread.
        this.signal();
    }

    private void signal() {
        this.upgradeManageLock.lock();
        this.isUse = true;
        try {
            this.upgradeManageCondition.signal();
        } finally {
            this.upgradeManageLock.unlock();
        }
    }

    public boolean isUse() {
        return this.isUse;
    }

    @Override
    public void run() {
        CodeCCUtils.INSTANCE.infoLog(LOG, "SoftwareUpgradeManageThread Thread run start");
        while (true) {
            // 无任务、出错或已完成时挂起，等待唤醒
            if (isStop()) {
                this.upgradeManageLock.lock();
                try {
                    // The stop state is checked again under the lock, so a task that arrived after
                    // the first check skips the wait instead of blocking until the next signal.
                    if (isStop()) {
                        this.isUse = false;
                        // await returns on a signal, an interrupt or spuriously. In each case the
                        // loop goes on to refresh, and the next pass checks the stop state again.
                        this.upgradeManageCondition.await();
                    }
                } catch (InterruptedException e) {
                    CodeCCUtils.INSTANCE.errorLog(LOG, "await: ", e);
                } finally {
                    this.upgradeManageLock.unlock();
                }
            }

            try {
                // 从任务队列中取出数据并刷新
                SoftUpgradeDto softUpgradeDto = SoftUpgradeDao.getSoftUpgradeData();
                refreshData(softUpgradeDto);
            } catch (Exception e) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "refresh data exception.", e);
            }
        }
    }

    private boolean isStop() {
        UpgradeBusiness upgradeBusiness = (UpgradeBusiness) SpringContextUtil.getBean("upgradeBusiness");
        // Stops when there is no task, when the task has a non-blank error code, or when its
        // progress equals the completed value. For example, a task with an error code gives an
        // error count of 1 and parks the loop.
        return upgradeBusiness.getSoftUpgradeCount() == 0
                || upgradeBusiness.getSoftErrorCount() != 0
                || upgradeBusiness.getCompletedCount() != 0;
    }

    /**
     * Each pass runs the five business steps on the same DTO instance, in the order below.
     */
    private void refreshData(SoftUpgradeDto softUpgradeDto) {
        UpgradeBusiness upgradeBusiness = (UpgradeBusiness) SpringContextUtil.getBean("upgradeBusiness");

        // 统计进度百分比，存储软件升级的进度
        upgradeBusiness.countPercent(softUpgradeDto);

        // 是否存在错误
        upgradeBusiness.errorHandler(softUpgradeDto);

        // 下载升级器
        upgradeBusiness.downloadUpgrader(softUpgradeDto);

        // 下载软件
        upgradeBusiness.downloadSoftWare(softUpgradeDto);

        // 启动升级器升级其它
        upgradeBusiness.upgradeOthersProcess(softUpgradeDto);
    }
}
