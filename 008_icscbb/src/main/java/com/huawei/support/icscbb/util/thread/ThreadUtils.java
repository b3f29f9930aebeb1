/*
 * Renames the current thread to "<class name>-<message>-Thread". For example, class com.x.Job with
 * the message sync gives com.x.Job-sync-Thread.
 */
package com.huawei.support.icscbb.util.thread;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import org.apache.commons.lang3.StringUtils;

public class ThreadUtils {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(ThreadUtils.class);

    private ThreadUtils() {
    }

    /**
     * 重置当前线程的名称
     * 
     * @param classObject 当前可执行的类
     * @param message 线程名称的中间部分
     */
    public static void resetCurrentTheadName(Class<?> classObject, String message) {
        // A null class or a blank message leaves the thread's name unchanged and only logs a
        // warning.
        if (classObject == null || StringUtils.isBlank(message)) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "Reset thread name with illegal parameter");
            return;
        }
        Thread.currentThread().setName(classObject.getName() + "-" + message + "-Thread");
    }
}
