/*
 * Runs the offline package upgrade check once and then hands the repeating check to
 * ScheduleUtils.startUpgradeCheck. One run calls upgradeInfoSchedule() on the Spring bean named
 * "upgradeBusiness". Only when no granulation name is set does it refresh the low-version flag and
 * start client-info collection on a shared pool. It then shows any pending upgrade tip.
 * ScheduleUtils starts this task as a one-shot with no delay, so the constructor's period is not
 * used there.
 */
package com.huawei.support.icslite.business.schedule.impl;

import com.huawei.support.icscbb.hwics.common.navi.util.SpringContextUtil;
import com.huawei.support.icscbb.util.constant.CommonThreadPoolConstants;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.thread.ThreadPoolFactory;
import com.huawei.support.icslite.business.schedule.ScheduleHandler;
import com.huawei.support.icslite.business.schedule.util.ScheduleUtils;
import com.huawei.support.icslite.business.upgrade.service.UpgradeBusiness;
import com.huawei.support.icslite.business.upgrade.task.UpgradeTask;
import com.huawei.support.icslite.config.service.impl.CustomizeConfigServiceHandler;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 离线包版本定时检查并启用定时检查
 *
 */
public class UpgradeInfoSchedule extends ScheduleHandler {

    /**
     * Pool shared by every instance of this class; it lets client-info collection run without
     * holding up the scheduler thread.
     */
    private static final ThreadPoolExecutor COMMON_THREAD_POOL = ThreadPoolFactory.getThreadPool(
        CommonThreadPoolConstants.THREAD_PREFIX, CommonThreadPoolConstants.CORE_POOL_SIZE,
        CommonThreadPoolConstants.KEEP_ALIVE_SECONDS, CommonThreadPoolConstants.MAX_POOL_SIZE,
        CommonThreadPoolConstants.QUEUE_CAPACITY);

    /**
     * 升级文件信息定时任务
     *
     * @param initialDelay 启动时延
     * @param period 轮询周期
     * @param unit 单位
     */
    public UpgradeInfoSchedule(long initialDelay, long period, TimeUnit unit) {
        super(initialDelay,period,unit);
    }

    @Override
    public Runnable realRunnable() {
        return  () ->{
            UpgradeBusiness upgradeBusiness = (UpgradeBusiness) SpringContextUtil.getBean("upgradeBusiness");
            upgradeBusiness.upgradeInfoSchedule();
            // A blank granulation name is the same condition under which ScheduleUtils.checkAndPut
            // registers every task; when a name is set, both steps below are skipped.
            if (StringUtils.isBlank(CustomizeConfigServiceHandler.getInstance().getGranulationName())) {
                updateLowVersionFlag(upgradeBusiness);
                collectUserClientInfo(upgradeBusiness);
            }
            initUpgradeTip(upgradeBusiness);
            // Each run cancels and replaces the previous repeating check, whose first run then
            // comes one daily period later.
            ScheduleUtils.startUpgradeCheck(UpgradeTask.getInstance().getUpgradeInfoRunnable());
        };
    }

    private void collectUserClientInfo(UpgradeBusiness upgradeBusiness) {
        //开启一个线程去收集用户信息
        COMMON_THREAD_POOL.execute(upgradeBusiness::collectUserClientInfo);
    }

    /**
     * 更新低版本控制参数
     *
     * @param upgradeBusiness upgradeBusiness
     */
    private void updateLowVersionFlag(UpgradeBusiness upgradeBusiness) {
        String lowVersionMsg = upgradeBusiness.getLowVersionMsg();
        // Only the exact string "true" counts: the stored message is reset and "true" is written
        // to the config, while any other value writes "false".
        if (StringUtils.equals(lowVersionMsg, "true")) {
            // 重置
            upgradeBusiness.resetLowVersionMsg();
            upgradeBusiness.updateLowVersionConfig(lowVersionMsg);
            return;
        }
        upgradeBusiness.updateLowVersionConfig("false");
    }


    /**
     * 初始化客户端升级提示气泡横幅
     *
     * @param upgradeBusiness 业务
     */
    private void initUpgradeTip(UpgradeBusiness upgradeBusiness) {
        String upgradeMsg = upgradeBusiness.getUpgradeMsg();
        // A blank message leaves both the stored message and the tips untouched.
        if (StringUtils.isBlank(upgradeMsg)) {
            return;
        }
        //查询有未读消息，重置
        upgradeBusiness.resetUpgradeMsg();
        // The text was already read into upgradeMsg, so resetting the stored message first does
        // not empty the tip.
        upgradeBusiness.initUpgradeTips(upgradeBusiness.getUpgradeTipTitle(), upgradeMsg,
                upgradeBusiness.getUpgradeTipWidth(), upgradeBusiness.getUpgradeTipHeight());
    }
}
