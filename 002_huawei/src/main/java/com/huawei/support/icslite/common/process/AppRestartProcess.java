/*
 * Restarts the application: it asks the shared service handler to exit the app, waits one second,
 * starts the app again, then executes the command that getExitCommand returns for the javaw
 * process name.
 */
package com.huawei.support.icslite.common.process;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.sys.SystemCommandUtils;
import com.huawei.support.icslite.common.constant.CommonConstants;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * 重启服务进程.
 *
 */
public class AppRestartProcess {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(AppRestartProcess.class);
    /**
     * Pause in milliseconds between exitApp and startApp.
     */
    private static final long RESTART_INTERVAL = 1000;

    private AppRestartProcess() {

    }

    /**
     * 重启服务.
     *
     * @param args 参数.
     */
    public static void main(String[] args) {
        IcsCommonServiceHandler.getInstance().exitApp();
        try {
            TimeUnit.MILLISECONDS.sleep(RESTART_INTERVAL);
        } catch (InterruptedException e) {
            // An interrupt is only logged, and startApp still runs, possibly before the full pause
            // has passed.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "AppReloadProcess thread.sleep InterruptedException.");
        }
        IcsCommonServiceHandler.getInstance().startApp();
        // The empty map is passed as the command's extra settings.
        SystemCommandUtils.exec(IcsCommonServiceHandler.getInstance().getExitCommand(CommonConstants.JAVAW_PROCESS_NAME),
                new HashMap<String, String>());
    }
}
