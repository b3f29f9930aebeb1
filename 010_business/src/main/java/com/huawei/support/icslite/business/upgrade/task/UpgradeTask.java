/*
 * Lazily builds one shared instance that supplies runnables for scheduled upgrade work. One
 * runnable runs the upgrade info check and stores the low-version flag, and the other runs the
 * restart schedule. Both delegate to the upgradeBusiness bean, which is fetched from the Spring
 * context when the instance is created.
 */
package com.huawei.support.icslite.business.upgrade.task;

import com.huawei.support.icscbb.hwics.common.navi.util.SpringContextUtil;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.upgrade.service.UpgradeBusiness;

public class UpgradeTask {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(UpgradeTask.class);

    private UpgradeBusiness upgradeBusiness = (UpgradeBusiness) SpringContextUtil.getBean("upgradeBusiness");

    private UpgradeTask() {
    }

    private static class UpgradeTaskHandler {
        /**
         * The holder class delays construction, and with it the bean lookup, until the first
         * getInstance call.
         */
        private static final UpgradeTask INSTANCE = new UpgradeTask();
    }

    public static UpgradeTask getInstance() {
        return UpgradeTaskHandler.INSTANCE;
    }

    // 升级通知
    public Runnable getUpgradeInfoRunnable() {
        return this::upgradeInfoCheck;
    }

    private void upgradeInfoCheck() {
        CodeCCUtils.INSTANCE.infoLog(LOG, "UpgradeInfoTimerTask start");
        upgradeBusiness.upgradeInfoSchedule();
        // The flag is copied to a local before the reset, so the update below still receives
        // "true" after resetLowVersionMsg runs. Any other value, null included, is stored as
        // "false".
        String lowVersionMsg = upgradeBusiness.getLowVersionMsg();
        if (StringUtils.equals(lowVersionMsg, "true")) {
            upgradeBusiness.resetLowVersionMsg();
            upgradeBusiness.updateLowVersionConfig(lowVersionMsg);
        } else {
            upgradeBusiness.updateLowVersionConfig("false");
        }
        CodeCCUtils.INSTANCE.infoLog(LOG, "UpgradeInfoTimerTask end upgradeMsg {0}",
                new Object[]{upgradeBusiness.getUpgradeMsg()});
    }

    // 重启升级器
    public Runnable getUpgradeRestartRunnable() {
        return () -> {
            CodeCCUtils.INSTANCE.infoLog(LOG, "UpgradeRestartRunnable start");
            upgradeBusiness.upgradeRestartSchedule();
        };
    }

}
